/*
 * Fragment listing campaigns as full-width images loaded from a network request. The request is
 * sent only while no CampaignPage is held, so a recreated view reuses data already fetched.
 * Responses fill the adapter and then report the end of loading to BaseFragment, which shows the
 * empty or failure state. Tapping an item records a tracking event and opens either a web page or
 * the campaign detail screen.
 */
package com.j265.yunnan.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.alnonia.mobiledissector.MobileAppTracker;
import com.j265.yunnan.CampaignDetailActivity;
import com.j265.yunnan.R;
import com.j265.yunnan.WebViewActivity;
import com.j265.yunnan.adapter.SimpleAdapter;
import com.j265.yunnan.model.Campaign;
import com.j265.yunnan.model.CampaignPage;
import com.j265.yunnan.util.HttpRequest;
import com.j265.yunnan.util.ImageLoadUtil;
import com.j265.yunnan.util.RequestItemListener;
import com.j265.yunnan.util.SystemUtil;
import com.j265.yunnan.view.XListView;

public class CampaignFragment extends BaseFragment implements AdapterView.OnItemClickListener{

	/**
	 * Request id passed to BaseFragment so its retry buttons call load_data with the same value.
	 */
	private static final int load_campaign = 1;
	private XListView listview;
	/**
	 * Last page received; non-null means a request has succeeded at least once.
	 */
	private CampaignPage mCampaigns = null;
	private ImageLoadUtil image_util = new ImageLoadUtil();
	
	private RequestItemListener<CampaignPage> getCampaignListener = new RequestItemListener<CampaignPage>() {
		@Override
		public void deliverResponse(CampaignPage response) {
			if(response != null){
				mCampaigns = response;
				adapter.refreshItems(response.getEvent());
			}
			// Called even after a successful response; the views it updates sit inside the list's
			// empty view, shown only while the list has no items.
			showLoadEnd(load_campaign);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return init(inflater.inflate(R.layout.fragment_list, container, false));
	}
	
	private View init(View view){
		
		listview = (XListView) view.findViewById(android.R.id.list);
		listview.setCacheColorHint(0);
		listview.setEmptyView(view.findViewById(android.R.id.empty));
		listview.setDividerHeight(20);
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(false);
		listview.setOnItemClickListener(this);
		// adapter is declared further down, but field initializers run at construction, before
		// onCreateView, so it is already set here.
		listview.setAdapter(adapter);
		// Must run before load_data, whose offline path uses the empty views set up here.
		init_empty_view(view);
		if(mCampaigns==null){
			load_data(load_campaign);
		}
		return view;
	}
	
	private SimpleAdapter<Campaign> adapter = new SimpleAdapter<Campaign>() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
	            convertView = new ImageView(getActivity());
	            // Each row is as tall as half the smaller screen side; on a 1080 by 1920 screen
	            // that is 540 pixels.
	            final int min_size = Math.min(getResources().getDisplayMetrics().widthPixels,getResources().getDisplayMetrics().heightPixels);
	            ((ImageView)convertView).setScaleType(ImageView.ScaleType.FIT_XY);
	            convertView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, min_size/2));
	        }
	        Campaign item = getItem(position);
			// Runs for reused rows too, so the image is reassigned on every bind.
			image_util.displayImage(item.getImage(), (ImageView) convertView,ImageLoadUtil.getDisplayImageOptions(R.drawable.loading_banner));
			return convertView;
			}
	};
	
	@Override
	protected void load_data(int load_id) {
		switch(load_id){
		case load_campaign:
			if (!SystemUtil.showConnectionState(getActivity())){
				// Offline with data already shown changes nothing; offline with nothing yet shows
				// the failure panel.
				if (mCampaigns == null){
					showConnectionFail(load_campaign);
				}
			}else{
				HttpRequest.getCampaign(getActivity(), getCampaignListener);
			}
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Returns when detached or when the row id is not below the adapter's item count.
		if (getActivity() == null || adapter.getCount() <= id){
			return;
		}
		// Read through the list itself, which maps the row position to its item.
		Campaign c = (Campaign) parent.getItemAtPosition(position);
		MobileAppTracker.trackEvent(c.getTitle(), "", "活动", 1, getActivity());//点击活动
		if (c.getType().equals("web")) {
			startActivity(new Intent(getActivity(), WebViewActivity.class)
					.setData(Uri.parse(c.getLink())));
		} else {
			startActivity(new Intent(getActivity(),CampaignDetailActivity.class)
					.putExtra("id", c.getLink()).putExtra("title", c.getTitle()));
		}
		
	}
	
}
