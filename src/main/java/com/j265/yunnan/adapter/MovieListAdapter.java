/*
 * Backs a list of Recommend movies, binding each row's texts, poster and rating. addMovies appends
 * items and clear empties them. In delete mode a checkbox replaces the play icon. Checked rows'
 * _id values build up in list_del_ids through onCheckedChanged or check_all_item, and
 * getDeleteCheckedList returns that list.
 */
package com.j265.yunnan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.j265.yunnan.R;
import com.j265.yunnan.model.Program;
import com.j265.yunnan.model.Recommend;
import com.j265.yunnan.util.ImageLoadUtil;

import java.util.ArrayList;
import java.util.List;

public class MovieListAdapter extends BaseAdapter implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private List<Recommend> mRecommend;
	private Context mContext;
	private String nodeId;
	private String contentId;
	private boolean isLocalListDelete = false;
	private List<Integer> list_del_ids = new ArrayList<Integer>();
	private ImageLoadUtil image_util = new ImageLoadUtil();
	private Program mProgram = new Program();

	public MovieListAdapter(Context context) {
		// mRecommend is always null at this point, so each adapter starts with an empty list.
		if (mRecommend == null) {
			mRecommend = new ArrayList<Recommend>();

		}
		mContext = context;

	}

	public void isLocalListActivityDelete(boolean isDelete) {
		if (isDelete == true) {
			isLocalListDelete = true; // 是本地列表
		} else {
			isLocalListDelete = false;
		}
	}

	// 加载更多
	public void addMovies(List<Recommend> movies) {
		for (Recommend item : movies) {
			mRecommend.add(item);
		}
		notifyDataSetChanged();
	};

	/**
	 * Puts every item's id in the list, so the following redraw shows every checkbox checked.
	 */
	public void check_all_item() {
		list_del_ids.clear();
		for (Recommend item : mRecommend) {
			list_del_ids.add(item.get_id());
		}
		notifyDataSetChanged();
	}

	public void clear() {
		mRecommend.clear();
		notifyDataSetChanged();
	}

	public void clearDelList() {
		list_del_ids.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mRecommend.size();
	}

	@Override
	public Recommend getItem(int position) {
		return mRecommend.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from parsing contentId; a non-numeric contentId throws
		// NumberFormatException.
		return Long.parseLong(getItem(position).getContentId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Recommend item = getItem(position);

		View row = convertView;

		// A recycled row keeps its old contents, so every view below is set again on each call.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.row_media, parent, false);
		}

		final TextView titleView = (TextView) row.findViewById(R.id.title);
		titleView.setText(item.getName());

		final TextView timeView = (TextView) row.findViewById(R.id.time);
		timeView.setText("时长：" + item.getShowTime());

		final TextView dateView = (TextView) row.findViewById(R.id.date);
		dateView.setText("上映：" + item.getPubDate());

		TextView categoryView = (TextView) row.findViewById(R.id.category);
		categoryView.setText("类型：" + item.getCategorys());

		RatingBar rating = (RatingBar) row.findViewById(R.id.rating);
		// Every row gets the same rating, 8 shown as 4 stars; only the text label shows the item's
		// score.
		float star = Float.valueOf("8");
		rating.setRating(star / 2);

		TextView ratingView = (TextView) row.findViewById(R.id.rating_text);
		ratingView.setText(item.getScore());

		ImageView imageView = (ImageView) row.findViewById(R.id.image);
		image_util.displayImage(item.getImgUrl(),
				imageView, ImageLoadUtil.getDisplayImageOptions(R.drawable.line));

		ImageView play = (ImageView) row.findViewById(R.id.play);

		CheckBox delete = (CheckBox) row.findViewById(R.id.delete);
		// The checkbox carries its item so onCheckedChanged can tell which id changed.
		delete.setTag(getItem(position));

		// recycled rows must not report the state set below as a user change
		delete.setOnCheckedChangeListener(null);
		if (list_del_ids.contains(item.get_id())) {
			delete.setChecked(true);
		} else {
			delete.setChecked(false);
		}

		delete.setOnCheckedChangeListener(this);

		if (isLocalListDelete) {
			delete.setVisibility(View.VISIBLE);
			play.setVisibility(View.GONE);
		} else {
			delete.setVisibility(View.GONE);
			play.setVisibility(View.VISIBLE);
		}

		return row;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		Recommend re = (Recommend) buttonView.getTag();

		if (isChecked) {
			list_del_ids.add(Integer.valueOf(re.get_id()));
		} else {
			// The Integer cast makes this remove by value, not by index.
			list_del_ids.remove((Integer) re.get_id());
		}
	}

	/**
	 * Returns the adapter's own list, so callers' changes alter the checked set directly.
	 */
	public List<Integer> getDeleteCheckedList() {
		return list_del_ids;
	}

}
