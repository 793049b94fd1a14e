/*
 * First step of registration: shows a captcha image, and on the button press sends the typed phone
 * number and captcha code to a server endpoint that texts an SMS verification code. The captcha is
 * loaded once in onCreate and again on each tap, always with tag 101 and the same session page.
 * getSmsCode posts the request through the Order instance and sorts the reply by keywords: a
 * success phrase opens UserRegisterActivity with the raw phone number as the "phoneNum" extra, and
 * anything else shows an alert.
 */
package com.j265.yunnan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.j265.yunnan.pay.CNResponse;
import com.j265.yunnan.pay.Order;
import com.j265.yunnan.pay.SimpleImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UserReg1Activity extends Activity implements View.OnClickListener {

	private static final String VIDEOPATH = "/Portal_me";

	Order order = Order.GetInstance(this);

	/**
	 * Filled from the input fields on each button press and read by getSmsCode; the "" defaults
	 * keep incode from ever receiving null.
	 */
	String phone = "";
	String check = "";
	private ProgressDialog progressDialog;
	String mUrlAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_register_first);

		Log.e("my_log", "到注册页了=====================");

		findViewById(R.id.btn_reg1).setOnClickListener(this);

		final SimpleImageView img = (SimpleImageView) findViewById(R.id.image_reg1_check);

		// A tap loads a fresh image with a new random value; the hex UUID needs no URL encoding,
		// so it is appended as is.
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String UUID = java.util.UUID.randomUUID().toString();
				String imgUrl = "http://211.136.165.53/captcha.jpg?key=login&random="
						+ UUID.replace("-", "");
				Log.e("my_log", "验证码：" + imgUrl);
				String sessionIdUrl = "http://211.136.165.53/wap3/mh/p/sy/share/login/yfzc/index.jsp?result=-6&sendResetPasswdMessageCode";
				showImg(img, 101, imgUrl, sessionIdUrl);

			}
		});

		// The first image is requested once here with the same tag and session page as the tap
		// handler.
		String UUID = java.util.UUID.randomUUID().toString();
		String imgUrl = "http://wap.valrerex.cn/captcha.jpg?random=";
		String encode = UUID.replace("-", "");
		String uuid = "";
		try {
			uuid = URLEncoder.encode(encode, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("my_log", e.getMessage(), e);
		}
		Log.e("my_log", "验证码：" + imgUrl + uuid);
		String sessionIdUrl = "http://211.136.165.53/wap3/mh/p/sy/share/login/yfzc/index.jsp?result=-6&sendResetPasswdMessageCode";
		showImg(img, 101, imgUrl + uuid, sessionIdUrl);

	}

	// onCreate End
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_reg1:

			// The fields are looked up again on each click rather than cached.
			EditText input_reg1_check = (EditText) findViewById(R.id.input_reg1_check);
			EditText input_username = (EditText) findViewById(R.id.input_username);
			phone = input_username.getText().toString();
			check = input_reg1_check.getText().toString();

			// The dialog is shown before the request is sent; the callback in getSmsCode dismisses
			// it whatever the result.
			showLoadingProgressDialog();
			getSmsCode();
			break;

		default:
			break;
		}

	}

	/**
	 * Returns "" when encoding fails, so that parameter is sent empty.
	 */
	String incode(String str) {
		String encode = "";
		try {
			encode = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("my_log", e.getMessage(), e);
		}

		return encode;
	}

	void getSmsCode() {
		// The phone number and captcha code are encoded with incode; the redirect paths are
		// already percent-encoded.
		String sendPWD = "http://211.136.165.53/sendResetPasswdMessageCode.msp?dispatchSuccUrl=%2Fwap3%2Fmh%2Fp%2Fsy%2Fshare%2Flogin%2Fyfzc%2Findex.jsp&diapatchFailUrl=%2Fwap3%2Fmh%2Fp%2Fsy%2Fshare%2Flogin%2Fyfzc%2Findex.jsp&mobile="
				+ incode(phone) + "&captchaCode=" + incode(check) + "&autoLogin=on";
		String sessionIdUrl = "http://211.136.165.53/wap3/mh/p/sy/share/login/yfzc/index.jsp";
		order.asyncSmsCode(sendPWD, sessionIdUrl, new Order.LTMOrderHandle() {
			@Override
			public void HandleRet(CNResponse cnResponse) {
				Log.d("my_log", "asyncGetUser:" + cnResponse.getData());
				dismissProgressDialog();
				Log.d("my_log", "asyncGetUser:" + cnResponse.getCode());
				String msg = cnResponse.getData();
				// Only a reply containing "验证码获取成功" moves on; "重复操作" is shown as the 60-second
				// repeat limit; any other reply, or a null one, is reported as a connection error.
				if (msg != null) {
					if (msg.contains("验证码获取成功")) {
						Intent intent = new Intent(UserReg1Activity.this,
								UserRegisterActivity.class);
						// The unencoded phone number is handed on, so the next screen receives
						// exactly what the user typed.
						intent.putExtra("phoneNum", phone);
						startActivity(intent);
					} else if (msg.contains("重复操作")) {
						showMsg("60秒内不能重复操作");
					} else {
						showMsg("网络连接错误，请稍后重试");
					}
				} else {
					showMsg("网络连接错误，请稍后重试");
				}
			}
		});

	}

	void showMsg(String msg) {
		new AlertDialog.Builder(this).setTitle("标题").setMessage(msg)
				.setPositiveButton("确定", null).show();
	}

	protected void showLoadingProgressDialog() {
		showProgressDialog("正在处理中，请稍等...");
	}

	/**
	 * Created lazily, reused until dismissed, and set to null on dismiss so the next show builds a
	 * new dialog.
	 */
	public void showProgressDialog(CharSequence msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
		}

		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	void showImg(SimpleImageView img, int tag, String url, String sessionIdUrl) {
		img.setTag(tag);
		img.setImageUrl(url, tag, sessionIdUrl);
	}

	private WebView webView;
}
