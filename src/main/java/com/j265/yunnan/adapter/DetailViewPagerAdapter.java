/*
 * Builds the two pages of a detail screen. Position 0 inflates a text page filled from the
 * Detailed record, and position 1 creates an empty ListView; titles come from a fixed two-entry
 * array. Each page's view is kept in a field so that destroyItem can remove it by position.
 */
package com.j265.yunnan.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.j265.yunnan.R;
import com.j265.yunnan.model.Detailed;
import com.j265.yunnan.util.SystemUtil;

public class DetailViewPagerAdapter extends PagerAdapter {

	private String[] title = { "简介", "推荐" };
	private Detailed mDetailInfo;
	private ListView mRecommentListView;
	/**
	 * Holds the most recently built page 0 view; destroyItem removes whichever view this field
	 * points to.
	 */
	private View contentView;

	public DetailViewPagerAdapter(Detailed mDetailInfo) {
		this.mDetailInfo = mDetailInfo;
	}

	@Override
	public int getCount() {
		return title.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (position == 0) {
			container.removeView(contentView);
		} else {
			container.removeView(mRecommentListView);
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (position == 0) {
			contentView = LayoutInflater.from(container.getContext()).inflate(R.layout.detail_content, null);
			TextView tv_content = (TextView) contentView.findViewById(R.id.related_text);
			StringBuffer related_text = new StringBuffer();
			// A non-empty summary selects the full metadata block; otherwise only the description
			// plus a fixed notice is shown.
			if(mDetailInfo.getSummary() != null && !mDetailInfo.getSummary().equals("")){
				// Length is read as minutes and multiplied by 60 before formatting, so "95"
				// becomes 5700 seconds; a non-numeric length throws NumberFormatException.
				related_text.append("上映：").append(mDetailInfo.getPubDate())
					.append("\n时长：").append(SystemUtil.updateTextViewWithTimeFormat(Integer.parseInt(mDetailInfo.getLength())*60))
					.append("\n导演：").append(mDetailInfo.getDirector())
					.append("\n主演：").append(mDetailInfo.getActor())
					.append("\n区域：").append(mDetailInfo.getRegion())
					.append("\n剧情简介：").append(mDetailInfo.getSummary());
			}else{
				related_text.append("\n剧情简介：").append(mDetailInfo.getDesc()+"\n包月无限量，手机电影视频由娱乐栏目提供");
			}
			tv_content.setText(related_text);
			container.addView(contentView);
			return contentView;
		} else {
			mRecommentListView = new ListView(container.getContext());
			// Fills the width and wraps its height; no adapter is attached to the list here.
			mRecommentListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			container.addView(mRecommentListView);
			return mRecommentListView;
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return title[position];
	}
}
