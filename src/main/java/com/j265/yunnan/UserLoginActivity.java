/*
 * Logs a user in by phone number, password and captcha against a WAP login page, then loads their
 * profile and saves them as an Android account. onCreate loads the login page through the Order
 * instance, and only in that callback fetches a captcha image bound to the same session page. The
 * login button builds a query-string login URL from the three fields and sorts the HTML reply by
 * Chinese keywords. On success it asks a JSON endpoint for the profile with Volley, stores it, and
 * calls onAuthenticationResult, which adds or updates the account and finishes the screen. Each
 * async call shows a progress dialog that its callback dismisses.
 */
package com.j265.yunnan;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.j265.yunnan.model.UserProfile;
import com.j265.yunnan.pay.CNResponse;
import com.j265.yunnan.pay.Order;
import com.j265.yunnan.pay.SimpleImageView;
import com.j265.yunnan.util.UserService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class UserLoginActivity extends Activity implements View.OnClickListener {
	private static final String TAG = UserLoginActivity.class.getSimpleName();
	private ProgressDialog dialog = null;
	/**
	 * Set to true in init when the launching intent has a "fromCommTicket" extra, whatever its
	 * value.
	 */
	private boolean fromCommTicket = false;
	/**
	 * Picks the branch in finishLogin: true adds a new account, false only resets the password of
	 * an existing one.
	 */
	protected boolean mRequestNewAccount = true;
	private static final int REQUEST_CODE = 2;
	/**
	 * Created only by onCreateDialog and cleared only by hideProgress; it is separate from
	 * progressDialog, which the login flow uses.
	 */
	private ProgressDialog mProgressDialog = null;

	private RequestQueue mQueue;
	private EditText mInputUname, mInputPwd;
	Order order = Order.GetInstance(this);
	String code, phone, pwd;
	String SendLoginURL;
	SimpleImageView img;
	private EditText mInput_check;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		init();

		// The captcha is requested inside this callback, so the image is loaded only after the
		// login page has answered.
		String loginInitUrl = "http://211.136.165.53/wap3/mh/p/sy/share/login/index.jsp";
		order.asyncGetBook(loginInitUrl, new Order.LTMOrderHandle() {
			@Override
			public void HandleRet(CNResponse cnResponse) {
				Log.d("my_log", "asyncGetUser:" + cnResponse.getCode());
				showImg();

				dismissProgressDialog();
			}
		});

		showLoadingProgressDialog();

	}

	private void init() {
		Intent intent = getIntent();
		if (intent.hasExtra("fromCommTicket")) {
			fromCommTicket = true;
		}
		mQueue = Volley.newRequestQueue(this);
		img = (SimpleImageView) findViewById(R.id.image_login_check);
		img.setOnClickListener(this);

		mInputUname = (EditText) findViewById(R.id.input_username);
		mInputPwd = (EditText) findViewById(R.id.input_password);
		mInput_check = (EditText) findViewById(R.id.input_check);
		mInput_check.setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
		// This dialog is separate from progressDialog and is only dismissed in onStop.
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("正在加载，请稍等");
		}

	}

	void showImg() {

		// A random UUID with its hyphens removed gives 32 hex characters as a cache-busting value.
		// Encoding leaves them unchanged; if it failed, uuid would stay "" and the URL would end
		// in "random=".
		String UUID = java.util.UUID.randomUUID().toString();
		String imgUrl = "http://211.136.165.53/captcha.jpg?random=";
		String encode = UUID.replace("-", "");
		String uuid = "";
		try {
			uuid = URLEncoder.encode(encode, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("my_log", e.getMessage(), e);
		}
		Log.e("my_log", "验证码：" + imgUrl + uuid
				+ "&key=dyncLogin");
		String sessionIdUrl = "http://211.136.165.53/wap3/mh/p/sy/share/login/index.jsp?result=0014&from=userLogin";

		// The "key=login" here must match "captchaKey=login" in the login URL so the server checks
		// the code against this image.
		showImg(img, 101, imgUrl + uuid
				+ "&key=login", sessionIdUrl);

	}

	/**
	 * The tag is stored on the view and also passed to setImageUrl together with the page that
	 * supplies the session.
	 */
	void showImg(SimpleImageView img, int tag, String url, String sessionIdUrl) {
		img.setTag(tag);
		img.setImageUrl(url, tag, sessionIdUrl);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_login_check:
			showImg();
			break;
		case R.id.btn_login:
			showLoadingProgressDialog();
			phone = mInputUname.getText().toString();
			pwd = mInputPwd.getText().toString();
			code = mInput_check.getText().toString();

			String sessionIdUrl = "http://211.136.165.53/wap3/mh/p/sy/share/login/index.jsp?result=0014&from=userLogin";
			// Each value the user typed is URL-encoded; the redirect paths are already written
			// percent-encoded. For example, a phone of "138 0000" is sent as "138+0000".
			SendLoginURL = "http://211.136.165.53/userLogin.msp?dispatchSuccUrl=%2Fmobiletv.jsp&diapatchFailUrl=%2Fwap3%2Fmh%2Fp%2Fsy%2Fshare%2Flogin%2Findex.jsp&mobile="
					+ encodeParam(phone)
					+ "&captchaCode="
					+ encodeParam(code)
					+ "&captchaKey=login&passwd1="
					+ encodeParam(pwd)
					+ "&autoLogin=on";
			// the login URL carries the password, so only the mobile number is logged
			Log.e(TAG, "SendLoginURL for mobile:" + phone);
			order.asyncLogin(SendLoginURL, sessionIdUrl,
					new Order.LTMOrderHandle() {
						@Override
						public void HandleRet(CNResponse cnResponse) {
							dismissProgressDialog();
							String result = cnResponse.getData();
							// Order matters: a reply "验证码错误，请重试" lacks "密码", and the second test
							// excludes "验证码", so it reaches the captcha branch. Any non-null reply
							// that matches none of the tests counts as a successful login.
							if (result != null) {
								if (result.contains("密码")
										&& result.contains("错")
										&& result.contains("重试")) {
									showMsg("密码错误，请重试");
								} else if (result.contains("码") && !result.contains("验证码")
										&& result.contains("错")
										&& result.contains("试")) {
									Log.e("my_log", "网络连接有无，请稍后重试=======" + result);
									showMsg("网络连接错误，请稍后重试");

								} else if (result.contains("验证码") && result.contains("误")) {
									showMsg("验证码错误，请重试");
								} else {
									Log.e("my_log", "和视频登录成功");
									// The profile is looked up by the same encoded mobile number
									// with a POST that has no body, so the only parameters are
									// those in the query string.
									String url = String
											.format("http://mobile.portal.example/PortalMobile/json/readUserByMobile.action?uname=%s&plat=a",
													encodeParam(phone));
									mQueue.add(new JsonObjectRequest(Request.Method.POST, url,
											null, new Response.Listener<JSONObject>() {
												@Override
												public void onResponse(
														JSONObject response) {
													String msg = response
															.optString("errorMessage");
													// optString returns "" when "errorMessage" is
													// absent, so a missing key counts as success.
													if (!msg.equals("")) {
														Log.e("my_log", msg);
														showMsg(msg);
													} else {
														Log.e("my_log", "登录成功");
														Gson gson = new Gson();
														UserProfile profile = gson
																.fromJson(
																		response.toString(),
																		UserProfile.class);
														// The profile is saved before
														// onAuthenticationResult, whose finishLogin closes
														// the activity; the uid becomes the auth token and
														// the uname becomes the account name.
														new UserService(UserLoginActivity.this).saveUser2DB(profile);

														onAuthenticationResult(
																profile.getUid()
																		+ "",
																profile.getUname());

													}

												}
											}, new Response.ErrorListener() {

												@Override
												public void onErrorResponse(
														VolleyError error) {
													Log.e("my_log", "登录时报错了"
															+ error.getMessage());
													showMsg("网络连接错误，请稍后重试");

												}
											}));
									mQueue.start();
								}
							} else {
								// A null reply body counts as a connection failure and is reported
								// as such.
								Log.e("my_log", "网络连接有无，登录的url打不开,mobile="+phone +",msg="+result);
								showMsg("网络连接错误，请稍后重试");
							}

						}
					});

			break;
		case R.id.btn_register:
			Intent intent = new Intent(this, UserReg1Activity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Returns "" if UTF-8 encoding throws, so that parameter would be sent empty; UTF-8 is always
	 * available on Java platforms.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("my_log", e.getMessage(), e);
			return "";
		}
	}

	/**
	 * Closes only mProgressDialog, not the progressDialog that the login flow shows.
	 */
	private void hideProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	public void onAuthenticationResult(final String authToken,
			final String userName) {
		// Only a non-null, non-empty token counts as success; a failure is just logged and the
		// screen stays open.
		boolean result = authToken != null && authToken.length() > 0;
		Log.i(TAG, "onAuthenticationResult(" + result + ")");
		// hide progress dialog
		hideProgress();
		if (result) {
			finishLogin(authToken, userName);
		} else {
			Log.e(TAG, "onAuthenticationResult: failed to authenticate");
		}
	}

	/**
	 * Adds the logged-in user as an account (or updates its password) and
	 * closes the screen.
	 */

	private void finishLogin(String authToken, String userName) {
		Log.i(TAG, "finishLogin()");
		// Keyed by user name plus the app's ACCOUNT_TYPE string resource; pwd is the password
		// typed at the last login click.
		final Account account = new Account(userName,
				getString(R.string.ACCOUNT_TYPE));
		AccountManager mAccountManager = AccountManager.get(this);
		if (mRequestNewAccount) {
			mAccountManager.addAccountExplicitly(account, pwd, null);
		} else {
			mAccountManager.setPassword(account, pwd);
		}
		finish();
	}

	@SuppressWarnings("deprecation")
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id, Bundle args) {
		// Each call replaces mProgressDialog with a new dialog, so hideProgress closes the most
		// recently created one.
		mProgressDialog = new ProgressDialog(this);
		return mProgressDialog;
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private ProgressDialog progressDialog;

	protected void showLoadingProgressDialog() {
		showProgressDialog("正在处理中，请稍等...");
	}

	/**
	 * Created lazily and reused until dismissed; being cancelable lets the back key close it.
	 * Dismissing sets it to null, so the next call builds a new one.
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

	/**
	 * The OK button has a null listener, so it only closes the alert.
	 */
	void showMsg(String msg) {
		new AlertDialog.Builder(this).setTitle("标题").setMessage(msg)
				.setPositiveButton("确定", null).show();
	}
}
