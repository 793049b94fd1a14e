/*
 * Lists live TV channels page by page, each row showing the channel image, its name, the programme
 * now airing and the one after it. requestStr holds the URL of the next page to fetch. It starts
 * at the first-page address, is replaced by each reply's next URL, and is reset by
 * pull-to-refresh. load_data sends the request, load_live_listener replaces or appends rows and
 * ends the loading state, and isLoading stops load-more from firing while a request is out.
 * Tapping a row builds a player intent and passes it to SystemUtil.checkWifi with this fragment as
 * the listener.
 */
package com.j265.yunnan.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnonia.mobiledissector.MobileAppTracker;
import com.j265.yunnan.CheckWifiListener;
import com.j265.yunnan.MediaPlayerActivity;
import com.j265.yunnan.R;
import com.j265.yunnan.adapter.SimpleAdapter;
import com.j265.yunnan.model.wangda.TVEPG;
import com.j265.yunnan.model.wangda.TVListPage;
import com.j265.yunnan.model.wangda.TVNode;
import com.j265.yunnan.util.HttpRequest;
import com.j265.yunnan.util.ImageLoadUtil;
import com.j265.yunnan.util.RequestItemListener;
import com.j265.yunnan.util.SystemUtil;
import com.j265.yunnan.view.XListView;

import java.util.List;

public class LiveFragment extends BaseFragment implements CheckWifiListener{

	/**
	 * First-page address; onRefresh resets requestStr to it.
	 */
	private static final String first_requestStr = "http://livewonder.cnlive.com/clt/pages/clt/v1/livingsNew.jsp";
	
	private XListView listview;
	
	private static final int load_live = 1;
	/** * 请求地址的设定 **/
	//第一次请求
	public String requestStr = first_requestStr;
	//直播列表
	private TVListPage mLiveShowPage = null;
	
	private ImageLoadUtil image_util = new ImageLoadUtil();
	
