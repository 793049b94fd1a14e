/*
 * List of top-up options, each drawn from activity_topup_list_item with its title plus currency
 * text and its price. Each row's pay button is tagged with the row position and shares the click
 * listener passed to the constructor. That listener can read the tag and call getItem to find the
 * chosen Topup. Rows themselves report as disabled, so the pay button is where input is handled.
 */
package com.j265.yunnan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.j265.yunnan.R;
import com.j265.yunnan.model.Topup;

import java.util.ArrayList;
import java.util.List;

public class TopupAdapter extends BaseAdapter {

    private List<Topup> topups = new ArrayList<Topup>();

    private View.OnClickListener onClickListener;

    public TopupAdapter(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void refreshData(List<Topup> newData) {
        // Stores the caller's reference; passing null would make getCount throw on the next
        // redraw.
        this.topups = newData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return topups.size();
    }

    @Override
    public Topup getItem(int position) {
        return topups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.activity_topup_list_item, parent, false);
        }

        Topup item = topups.get(position);
        ((TextView) convertView.findViewById(R.id.topup_title)).setText("  "
                + item.getTitle() + "中国币");
        ((TextView) convertView.findViewById(R.id.topup_price)).setText("  ￥"
                + item.getPrice());

        // The tag is reset on every bind because recycled rows would otherwise keep the position
        // of the item they showed before.
        convertView.findViewById(R.id.topup_pay).setTag(Integer
                .valueOf(position));
        convertView.findViewById(R.id.topup_pay)
                .setOnClickListener(onClickListener);
        return convertView;
    }

    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Every row reports as disabled, so the list does not treat a tap on the row as an item click.
     */
    public boolean isEnabled(int position) {
        return false;
    }

}
