package com.j265.yunnan.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over plain views, one per list item; subclasses only build the page view.
 */
public abstract class SimplePagerAdapter<T> extends PagerAdapter {

    /**
     * The caller's own list, neither copied nor cleared: callers go on reading it after handing it
     * over.
     */
    private List<T> list;

    public SimplePagerAdapter(List<T> list) {
        this.list = list;
    }

    public T getItem(int position) {
        return list.get(position);
    }

    /**
     * The view is added to the container here, so it must not already have a parent.
     */
    public abstract View getItemView(ViewGroup container, int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getItemView(container, position);
        container.addView(view);
        // The page view is its own key, and isViewFromObject compares it by identity.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // Changes to the shared list show only after notifyDataSetChanged.
        return list.size();
    }
}
