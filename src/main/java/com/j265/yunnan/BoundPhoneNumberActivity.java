/*
 * Binds a mobile number to the current user. Tapping the code button generates a six-digit code on
 * the device and sends it with the user's uid and number as the token in a bindMobile request; on
 * success the button is disabled for 30 seconds. Tapping bind checks that both fields are filled
 * and that the typed code equals the generated one, then posts updateUserById and, on errorCode
 * "0", stores the number locally and closes. Both buttons do nothing but show a message when the
 * connection check fails, and every request goes through one Volley queue that onDestroy stops.
 */
package com.j265.yunnan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.j265.yunnan.util.SystemUtil;
import com.j265.yunnan.util.UserService;

import org.json.JSONObject;

import java.security.SecureRandom;

public class BoundPhoneNumberActivity extends ActionBarActivity implements OnClickListener{
	private static final SecureRandom RANDOM = new SecureRandom();
	private EditText input_keycode,input_user_mobile;
	private Button getmobile_identify_code;
	private Button btn_bound;
	/**
	 * Holds the latest generated code; each tap on the code button replaces it, so only the most
	 * recent code matches in checkInput.
	 */
	private long identifyCode = 0;
    private RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bound);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar) );

		getSupportActionBar().setTitle("绑定号码");
		initView();

	}


	private void initView(){
        mQueue = Volley.newRequestQueue(this);
		input_user_mobile = (EditText) findViewById(R.id.input_user_mobile);
		input_keycode= 	(EditText) findViewById(R.id.input_keycode);
		getmobile_identify_code = (Button) findViewById(R.id.getmobile_identify_code);
		getmobile_identify_code.setOnClickListener(this);
		btn_bound = (Button) findViewById(R.id.btn_bound);
		btn_bound.setOnClickListener(this);

        // The "change" extra only shows the notice text and changes no other behavior.
        if(getIntent().hasExtra("change")){
            findViewById(R.id.textView_notify).setVisibility(View.VISIBLE);
        }
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean f = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			f = true;
			break;

		default:
			f = super.onOptionsItemSelected(item);
			break;
		}
		return f;
	}

	@Override
	public void onClick(View v) {
		if(SystemUtil.getConnectionState(BoundPhoneNumberActivity.this)){
			switch (v.getId()) {
			case R.id.getmobile_identify_code:
				// The code is generated before the request so the token sent is the new value that
				// checkInput later compares against.
				getNumber6FromMath();
				getIdentifyCode();
				break;
			case R.id.btn_bound:
				checkInput();
				break;

			default:
				break;
			}
		}else{
			SystemUtil.show_msg(BoundPhoneNumberActivity.this,getResources().getString(R.string.net_connect_show));
		}
	}

	//核对手机号有无输入
	private void checkInput(){
		// An empty branch means the check passed; the number is checked first, then the code, then
		// whether they match.
		if(SystemUtil.chickStrings(input_user_mobile.getText().toString())){
		}else{
			SystemUtil.show_msg(BoundPhoneNumberActivity.this, "手机号不能为空！");
			return;
		}
		if(SystemUtil.chickStrings(input_keycode.getText().toString())){
		}else{
			SystemUtil.show_msg(BoundPhoneNumberActivity.this, "验证码不能为空！");
			return;
		}
		// Compares text, so with code 482915 only "482915" exactly matches; added spaces fail.
		if(input_keycode.getText().toString().equals(String.valueOf(identifyCode))){
			boundPhoneNumber();
		} else {
			SystemUtil.show_msg(BoundPhoneNumberActivity.this, "您输入的验证码不正确！");
		}
	}
	//将新绑定的手机号发送到服务器
	private void boundPhoneNumber(){
		String url = String.format("https://mobile.service.example/MobileApi/json/updateUserById.action?uid=%s&mobile=%s&plat=a", UserService.appUser.getUid(),input_user_mobile.getText().toString());
		JsonObjectRequest mJsonRequest = new JsonObjectRequest(Request.Method.POST, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// errorCode "0" means success; any other value shows the server's
						// errorMessage and keeps the screen open.
						if(response.optString("errorCode").equals("0")){
							SystemUtil.show_msg(BoundPhoneNumberActivity.this, "绑定成功！");
                            UserService userService = new UserService(BoundPhoneNumberActivity.this);
                            userService.updateUserMobile2DB(input_user_mobile.getText().toString());
                            finish();
						}else{
							SystemUtil.show_msg(BoundPhoneNumberActivity.this,response.optString("errorMessage"));
						}
					}
				},
				null);

		mQueue.add(mJsonRequest);
        mQueue.start();
	}

	//获取验证码
	private void getIdentifyCode(){
		if(SystemUtil.chickStrings(input_user_mobile.getText().toString())){
			String url = String.format("https://mobile.service.example/MobileApi/json/bindMobile.action?uid=%s&mobile=%s&token=%s&plat=a", UserService.appUser.getUid(),input_user_mobile.getText().toString(),identifyCode);
			JsonObjectRequest mJsonRequest = new JsonObjectRequest(Request.Method.POST, url, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if(response.optString("errorCode").equals("0")){
								SystemUtil.show_msg(BoundPhoneNumberActivity.this, "验证码已发送!");
								// On success the button is greyed and disabled, and message 1 is
								// posted to re-enable it after 30000 ms.
								getmobile_identify_code.setBackgroundResource(R.drawable.buttonstyle_sel);
								getmobile_identify_code.setTextColor(getResources().getColor(R.color.gray_line_color));
								getmobile_identify_code.setClickable(false);
								handler.sendEmptyMessageDelayed(1, 30000);
							}else{
								SystemUtil.show_msg(BoundPhoneNumberActivity.this,response.optString("errorMessage"));
							}
						}
					},
					null);

			mQueue.add(mJsonRequest);
            mQueue.start();
		}else{
			SystemUtil.show_msg(BoundPhoneNumberActivity.this, "手机号不能为空！");
			return;
		}
	}
	public void getNumber6FromMath(){
		// Example: 0.4829153 scales to 482915.3 and rounds to 482915, while 0.05 gives 50000 and
		// is drawn again because it has fewer than six digits.
		identifyCode = Math.round (RANDOM.nextDouble()*1000000);
		while(identifyCode < 100000){
			identifyCode = Math.round (RANDOM.nextDouble()*1000000);
		}
	}
	/**
	 * Only message 1 has an effect: it restores the code button's style and makes it clickable
	 * again.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 30秒后恢复获取验证码按钮
				getmobile_identify_code.setBackgroundResource(R.drawable.buttonstyle);
				getmobile_identify_code.setTextColor(getResources().getColor(R.color.red_line_color));
				getmobile_identify_code.setClickable(true);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the request queue when the screen is destroyed.
		mQueue.stop();
	}
}
