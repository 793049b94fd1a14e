/*
 * Fragment for one banner page: it shows the banner's image and title and, on a tap, opens either
 * the video detail screen or a web page depending on the banner type. The Banner is held in a
 * plain field set by newInstance, so a fragment created through the no-argument constructor has
 * none. View creation and clicks both skip their work in that case.
 */
package com.j265.yunnan.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.j265.yunnan.DetailActivity;
import com.j265.yunnan.R;
import com.j265.yunnan.WebViewActivity;
import com.j265.yunnan.model.Banner;
import com.j265.yunnan.util.ImageLoadUtil;

public class BannerFragment extends Fragment implements View.OnClickListener{

	private Banner mBanner = null;
	private ImageLoadUtil image_util = new ImageLoadUtil();
	public BannerFragment(){
		super();
	}
	
	public static BannerFragment newInstance(Banner content) {
        BannerFragment pageFragment = new BannerFragment();
        pageFragment.mBanner = content;
        return pageFragment;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the item layout's own root layout parameters are not
		// applied.
		View convertView = inflater.inflate(R.layout.home_banner_item, null);
		
		final ImageView image = (ImageView) convertView.findViewById(R.id.item_img);
		if(mBanner!=null){
			image_util.displayImage(mBanner.getImage(), image,ImageLoadUtil.getDisplayImageOptions(R.drawable.loading_banner));
		}
		// The listener is set even without a banner; onClick then returns at once.
		image.setOnClickListener(this);
		
		if(mBanner!=null){
			((TextView)convertView.findViewById(R.id.item_title)).setText(mBanner.getTitle());
		}
		
		return convertView;
	}
	
	@Override
	public void onClick(View v) {
		if(mBanner==null){
			return;
		}
		// "movie" opens DetailActivity with node, content, title, image and description extras;
		// "web" opens WebViewActivity with the link as its data URI; other types do nothing.
		if(mBanner.getType().equals("movie")){
			Intent intent = new Intent(getActivity(), DetailActivity.class);
			Log.e("dddddddd", "首页banner图传值到播放页  "+"nodeId="+mBanner.getNodeId()+",contId="+mBanner.getContId()+",img="+mBanner.getImage());
			intent.putExtra( "nodeId", mBanner.getNodeId());
			intent.putExtra( "contId", mBanner.getContId());
			intent.putExtra("title",mBanner.getTitle());
			intent.putExtra("img", mBanner.getImage());
			intent.putExtra("des", mBanner.getDes());
			startActivity(intent);
		}else if(mBanner.getType().equals("web")){
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
	    	intent.setData(Uri.parse(mBanner.getLink()));
	    	startActivity(intent);
		}
		
	}

}
