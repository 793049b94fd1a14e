package com.j265.yunnan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.j265.yunnan.model.Recommend;

/**
 * Lays a list of items out as a grid inside a ListView, so the list's header and footer rows
 * still work: each list row is a horizontal line of numColumns cells, cell i of row r showing
 * item r*numColumns+i. Subclasses give the items and the cell views; a cell's tag is its
 * Recommend.
 */
public abstract class GridViewWithHeaderBaseAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Must stay at least 1, because zero makes getCount divide by zero.
	 */
	private int mNumColumns = 1;
	private GridItemClickListener mGridItemClickListener;

	public interface GridItemClickListener {
		void onGridItemClicked(View v, int position, String contId, String nodeId);
	}

	public GridViewWithHeaderBaseAdapter(Context context) {
		mContext = context;
	}

	public abstract int getItemCount();

	protected abstract View getItemView(int position, View convertView, ViewGroup parent);

	public void setNumColumns(int numColumns) {
		mNumColumns = numColumns;
		notifyDataSetChanged();
	}

	public void setOnGridClickListener(GridItemClickListener listener) {
		mGridItemClickListener = listener;
	}

	/**
	 * The number of rows: the last one may be short.
	 */
	@Override
	public int getCount() {
		// Example: 7 items in 3 columns gives (7 + 2) / 3 = 3 rows, and the last row holds one
		// item. With 0 items there are 0 rows.
		return (getItemCount() + mNumColumns - 1) / mNumColumns;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its cells, which are passed back to getItemView as convertView.
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);
			// Keeps the cells of a short last row as wide as the others.
			row.setWeightSum(mNumColumns);
		}
		for (int i = 0; i < mNumColumns; i++) {
			final int index = position * mNumColumns + i;
			if (index >= getItemCount()) {
				// Past the last item, this cell and any later ones left from a fuller row are
				// dropped. For example, row 2 of 7 items in 3 columns keeps only cell 0.
				row.removeViews(i, row.getChildCount() - i);
				break;
			}
			View old = i < row.getChildCount() ? row.getChildAt(i) : null;
			View cell = getItemView(index, old, row);
			// A new view replaces the old one in the same slot; a reused view stays where it is.
			if (cell != old) {
				if (old != null) {
					row.removeViewAt(i);
				}
				row.addView(cell, i, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			// Set on every bind so that index follows the row's current position.
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mGridItemClickListener != null) {
						Recommend item = (Recommend) v.getTag();
						mGridItemClickListener.onGridItemClicked(v, index, item.getContentId(), item.getNodeId());
					}
				}
			});
		}
		return row;
	}
}
