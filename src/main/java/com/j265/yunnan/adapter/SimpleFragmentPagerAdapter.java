/*
 * Pager adapter that turns each element of a private copy of the list into one page. getItem and
 * getPageTitle pass list.get(position) to getFragment and getTitle, which subclasses override. The
 * defaults return a blank Fragment and an empty title.
 */
package com.j265.yunnan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 *         <li>子类只需覆盖getFragment()和getTitle()成员方法</li> <br>
 */
public class SimpleFragmentPagerAdapter<T> extends FragmentPagerAdapter {

    private ArrayList<T> list = new ArrayList<T>();

    public SimpleFragmentPagerAdapter(FragmentManager fm, List<T> list) {
        super(fm);
        // Elements are copied, so later changes to the caller's list do not change the page count;
        // a null list throws NullPointerException here.
        for (T t : list) {
            this.list.add(t);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(list.get(position));
    }

    /**
     * list.get(position) 必须覆盖次方法
     * 
     * @param t
     * @return
     */
    public Fragment getFragment(T t) {
        return new Fragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getTitle(list.get(position));
    }

    public String getTitle(T t) {
        return "";
    }

    @Override
    public int getCount() {
        return list != null && list.size() > 0 ? list.size() : 0;
    }
}