	/**
	 * Row builder that finds the schedule entry whose contId equals the channel's living contId.
	 * It shows that entry in playing1 and the entry after it, as time and name, in playing2.
	 */
	private SimpleAdapter<TVNode> adapter = new SimpleAdapter<TVNode>() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final TVNode item = getItem(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_tv, parent, false);
			}
			((TextView) convertView.findViewById(R.id.title)).setText(item.getName());
			
			ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
			image_util.displayImage(item.getImage(), imageView, ImageLoadUtil.getDisplayImageOptions(R.drawable.loading_item_2));
			
			List<TVEPG> list = item.getContents();
			// A recycled row keeps no text from the channel it showed before.
			((TextView) convertView.findViewById(R.id.playing1)).setText("");
			((TextView) convertView.findViewById(R.id.playing2)).setText("");
			
			// 显示正在播放的节目及下一个节目
			for (TVEPG epg : list) {
				// For example, with contents A, B, C and B airing, the row shows B and C's time
				// and name. With C airing, playing2 stays empty, and with no match both fields
				// stay empty.
				if (item.getLivingContId().equals(epg.getContId())) {
					((TextView) convertView.findViewById(R.id.playing1)).setText(epg.getName());
					// indexOf returns the first entry equal to epg, so the next programme is the
					// list entry after that one.
					int next_id = list.indexOf(epg) + 1;
					if (next_id < list.size()) {
						final TVEPG next_epg = list.get(next_id);
						((TextView) convertView.findViewById(R.id.playing2)).setText(next_epg.getTime() + " " + next_epg.getName());
					}
				}
			}
			
			return convertView;
		}
	};
	private RequestItemListener<TVListPage> load_live_listener = new RequestItemListener<TVListPage>() {
		@Override
		public void deliverResponse(TVListPage page) {
			if (page != null) {
				mLiveShowPage = page;
				// An isFirstPage of 1 replaces all rows; any other value appends this page to the
				// rows already shown.
				if (page.getIsFirstPage() == 1) {
					adapter.refreshItems(page.getNodes());
				} else {
					adapter.addItems(page.getNodes());
				}
				// The next load-more continues from this URL.
				requestStr = page.getNextUrl();
				if (listview != null) {
					// Load-more stays enabled until a page is marked as the last one.
					listview.setPullLoadEnable((page.getIsLastPage() != 1));
				}
			}
			// This also runs for a null reply, so a failed request still clears isLoading and
			// stops both pull animations.
			isLoading = false;
			if (listview != null) {
				listview.stopRefresh();
			}
			if (listview != null) {
				listview.stopLoadMore();
			}
			showLoadEnd(load_live);
		}
	};
	
	
	/**
	 * True while a request is outstanding; onLoadMore checks it so repeated scroll triggers do not
	 * send duplicate page requests.
	 */
	private boolean isLoading = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return init(inflater.inflate(R.layout.fragment_list, container, false));
	}
	
	private View init(View view) {
		listview = (XListView) view.findViewById(android.R.id.list);
		// A zero cache colour hint is transparent, so the list background shows while scrolling.
		listview.setCacheColorHint(0);
		listview.setEmptyView(view.findViewById(android.R.id.empty));
		listview.setXListViewListener(list_listener);
		listview.setOnItemClickListener(onitemclick_listener);
		
		listview.setAdapter(adapter);

		
		listview.setPullLoadEnable(true);
		
		init_empty_view(view);
		// Rows are held by the fragment-level adapter, so a rebuilt view with a page already
		// loaded shows them without a request.
		if(mLiveShowPage==null){
			load_data(load_live);
		}
		return view;
		
	}
	@Override
	protected void load_data(int id) {
		switch (id) {
		case load_live:
			// Set before the connection check and cleared again on the offline path, where no
			// reply will arrive to clear it.
			isLoading = true;
			if (!SystemUtil.showConnectionState(getActivity())) {
				// When offline with rows already shown, the rows are kept and only the pull
				// animations are stopped.
				if (mLiveShowPage == null) {
					showConnectionFail(load_live);
				}
				if (listview != null) {
					listview.stopRefresh();
				}
				if (listview != null) {
					listview.stopLoadMore();
				}
				isLoading = false;
			} else {
				
				HttpRequest.getLiveRequest(getActivity(), requestStr, load_live_listener);
			}
			break;
		}
		
	}

	private XListView.IXListViewListener list_listener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			// A refresh fetches the first page again.
			requestStr=first_requestStr;
			load_data(load_live);
			listview.setRefreshTime("刚刚");
			
		}
		
		@Override
		public void onLoadMore() {
			// Unlike onRefresh, load-more is skipped while a request is still out.
			if (!isLoading) {
				load_data(load_live);
				
			}
		}
	};
	private AdapterView.OnItemClickListener onitemclick_listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> vg, View v, int position, long id) {
			// Does nothing when the fragment is detached or the row id is not below the adapter's
			// count.
			if (getActivity() == null || adapter.getCount() <= id) {
				return;
			}
			Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
			// getItemAtPosition resolves the position through the list itself, so header rows are
			// accounted for.
			TVNode node = (TVNode) vg.getItemAtPosition(position);
			intent.putExtra("vid", node.getNodeId());
			intent.putExtra("video_title", node.getName());
			intent.putExtra("live_cha", node.getName());
			intent.putExtra("request_play_url", node.getReqPlayUrl());
			intent.putExtra("trackerPath", "直播/"+node.getName());
			MobileAppTracker.trackEvent(node.getName(), "", "直播", 1, getActivity());
			// The prepared intent goes to checkWifi together with this fragment as its
			// CheckWifiListener.
			SystemUtil.checkWifi(getActivity(), intent, LiveFragment.this);
		}
	};

	

	/**
	 * CheckWifiListener callback; it starts the given intent with the supplied context.
	 */
	@Override
	public void startPlay(Context mContext, Intent intent) {
		mContext.startActivity(intent);
	}
}
