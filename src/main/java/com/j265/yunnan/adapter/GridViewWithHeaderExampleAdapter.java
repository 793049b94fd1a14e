/*
 * Supplies the item cells of a grid that also has a header, with header handling left to
 * GridViewWithHeaderBaseAdapter. Items accumulate through addMovies and are dropped by clear. Each
 * cell shows a poster sized from a third of the screen width, a name and a score. The Recommend
 * object is stored as the cell's tag for click handling.
 */
package com.j265.yunnan.adapter;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j265.yunnan.R;
import com.j265.yunnan.model.Recommend;
import com.j265.yunnan.util.ImageLoadUtil;

import java.util.ArrayList;
import java.util.List;

public class GridViewWithHeaderExampleAdapter extends GridViewWithHeaderBaseAdapter {
	private LayoutInflater mInflater;
	private List<Recommend> chaList;
	private ImageLoadUtil image_util = new ImageLoadUtil();
	private int item_width;

	public GridViewWithHeaderExampleAdapter(Context context) {
		super(context);
		chaList = new ArrayList<Recommend>();
		mInflater = LayoutInflater.from(context);
		WindowManager winManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
		Display display = winManager.getDefaultDisplay();  
		int screenWidth = display.getWidth();  
		// Integer division, so a 1080-pixel screen gives 360 pixels per column.
		item_width = screenWidth/3;
	}

	@Override
	public Recommend getItem(int position) {
		return chaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Parses the content id as a number, so a non-numeric id throws NumberFormatException.
		return Long.parseLong(chaList.get(position).getContentId());
	}

	public void clear(){
		chaList.clear();
		notifyDataSetChanged();
	}
	@Override
	public int getItemCount() {
		return chaList.size();
	}

	/**
	 * Appends to the existing items rather than replacing them, then redraws once.
	 */
	public void addMovies(List<Recommend> list) {
		for (Recommend item : list) {
			chaList.add(item);
		}
		notifyDataSetChanged();
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = mInflater.inflate(R.layout.pull_grid_item, parent, false);
		}
		Recommend info = getItem(position);
		ImageView image = (ImageView) v.findViewById(R.id.image);
		// With an empty URL the size is left alone and the placeholder replaces the previous
		// item's picture.
		if (info.getImgUrl().length() >0) {
			// Leaves 20 pixels of gutter and sets the height to 27/20 of the width; at 360 that
			// gives 340 by 459.
			RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(item_width-20,(item_width-20)*27/20);
			image.setLayoutParams(ll);
		}
		image_util.displayImage(info.getImgUrl(), image, ImageLoadUtil.getDisplayImageOptions(R.drawable.line));
		TextView title = (TextView) v.findViewById(R.id.title);
		// The null checks allow layouts without a title or score view.
		if(title != null){
			title.setVisibility(View.VISIBLE);
			title.setText(info.getName());
		}
		TextView score = (TextView) v.findViewById(R.id.score);
		if(score != null){
			score.setText(info.getScore()+"分");
		}
		//通过view 的 tag属性将数据传递给click事件  
		v.setTag(info);  
		return v;
	}
}
