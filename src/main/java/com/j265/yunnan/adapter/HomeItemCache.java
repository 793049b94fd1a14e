/*
 * Binds one recycled home-screen row and handles taps on its cells. init shows exactly one of the
 * title, program or live sections and fills up to three cells, tagging each cell with its
 * MainPageItem. A tap on a program cell opens DetailActivity. A tap on a live cell starts a chain
 * driven by handler: log in, fetch the live program list, fetch the server time, find the program
 * airing now, authorize it, and finally open PEPlayerActivity with the returned URL. The fields
 * set by tv_gird_item are shared by handler and time_listener. processFlag blocks repeat taps for
 * about a second.
 */
package com.j265.yunnan.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alnonia.mobiledissector.MobileAppTracker;
import com.j265.yunnan.CheckWifiListener;
import com.j265.yunnan.DetailActivity;
import com.j265.yunnan.LoginActivity;
import com.j265.yunnan.MovieApplication;
import com.j265.yunnan.PEPlayerActivity;
import com.j265.yunnan.R;
import com.j265.yunnan.model.Constant;
import com.j265.yunnan.model.HomeItem;
import com.j265.yunnan.model.HomeItemType;
import com.j265.yunnan.model.MainPageItem;
import com.j265.yunnan.model.MvSdkLiveItem;
import com.j265.yunnan.model.MvSdkLiveList;
import com.j265.yunnan.model.TimeServer;
import com.j265.yunnan.util.HttpRequest;
import com.j265.yunnan.util.ImageLoadUtil;
import com.j265.yunnan.util.RequestItemListener;
import com.j265.yunnan.util.RequestUtil;
import com.j265.yunnan.util.SystemUtil;

import java.util.List;

public class HomeItemCache implements CheckWifiListener{
    private View view_title;
    private View view_program;
    private View view_live;
     
    private TextView title;
    private ImageView icon;
    
    private ImageLoadUtil image_loader;
    private int[] icons=new int[]{
            R.drawable.ic_tuijian,
            R.drawable.ic_hot,
            R.drawable.ic_tv,
            R.drawable.ic_tv,
            };
    
    /**
     * Child view ids of the three cells in a program or live row; cell i shows the i-th
     * MainPageItem of the HomeItem.
     */
    private int[] ids=new int[]{
            R.id.item_1,
            R.id.item_2,
            R.id.item_3,
            };
    /**
     * context, key, nodeID and liveTitle come from the latest live tap and are read later by
     * handler, time_listener and play.
     */
    private Context context;
    private String key;
    private String nodeID;
	private String liveTitle;
	/**
	 * Created on the first live tap and reused afterwards; dismissed by playVideo or by message
	 * 15.
	 */
	private ProgressDialog dialog;
	/**
	 * Filled by message 81 and searched by time_listener for the program airing now.
	 */
	private List<MvSdkLiveItem> mvSdkLiveList;
	/**
	 * Tap gate: setProcessFlag closes it on a tap, and TimeThread reopens it one second later.
	 */
	private boolean processFlag=true;
	/**
	 * Reset to true on each tap and cleared after the first message 22, so one tap starts the
	 * player at most once.
	 */
	private boolean live=true;
    /**
     * v must contain view_title, view_program and view_live; title and icon are looked up inside
     * view_title only.
     */
    public HomeItemCache(View v,ImageLoadUtil image_loader){
        this.image_loader=image_loader;
        view_title=v.findViewById(R.id.view_title);
        view_program=v.findViewById(R.id.view_program);
        view_live=v.findViewById(R.id.view_live);
        
        
        title=(TextView) view_title.findViewById(R.id.title);
        icon=(ImageView) view_title.findViewById(R.id.icon);
    }
    
