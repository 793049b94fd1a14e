/*
 * Abstract base for list adapters that keeps items in its own ArrayList; subclasses supply
 * getView. Each mutator changes the list and then calls notifyDataSetChanged. By default addItems
 * empties the source collection after copying from it. A parent stored via setParent lets
 * updateView redraw a single visible row instead of the whole list. select_id is only stored here;
 * subclasses read it through getSelectItem when drawing rows.
 */
package com.j265.yunnan.adapter;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class SimpleAdapter<T> extends BaseAdapter {

    protected List<T> list;

    protected ViewGroup parent;

    private int select_id = 0;

    public SimpleAdapter() {
        list = new ArrayList<T>();

    }

    /**
     * 复制数据源中的元素，并清空数据源
     * 
     * @param data_list
     *            数据源
     */
    public SimpleAdapter(List<T> data_list) {
        list = new ArrayList<T>();
        if (data_list != null) {

            // The one-argument addItems clears data_list after copying, so the caller's list is
            // left empty.
            addItems(data_list);

        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int location) {
        return list.get(location);
    }

    @Override
    public long getItemId(int id) {
        // Item ids are simply positions, so an id stops matching its item once items are inserted
        // or removed before it.
        return id;
    }

    public List<T> getList() {
        return list;
    }

    /**
     * 更新控件：父控件是AdapterView且该位置可见时直接刷新该项，否则刷新全部
     * 
     * @param id
     *            被更新的下标位置
     * @param o
     *            值
     */
    public void updateView(int id, T o) {
        list.set(id, o);
        // With an AdapterView parent, only an on-screen row is rebound, and notifyDataSetChanged
        // is not called; an off-screen row shows the new value when it next scrolls into view.
        if (parent != null && parent instanceof AdapterView<?>) {
            AdapterView<?> parent_tmp = (AdapterView<?>) parent;
            int firstP = parent_tmp.getFirstVisiblePosition();
            int lastP = parent_tmp.getLastVisiblePosition();
            if (firstP <= id && id <= lastP) {
                // The on-screen child index is the offset from the first visible row: if firstP is
                // 10 and id is 12, child 2 is rebound in place.
                getView(id, parent.getChildAt(id - firstP), parent);
            }
        }else {
            notifyDataSetChanged();
        }
    }

    public void deleteView(int id) {
        list.remove(id);
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        list.add(item);
        notifyDataSetChanged();
    }

    public void addItem(int location, T item) {
        list.add(location, item);

        notifyDataSetChanged();
    }

    /**
     * 添加新的数据，并清空object
     * 
     * @param objects
     */
    public void addItems(Collection<T> objects) {
        addItems(objects, true);
    }

    public void addItems(Collection<T> objects, boolean autoClear) {
        if (objects != null && !objects.isEmpty()) {

            Iterator<T> iter = objects.iterator();
            while (iter.hasNext()) {
                list.add(iter.next());
            }
            // Clearing an unmodifiable source throws UnsupportedOperationException; this is only
            // logged, and the copied items stay in the list.
            try {
                if (autoClear) {
                    objects.clear();
                }
            } catch (UnsupportedOperationException e) {
                Log.w(getClass().getSimpleName(),
                        "UnsupportedOperationException", e);
            }
        }
        // The change is announced even when objects was null or empty.
        notifyDataSetChanged();
    }

    /**
     * 先清空list中的list，再添加新数据
     * 
     * @param objects
     */
    public void refreshItems(Collection<T> objects) {
        list.clear();
        addItems(objects);
    }

    public void refreshItems(Collection<T> objects, boolean autoClear) {
        list.clear();
        addItems(objects, autoClear);
    }

    public ViewGroup setParent(ViewGroup parent) {
        this.parent = parent;
        return this.parent;
    }

    /**
     * 设置当前第几个被选中
     * 
     * @param select_id
     */
    public void setSelectItem(int select_id) {
        // Redraws every row so subclasses can render the newly selected position.
        this.select_id = select_id;
        notifyDataSetChanged();
    }

    /**
     * 返回当前第几个被选中
     * 
     * @return
     */
    public int getSelectItem() {
        return select_id;
    }
}
