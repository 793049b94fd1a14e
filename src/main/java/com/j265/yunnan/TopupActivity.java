/*
 * Shows the signed-in user's recharge page and runs a payment for a chosen top-up item. On start,
 * a POST fetches the page, Gson maps it to a RechargePage, and initialData fills in the name,
 * balance, avatar and list. Tapping a list item calls startPay, which builds a quoted key=value
 * order string, signs it and hands it to MobileSecurePayer together with mHandler. mHandler reads
 * the result string, checks its signature and status, and on success reloads the page through
 * refreshPageData. mProgress is the one progress dialog shared by the loading and paying steps,
 * and closeProgress dismisses it.
 */
package com.j265.yunnan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.alnonia.mobiledissector.MobileAppTracker;
import com.j265.yunnan.adapter.TopupAdapter;
import com.j265.yunnan.model.RechargePage;
import com.j265.yunnan.shockwave.alipay.BaseHelper;
import com.j265.yunnan.shockwave.alipay.MobileSecurePayHelper;
import com.j265.yunnan.shockwave.alipay.MobileSecurePayer;
import com.j265.yunnan.shockwave.alipay.ResultChecker;
import com.j265.yunnan.util.ImageLoadUtil;
import com.j265.yunnan.util.PaymentUtil;
import com.j265.yunnan.util.SystemUtil;
import com.j265.yunnan.util.UserService;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;

import org.json.JSONObject;

public class TopupActivity extends ActionBarActivity {
    private ActionBar bar;
	