    /**
     * Rows are recycled, so each call resets the visibility of all three sections before filling
     * the one that matches the type.
     */
    public void init(HomeItem item){
        HomeItemType type=item.getType();
        view_title.setVisibility(type==HomeItemType.Title?View.VISIBLE:View.GONE);
        view_program.setVisibility(type==HomeItemType.Program?View.VISIBLE:View.GONE);
        view_live.setVisibility(type==HomeItemType.Live?View.VISIBLE:View.GONE);
        
        switch (item.getType()) {
        case Title:
            title.setText(item.getCname());
            break;
        case Program:
            // Cells past the item count become INVISIBLE, which keeps their layout space; with two
            // items, cells 1 and 2 show and cell 3 is hidden.
            for(int i=0;i<3;i++){
                if(item.getItem().size()>i){
                    view_program.findViewById(ids[i]).setVisibility(View.VISIBLE);
                    init_program(view_program.findViewById(ids[i]),item.getCid(),item.getItem().get(i));
                }else{
                    view_program.findViewById(ids[i]).setVisibility(View.INVISIBLE);
                }
            }
            break;
        case Live:
            for(int i=0;i<3;i++){
                if(item.getItem().size()>i){
                    view_live.findViewById(ids[i]).setVisibility(View.VISIBLE);
                    init_live(view_live.findViewById(ids[i]),item.getCid(),item.getCname(),item.getItem().get(i));
                }else{
                    view_live.findViewById(ids[i]).setVisibility(View.INVISIBLE);
                }
            }
            break;
        default:
            break;
        }
    }
    /**
     * Copies the row's cid and cname onto the item before tagging, so the click handler reads them
     * from the cell itself.
     */
    private void init_live(View v, int cid, String Cname,MainPageItem item) {

        v.setOnClickListener(click_listener);
        item.setCid(cid);
        item.setCname(Cname);
        v.setTag(item);
        image_loader.displayImage(item.getImage(), (ImageView) v.findViewById(R.id.image),
                ImageLoadUtil.getDisplayImageOptions(R.drawable.loading_item_2));
        ((TextView) v.findViewById(R.id.title)).setText(item.getTitle());
    
    }
    private void init_program(View v,int cid,MainPageItem item) {
        v.setOnClickListener(click_listener);
        item.setCid(cid);
        v.setTag(item);
        // Each cell gets a third of the screen width less 20 px, at a 27:20 height ratio; on a
        // 1080 px screen that is 340 wide and 340*27/20 = 459 tall.
        int item_width=v.getResources().getDisplayMetrics().widthPixels/3;
        RelativeLayout.LayoutParams ll=new RelativeLayout.LayoutParams(item_width-20,(item_width-20)*27/20);
        v.findViewById(R.id.image).setLayoutParams(ll);
        ((TextView) v.findViewById(R.id.length)).setText(item.getLength());
        v.findViewById(R.id.score).setVisibility(View.VISIBLE);
        ((TextView) v.findViewById(R.id.title)).setText(item.getTitle());
        // item has already been dereferenced above, so the check here always passes. An empty or
        // null URL shows the placeholder, not a recycled row's poster.
        if (item != null) {
			image_loader.displayImage(item.getImage(), (ImageView) v.findViewById(R.id.image),
					ImageLoadUtil.getDisplayImageOptions(R.drawable.line));
		}
    }


    /**
     * The row kind is inferred from view_live's visibility, which init set for this row.
     */
    private View.OnClickListener click_listener=new View.OnClickListener() {

        @Override
         public void onClick(View v) {
        	if(processFlag){
        		live=true;
        		setProcessFlag();
				MainPageItem item=(MainPageItem) v.getTag();
                Log.e("my_log","================首页  热门 Cid ："+item.getCont_id()+"nodeid:"+item.getNode_id());
                if(view_live.getVisibility()==View.VISIBLE){
                	tv_gird_item(v.getId(), item.getTitle(), "首页/直播", v.getContext(), item.getNode_id(), MovieApplication.key, handler);
                }else{
                	movie_grid_item(item.getCont_id(),item.getNode_id(), "首页/热门", v.getContext(),item.getImage(),item.getTitle(),item.getDes());
                }
				// Reopens the tap gate after one second on a separate thread.
				new TimeThread().start();
        	}
        }
        
    };

