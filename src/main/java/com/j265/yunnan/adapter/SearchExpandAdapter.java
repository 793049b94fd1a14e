/*
 * Feeds an expandable list in which each group is a Key: its type is the header and its keyword
 * strings are laid out two per row. The group at index 1 is the search history group. Its header
 * shows a clean button wired to this adapter's onClick, which wipes the stored history through
 * SearchHistoryService and empties that group in memory. addKey also appends to that group.
 * getChildrenCount and getChild agree on pairing: child n holds keywords 2n and 2n+1. Each keyword
 * view carries its group type as tag and forwards taps to the listener given to the constructor.
 */
package com.j265.yunnan.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j265.yunnan.R;
import com.j265.yunnan.data.SearchHistoryService;
import com.j265.yunnan.model.Key;
import com.j265.yunnan.util.SystemUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchExpandAdapter extends BaseExpandableListAdapter implements
        View.OnClickListener {

    /**
     * The constructor stores the caller's list reference rather than a copy, so addKey and onClick
     * change the caller's list as well.
     */
    private List<Key> key_list = new ArrayList<Key>();

    private View.OnClickListener mOnClickListener;

    public SearchExpandAdapter(List<Key> keys, View.OnClickListener clickListener) {

        mOnClickListener = clickListener;
        if (keys != null) {
            key_list = keys;
        }

    }

    /**
     * 在搜索记录里面添加一个关键字
     * 
     * @param text
     */
    public void addKey(String text) {
        // Assumes at least two groups, because index 1 is the history group; with a single group
        // this throws IndexOutOfBoundsException.
        key_list.get(1).getKeys().add(text);
        notifyDataSetChanged();

    }

    public void change(List<Key> keys) {
        if (keys != null) {
            // The list held so far is emptied in place before the new reference replaces it.
            key_list.clear();
            key_list = keys;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_item_search_tab, parent, false);
        }

        // Group views are recycled, so the clean button's visibility must be set in both branches
        // or a reused header would keep the wrong state.
        if (groupPosition == 1) {
            convertView.findViewById(R.id.search_clean).setVisibility(
                    View.VISIBLE);
            convertView.findViewById(R.id.search_clean).setOnClickListener(this);
        } else {
            convertView.findViewById(R.id.search_clean).setVisibility(View.GONE);
        }

        ((TextView) (convertView.findViewById(R.id.search_list_tab_tg)))
                .setText(getGroup(groupPosition));

        return convertView;
    }

    /**
     * 子view包含2部分。<br>
     * 一部分是关键字<br>
     * 一部分是关键字
     * 
     * @param groupPosition
     * @param childPosition
     * @param isLastChild
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, final ViewGroup parent) {
        LinearLayout layout;
        if (convertView == null) {
            layout = new LinearLayout(parent.getContext());
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, SystemUtil.dip2px(parent.getContext(), 38.0F));
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setLayoutParams(layoutParams);
        } else {
            layout = (LinearLayout) convertView;
        }
        // A recycled row still holds the keyword views of its previous pair, so they are dropped
        // before the new ones are added.
        layout.removeAllViews();
        // Each keyword gets half the screen width so a pair fills one row; a lone last keyword
        // takes only the left half.
        int itemWidth = parent.getContext().getResources()
                .getDisplayMetrics().widthPixels / 2;
        Iterator<String> iterator = getChild(groupPosition, childPosition).iterator();
        while (iterator.hasNext()) {
            String text = iterator.next();
            TextView keyView = new TextView(parent.getContext());
            keyView.setText(text);
            // Tagging with the group type lets the shared click listener tell which group the
            // tapped keyword belongs to.
            keyView.setTag(getGroup(groupPosition));
            // 设置字体大小 sp
            keyView.setTextSize(16f);
            keyView.setGravity(Gravity.CENTER);
            keyView.setOnClickListener(mOnClickListener);
            LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(
                    itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            keyView.setLayoutParams(keyParams);
            layout.addView(keyView);
        }
        return layout;
    }

    @Override
    public String getGroup(int position) {
        return key_list.get(position).getType();
    }

    /* 获取子关键字，两个为一组 */
    @Override
    public List<String> getChild(int groupPosition, int childPosition) {

        List<String> childs = key_list.get(groupPosition).getKeys();

        // Row n starts at keyword 2n; for example, childPosition 2 reads indices 4 and 5.
        final int index = childPosition * 2;

        List<String> group_key_list = new ArrayList<String>();
        // 添加第一个
        group_key_list.add(childs.get(index));
        // Only the last row of an odd-sized group has a single keyword: with 5 keywords, row 2
        // starts at index 4 and 5 == 4 + 1, so the second read is skipped.
        if (childs.size() != (index + 1)) {

            group_key_list.add(childs.get(index + 1));
        }

        return group_key_list;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getGroupId(int index) {
        return index;
    }

    @Override
    public int getChildrenCount(int index) {
        // This is size/2 rounded up so a leftover keyword gets its own row: 5 keywords give 2 + 1
        // = 3 rows, and 4 give 2 + 0 = 2.
        int size = key_list.get(index).getKeys().size() / 2
                + key_list.get(index).getKeys().size() % 2;

        return size;
    }

    @Override
    public int getGroupCount() {
        return key_list.size();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable as list items; taps reach mOnClickListener through the
        // individual keyword TextViews instead.
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.search_clean:
            // The database rows are deleted first, then the in-memory history group is cleared and
            // the list redrawn so the UI matches the store.
            SearchHistoryService sh = new SearchHistoryService(view
                    .getContext());
            sh.clearSearching();
            key_list.get(1).getKeys().clear();
            notifyDataSetChanged();
            break;

        default:
            break;
        }
    }
}
