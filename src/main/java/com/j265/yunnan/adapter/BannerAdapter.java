/*
 * Feeds banner images to a Gallery-style widget. setData swaps in a new Banner list and triggers a
 * redraw. getView reuses or creates one ImageView per position, loads that banner's image through
 * ImageLoadUtil with a loading placeholder, and tags the view with a numeric id parsed from the
 * banner link.
 */
package com.j265.yunnan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.j265.yunnan.R;
import com.j265.yunnan.model.Banner;
import com.j265.yunnan.util.ImageLoadUtil;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends BaseAdapter {
    private Context mContext;
    private List<Banner> mBanners;
	private ImageLoadUtil image_util = new ImageLoadUtil();

    public BannerAdapter(Context context) {
        mContext = context;
        mBanners = new ArrayList<Banner>();
    }

    /**
     * Keeps the caller's list by reference, so later changes to that list show up on the next
     * redraw.
     */
    public void setData(List<Banner> banners) {
        mBanners = banners;
        notifyDataSetChanged();
    }

    @Override
    public Banner getItem(int position) {
        // Wraps the position modulo the list size, so position 7 with 5 banners returns index 2;
        // the list must not be empty.
        return mBanners.get(position % mBanners.size());
    }

    @Override
    public int getCount() {
        return mBanners.size();
    }

    @Override
    public long getItemId(int position) {
    	long result = 0;
    	// Any failure, such as a non-numeric or missing link, leaves the id at 0.
    	try{
    		result = Long.parseLong(mBanners.get(position).getLink());
		}catch(Exception e){
		}
    	return result;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ImageView imageView = null;
        if (convertView == null) {
        	imageView = new ImageView(mContext);
        }else{
        	imageView = (ImageView) convertView;
        }
        
        // The long id is cast to int, so the tag keeps only its low 32 bits.
        imageView.setTag((int)getItemId(position));
        
		image_util.displayImage(getItem(position).getImage(), imageView,
				ImageLoadUtil.getDisplayImageOptions(R.drawable.loading_banner));
		
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // MATCH_PARENT for both width and height, so each banner fills the gallery cell.
        imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
        
        return imageView;
    }

}