	/**
	 * Every detail field goes to DetailActivity as a string extra; nothing is fetched here.
	 */
	private void movie_grid_item(String contId,String nodeId, String trackerPath, Context context,String img,String title,String des) {
		Log.d("dddddddd", "home item go to detail img=" + img);
		Intent intent = new Intent(context, DetailActivity.class);
		intent.putExtra("contId", contId);
		intent.putExtra("nodeId", nodeId);
		intent.putExtra("title", title);
		intent.putExtra("des", des);
		intent.putExtra("img", img);
		intent.putExtra("trackerPath", trackerPath);
		context.startActivity(intent);
	}
    /**
     * Stores the tap's context, key, node id and title for the later handler steps, then calls
     * doLogin and getLivingList with handler. A getLivingList result of 2 triggers another login;
     * any other result records a tracking event.
     */
    private void tv_gird_item(int id,String cha,String trackerPath, Context context,String nodeId, String key,Handler handler) {
    	if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setMessage("加载中……");
        }
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    	this.context = context;
        this.key = key;
        this.nodeID = nodeId;
        this.liveTitle = cha;
        
        RequestUtil.doLogin(context,key,handler);
        int result=RequestUtil.getLivingList(context, nodeId, Constant.channelID, Constant.appID, 0, key, handler);
        if(result==2){
            RequestUtil.doLogin(context,key,handler);
        }else{
        	MobileAppTracker.trackEvent(cha,"", "直播", 1, context);
        }
    }
    /**
     * 播放视频
     */
    private void playVideo(String source) {
        // The dialog is dismissed even when the URL is empty; an empty URL is only logged.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (source != null && !source.equals("")) {
        	play(source);
        } else {
            Log.e("LiveDetailActivity", "播放地址为空");
        }
    }
	/**
	 * Uses the liveTitle and context stored by the latest tv_gird_item call.
	 */
	private void play(String url){
		Log.e("my_log", "=============直播了哈   "+liveTitle+","+url);
			Intent intent = new Intent();
			 Bundle bundle = new Bundle();
			 bundle.putString("name", liveTitle);
			 bundle.putString("url", url);
	      intent.putExtras(bundle);
	      intent.setClass(context, PEPlayerActivity.class);
	      context.startActivity(intent);
	}
   
    /**
     * The message codes form the live chain: 11 requests the living list, 81 parses it and asks
     * for the server time, and 22 delivers the player URL. Code 10 logs in again, and code 15
     * opens LoginActivity.
     */
    private Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //需要登录
                case 10:
                    Log.e("handler","需要调用登录接口");
                    RequestUtil.doLogin(context,key,this);
                    break;
                //鉴权返回结果处理
                case 21:
                    Log.e("handler","鉴权成功（说明节目没有订购过）");
                    break;
                case 23:
                    Log.e("handler","鉴权时jar包验证无效");
                    break;
                case 22:
                    // Later 22 messages for the same tap are only logged, because live is already
                    // false.
                    if(live){
                    	String playerUrl=(String) msg.obj;
                    	Log.e("my_log","========确认节目已经订购，并允许调用直播进行播放，得到直播url="+playerUrl);
                    	playVideo(playerUrl);
                    	Log.e("Test"," msg: "+msg.what+" playerUrl "+playerUrl);
                    	 Log.e("handler","鉴权失败（说明节目已经订购）");
                    	live=false;
                    }else{
                    	 Log.e("my_log","=====播放器已经在执行了    请稍等      哈哈哈哈哈哈哈哈==");
                    }
                    break;
                case 24:
                    String downloadUrl=(String) msg.obj;
                    Log.e("Test"," msg: "+msg.what+" downloadUrl"+downloadUrl);
                    
                    Log.e("handler","返回了下载地址");
                    break;
              //登录返回结果处理
                case 11:
                    String userId=(String) msg.obj;
                       
                    // Repeats the living-list request with the stored nodeID and key now that
                    // login has succeeded.
                    RequestUtil.getLivingList(context, nodeID, Constant.channelID,  Constant.appID, 0, key, this);
                    Log.e("handler"," msg: "+msg.what+" userId "+userId);
                    
                    Log.e("handler","登录成功");
                    break;
                case 12:
                    Log.e("handler","登录失败");
                    break;
                case 13:
                    Log.e("handler","登录时jar包验证无效");
                    break;
                case 15:
                	if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
               	 // This uses the context stored by tv_gird_item.
               	 Intent intent = new Intent(context,LoginActivity.class);
               	  intent.putExtra("key", key);
                 context.startActivity(intent);
                    Log.e("handler","异网用户需要进行显式登录");
                    break;
              //订购返回结果处理
                case 31:
                    
                    
                    Log.e("handler","订购成功");
                    break;
                case 32:
                    Log.e("handler","订购失败");
                    break;
                //直播节目单返回结果处理
                case 81:
                    String livingList=(String) msg.obj;
                    // The parsed program list is kept in a field because time_listener reads it in
                    // a separate callback.
                    mvSdkLiveList=new Gson().fromJson(livingList, MvSdkLiveList.class).getPrograms();
                    HttpRequest.getTimeService(context,time_listener);
                    Log.e("Test"," msg: "+msg.what+" livingList "+livingList);
                    Log.e("handler","获取到对应直播节目单");
                    break;
                case 82:
                    Log.e("handler","获取直播节目单失败");
                    break;
            }
            super.handleMessage(msg);
        };
    };
    /**
     * Converts the server time to minutes and calls doAuth for the first program whose range
     * contains it. Its 22 reply then starts playback through handler.
     */
    RequestItemListener<TimeServer> time_listener=new RequestItemListener<TimeServer>() {
		
		@Override
		public void deliverResponse(TimeServer response) {
			if(response!=null&&response.getTime()!=null&&response.getTime().length()>0){
				// getTime returns -1 on a parse failure; 00:00 is 0.
				int time=getTime(response.getTime());
				if(time==-1){
					SystemUtil.show_msg(context, "获取直播视频异常");
				}else{
					if(mvSdkLiveList!=null&&mvSdkLiveList.size()>0){
						for(int i=0;i<mvSdkLiveList.size();i++){
							String start=mvSdkLiveList.get(i).getStartTime();
							String end=mvSdkLiveList.get(i).getEndTime();

							// Start and end are cut down to the hour-and-minute text between the
							// first space and the last colon. For example, "2015-01-01 20:30:00"
							// becomes "20:30", which is 1230 minutes. The range is open at the
							// start and closed at the end, so a program that ends exactly when the
							// next begins never matches both. A program that ends before it starts
							// runs past midnight.
							int s=getTime(start.substring(start.indexOf(" ")+1,start.lastIndexOf(":")));
							int e=getTime(end.substring(end.indexOf(" ")+1,end.lastIndexOf(":")));
							// Example: a program from 23:00 to 01:00 gives s=1380 and e=60, so s>e
							// and it matches when time>1380 or time<=60; a time of 00:30 (30)
							// matches.
							if(s<e ? time>s&&time<=e : time>s||time<=e){
								int result=RequestUtil.doAuth(context, nodeID, "",mvSdkLiveList.get(i).getContId(), key,handler);
		                        // Same retry rule as tv_gird_item: a result of 2 triggers a login
		                        // through handler.
		                        if(result==2){
		                            RequestUtil.doLogin(context,key,handler);
		                        }
								break;
							}
						}
						
					}
				}
			}else{
				SystemUtil.show_msg(context, "获取直播视频异常");
			}
		}
	};
	  /**
	   * Converts "H:M..." text into minutes since midnight. For example, "08:15" becomes 495. Text
	   * without a colon or with non-numeric parts falls back to -1, and extra fields are ignored.
	   */
	  private int getTime(String time){
      	int t=-1;
      	try {
		String[] parts=time.split(":");
		int hour=Integer.valueOf(parts[0]);
		int minute=Integer.valueOf(parts[1]);
		
		t=hour*60+minute;
		
		} catch (Exception e) {
		}
      	
		return t;
      } 

    /**
     * CheckWifiListener callback; it only starts the given intent with the given context.
     */
    @Override
    public void startPlay(Context context, Intent intent) {
        context.startActivity(intent);
    }
    private synchronized void setProcessFlag(){
    	processFlag=false;
    }
	
    /**
     * If the sleep is interrupted, processFlag stays false and taps stay blocked.
     */
    private class TimeThread extends Thread {

		@Override
		public void run() {
			try {
				sleep(1000);
				processFlag=true;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}
   
}