	private TextView mUserName;
	private TextView mAmount;
	private ListView mTopupListView;
	private ImageView mAvatar;
	private ImageLoadUtil image_util 	= new ImageLoadUtil();
	private String TAG =TopupActivity.class.getSimpleName();
	/**
	 * At most one progress dialog is tracked at a time: either the refresh dialog or the paying
	 * dialog. closeProgress dismisses it and resets this to null, and the network callbacks and
	 * mHandler both depend on that reset.
	 */
	private ProgressDialog mProgress 	= null;	
	private RequestQueue mQueue;
	/**
	 * Holds the last page parsed in requestVolley's success path and is replaced on each reload.
	 */
	private RechargePage mRechargePage	;
	/**
	 * A new adapter is built on each successful load. getOrderInfo reads items from it, so no
	 * order can be built until a load has finished.
	 */
	private TopupAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topup);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar));
	    bar = getSupportActionBar();
		bar = getSupportActionBar();
		bar.setDisplayUseLogoEnabled(false);
		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle("充值");
		init();
	}
	
	private void init(){
		// detectMobile_sp is called here on entry and again in startPay, where its boolean result
		// gates the payment.
		MobileSecurePayHelper	mspHelper	= new MobileSecurePayHelper(this);
		mspHelper.detectMobile_sp();
		
		mUserName 	=(TextView)findViewById(R.id.profile_uname);
		mAmount 	=(TextView)findViewById(R.id.profile_amount);
		mAvatar 	=(ImageView)findViewById(R.id.account_photo);
		mTopupListView = (ListView)findViewById(R.id.topup_list);
		
		
		mTopupListView.setSelector(android.R.color.transparent);
		mTopupListView.setDivider(getResources().getDrawable(R.drawable.black_line_bg));
		// Converts 0.5 dp to pixels so the divider stays half a density-independent pixel on any
		// screen.
		mTopupListView.setDividerHeight(SystemUtil.dip2px(this,  0.5f));
	       Log.d(TAG, "加载数据成功！");
	       // The queue must exist before requestVolley adds to it. No progress dialog is shown for
	       // this first load, so closeProgress in the callbacks finds mProgress null and does
	       // nothing.
	       mQueue = Volley.newRequestQueue(this);
	       requestVolley();
	}
	
	private void requestVolley(){
		// The uid goes into the query string and the POST has a null JSON body, so everything the
		// server needs is in the URL.
		String url = String.format( "http://open.tvportal.example/TVPLive/readRechargePage.action?plat=x&dev=a&uid=%s", UserService.appUser.getUid() );
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null , new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				// Both the success and the error path dismiss the refresh dialog first, so the
				// dialog never outlives the request.
				closeProgress();
				// optString returns an empty string when the key is absent, so a response without
				// errorMessage counts as success.
				if(!response.optString("errorMessage").equals("")){
					SystemUtil.show_msg(TopupActivity.this, response.optString("errorMessage"));
				}else{
					Gson gson = new Gson();
					// The whole response object is mapped onto RechargePage by field name; keys
					// with no matching field are ignored.
					mRechargePage = gson.fromJson(response.toString(), RechargePage.class);
					initialData( mRechargePage);
				}

				}
			}, new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					closeProgress();
					SystemUtil.show_msg(TopupActivity.this, getResources().getString(R.string.net_connect_show));
				}
			});
		mQueue.add(request);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      switch(item.getItemId()){
      // The action bar's up arrow closes the screen instead of navigating to a parent.
      case android.R.id.home:
     	 super.finish();
     	return true;
      default:
     	return super.onOptionsItemSelected(item);
      }   	
    }
	
	
    private void refreshPageData(){
    	// The refresh dialog is stored in mProgress so that requestVolley's callbacks can dismiss
    	// it when the reload ends.
    	mProgress = BaseHelper.showProgress(this, null, "刷新数据", false, true);
    	mProgress.show();
        Log.d("", "加载数据成功！");
        requestVolley();
    }
	
	
	private void initialData(RechargePage result){
		// Skips filling the screen if the views were not found; otherwise all views, including the
		// list, are assumed present.
		if(mUserName != null){
			mUserName.setText("充值帐号:"+result.getUname());
			mAmount.setText("财富余额:"+result.getAccount()+"中国币");
	        try {
				image_util.displayImage(result.getAvatar(),mAvatar);
	        }catch(Exception ex){
	        	Log.e("","can't set url,"+ex.getMessage());
	        }
	        mAdapter  = new TopupAdapter(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The clicked view's tag must hold the item's list position as an Integer, or
					// the cast throws; that position indexes mAdapter in getOrderInfo.
					startPay((Integer)v.getTag());
				}
	        });
	        mAdapter.refreshData(result.getTopups());
	        mTopupListView.setAdapter(mAdapter);
		}
	}
	
	
	private void startPay(int position){
		MobileSecurePayHelper mspHelper	= new MobileSecurePayHelper(this);
		// Payment proceeds only when detectMobile_sp returns true. Otherwise the method returns
		// silently, with no message.
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		if(isMobile_spExist == true){
       	 if (!PaymentUtil.checkInfo()){
    		 BaseHelper.showDialog(this, "提示", "缺少partner或者seller.",R.drawable.infoicon);
            }else{
                 try{
                   // start pay for this order.
                     String orderInfo =  getOrderInfo(position);
                       //sign the order info.
                      	 String signType = PaymentUtil.getSignType();
                      	 // The signature covers the unsigned order string exactly as built.
                      	 // Anything appended later, such as the sign field, is not part of the
                      	 // signed text.
                      	 String strsign = PaymentUtil.sign(signType, orderInfo);
                      	 Log.v("sign:", strsign);
                           // combine the signed string.
                           
                           strsign = URLEncoder.encode(strsign, "UTF-8");
                							 // Example: a built order string
                							 // partner="…"&…&notify_url="…" becomes
                							 // …&notify_url="…"&sign="<URL-encoded
                							 // signature>"&<sign type>.
                							 orderInfo += "&sign=" + "\"" + strsign+ "\"" + "&" + PaymentUtil.getSignType();
                           Log.v("orderInfo:", orderInfo);
                        //start the pay.
                         MobileSecurePayer msp = new MobileSecurePayer();
                         // The value 1 passed here is the message code that mHandler acts on;
                         // mHandler ignores any other code.
                         boolean bRet = msp.pay(orderInfo, mHandler, 1, this);
                         if (bRet){
                             closeProgress();
                             // The paying dialog replaces any earlier one and is dismissed by
                             // closeProgress when mHandler receives the result.
                             mProgress = BaseHelper.showProgress(this, null, "正在支付", false, true);
                         }
                     }catch (Exception ex){
                    	 // Any exception from building, signing, encoding or starting the payment
                    	 // ends with this toast only.
                    	 Toast.makeText(this, R.string.remote_call_failed, Toast.LENGTH_SHORT).show();
                     }
             }	
        }
	}
	
	  String getOrderInfo(int position) {
		 
	        // 签约合作者身份ID
		  String uid="0";
		  UserService mUserService = new UserService(this);
		  // The uid is "0" unless the user service reports the user as online, and that value
		  // feeds the trade number.
		  if(mUserService.isOnLine()){
			  uid =  UserService.appUser.getUid()+"";
		  }
	        String orderInfo = "partner=" + "\"" + "PARTNER_ID_PLACEHOLDER" + "\"";

	        // 签约卖家支付宝账号
	        orderInfo += "&";
	        orderInfo += "seller=" + "\"" + "PARTNER_ID_PLACEHOLDER" + "\"";

	        // 商户网站唯一订单号
	        orderInfo += "&";
	        // Each field value is wrapped in double quotes and fields are joined with "&". The
	        // trade number is derived from uid by PaymentUtil.
	        orderInfo += "out_trade_no=" +"\""+ PaymentUtil.getOutTradeNo(uid) + "\"";
        
	        // 商品名称
	        orderInfo += "&";
	        // The title is looked up with the same position for subject and body; body only adds a
	        // space before the currency word.
	        orderInfo += "subject=" + "\"" + mAdapter.getItem(position).getTitle()+"中国币"+ "\"";

	        // 商品详情
	        orderInfo += "&";
	        orderInfo += "body=" + "\"" + mAdapter.getItem(position).getTitle()+" 中国币"+ "\"";

	        // 商品金额
	        orderInfo += "&";
	        // total_fee is the item's price as returned by the recharge page, with no formatting
	        // applied.
	        orderInfo += "total_fee=" + "\"" + mAdapter.getItem(position).getPrice()+"\"";
	  
	        
	        orderInfo += "&";
	        orderInfo += "notify_url=" + "\"" +"http://www.tvportal.example/selfplatform/alipay/notifyUrl.action"+"\"";

	        return orderInfo;
	    }
	
	
    private final Handler mHandler = new Handler(){
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
    		 try
    		 {
	    		 String strRet = (String)msg.obj;
	             switch (msg.what) {
	             case 1: {
	     			     closeProgress();
	                     BaseHelper.log(TAG, strRet);
	     	            try {
	     	            	String tradeStatus = "resultStatus={";
	     	            	// Example: for "resultStatus={9000};memo={…}", indexOf gives 0, adding
	     	            	// the 14-character "resultStatus={" gives 14, "};memo=" is at 18, and
	     	            	// substring(14,18) yields "9000".
	     	            	int imemoStart = strRet.indexOf("resultStatus=");
	     	            	imemoStart += tradeStatus.length();
	     	            	// If "};memo=" is missing, imemoEnd is -1 and substring throws, which
	     	            	// the inner catch turns into the cancelled dialog.
	     	            	int imemoEnd = strRet.indexOf("};memo=");
	     	            	
	     	            	tradeStatus = strRet.substring(imemoStart, imemoEnd);
	     	            	
	     	            // 先验签通知
	     	                ResultChecker resultChecker = new ResultChecker(strRet);
							    int retVal = resultChecker.checkSign();
	                             // A checkSign result of 1 stops the flow with the
	                             // sign-check-failed dialog, whatever the status code says.
	                             if(retVal == 1){
	                            	 BaseHelper.showDialog(TopupActivity.this, "提示", getResources()
	                                     .getString(R.string.check_sign_failed),
	                             android.R.drawable.ic_dialog_alert);
	                         }else{
	                        	 
	                                  // 验签成功后，按照支付结果解释
	            	            	if(tradeStatus.equals("9000")){//判断交易状态码，只有9000表示交易成功
	            	                             
	                                             BaseHelper.showDialog(TopupActivity.this, "提示","支付成功.",R.drawable.infoicon);
	                                             // After a successful payment the page is fetched
	                                             // again, so the shown balance reflects the top-up.
	                                             refreshPageData();
	            	                 }else{
	            	                        	 BaseHelper.showDialog(TopupActivity.this, "提示","支付失败.",R.drawable.infoicon);
	            	                 }
	                         }
	     	            }
	     	            catch (Exception e) {
	     	                Log.e(TAG, e.getMessage(),e);
	     	            	// Parsing errors and any other exception in this case are shown to the
	     	            	// user as a cancelled operation.
	     	            	BaseHelper.showDialog(TopupActivity.this, "提示","操作已经取消", R.drawable.infoicon);
	     	            }
	             }
	             break;
	             }
	                
	             super.handleMessage(msg);
    		 }
    		 catch(Exception e){
    			 Log.e(TAG, e.getMessage(),e);
    		 }
    	}
    };
	

    
    void closeProgress() {
        // Safe to call repeatedly: the null check plus the reset make later calls no-ops. Dismiss
        // failures are only logged.
        try {
            if (mProgress != null) {
                mProgress.dismiss();
                mProgress = null;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(),e);
        }
    }
	
    static class AlixOnCancelListener implements DialogInterface.OnCancelListener {
        Activity mcontext;

        AlixOnCancelListener(Activity context) {
            mcontext = context;
        }

        /**
         * Routes dialog cancellation into the activity's back-key handling, passing a null event.
         */
        public void onCancel(DialogInterface dialog) {
            // For this activity, the back-key handling finishes the screen, and onKeyDown here
            // never reads the event.
            mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        }
    }
    
    /**
     * The back key finishes the activity and reports the key as handled. Every other key returns
     * false without calling super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            BaseHelper.log(TAG, "onKeyDown back");
            finish();
            return true;
        }
            
        return false;
    };
    
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy");
        // Stops the queue's worker threads so that requests still queued are not dispatched after
        // the screen is gone.
        mQueue.stop();
        try {
            // mProgress may be null here; the resulting exception is caught and logged.
            mProgress.dismiss();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(),e);
        }
    }
    
	
	  protected void onResume() {
          super.onResume();
          // The resume and pause calls are paired so that both analytics agents track the time
          // this screen is visible.
          MobclickAgent.onResume(this);
          MobileAppTracker.onResume(this);
    }
        
    protected void onPause() {
         super.onPause();
         MobclickAgent.onPause(this);
         MobileAppTracker.onPause(this);
    }
}
