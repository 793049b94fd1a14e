/*
 * Backs a three-column channel grid. Each cell shows a channel title and either a bundled drawable
 * looked up by the channel id or, when there is none, a remotely loaded image. Both kinds of image
 * are capped to a cell width computed once from the screen. refreshData replaces the whole list
 * and redraws.
 */
package com.j265.yunnan.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.j265.yunnan.R;
import com.j265.yunnan.model.ChannelItem;
import com.j265.yunnan.util.AnimationManage;
import com.j265.yunnan.util.ImageLoadUtil;
import com.j265.yunnan.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道列表的adapter
 */
public class ChannelListAdapter extends BaseAdapter{

	private Context mContext;
	private List<ChannelItem> chaList = null;
	private ImageLoadUtil image_util = new ImageLoadUtil();
	/**
	 * Pixel width of one grid cell, also used as the cap on both image dimensions.
	 */
	private int item_width;
	
	public ChannelListAdapter(Context context){
		mContext = context;
		chaList = new ArrayList<ChannelItem>();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		float screenDensity = context.getResources().getDisplayMetrics().density;
		// Takes 40dp of horizontal spacing off the screen width and divides by three; at 1080px
		// and density 3 that is (1080 - 60 - 60) / 3 = 320.
		item_width = (int)((screenWidth - 10*screenDensity*2 - 20*screenDensity)/3);
	}
	
	public void refreshData(List<ChannelItem> list){
		chaList = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return chaList.size();
	}

	@Override
	public ChannelItem getItem(int position) {
		return chaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Parses the channel id as a number, so a non-numeric cid throws NumberFormatException.
		return Long.parseLong(chaList.get(position).getCid().toString());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.grid_item, parent, false);
		}
		ImageView imageView = (ImageView)v.findViewById(R.id.image);
		ImageView localImage = (ImageView)v.findViewById(R.id.local_image);
		// Looks for a drawable named ic_c_ plus the channel id; -1 means there is no such resource
		// and selects the remote image branch below.
		int imagesInt= SystemUtil.getDrawableId("ic_c_"+getItem(position).getCid());
		TextView title = (TextView) v.findViewById(R.id.title);
		title.setText(getItem(position).getTitle());
		
		// One image view is shown and the other hidden, as a recycled row may come from either
		// branch.
		if(imagesInt != -1){
			imageView.setVisibility(View.GONE);
			localImage.setVisibility(View.VISIBLE);
			localImage.setImageResource(imagesInt);
			localImage.startAnimation(AnimationManage.getInstances().getAnimation(4098));
			localImage.setMaxHeight(item_width);
			localImage.setMaxWidth(item_width);
			// Padding is in raw pixels and is not scaled by density.
			localImage.setPadding(10, 10, 10, 10);
		}else{
			localImage.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			image_util.displayImage(getItem(position).getImage(), imageView);
			imageView.startAnimation(AnimationManage.getInstances().getAnimation(4098));
			imageView.setMaxHeight(item_width);
			imageView.setMaxWidth(item_width);
			imageView.setPadding(10, 10, 10, 10);
		}
		return v;
	}

}
