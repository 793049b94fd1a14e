/*
 * Email registration screen that calls the server directly through Volley instead of RequestUtil.
 * check_input validates the email, the password and the terms checkbox, then regist() sends the
 * credentials as URL-encoded query parameters. A reply with an empty errorMessage is parsed by
 * Gson into a UserProfile, saved through UserService, and added to AccountManager. The host
 * activity then finishes with RESULT_OK. The request queue is created in init for each view and
 * stopped in onDestroyView. A checkbox switches the password field between masked and plain text.
 */
package com.j265.yunnan.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.j265.yunnan.R;
import com.j265.yunnan.WebViewActivity;
import com.j265.yunnan.model.UserProfile;
import com.j265.yunnan.util.SystemUtil;
import com.j265.yunnan.util.UserService;

import org.json.JSONObject;

public class RegisterByEmailFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private EditText mInputEmail;
	private EditText mInputPwd;
	private CheckBox checkbox;
	private RequestQueue mQueue;
	/**
	 * Both fields are captured in check_input just before regist(); finishLogin stores mPassword
	 * as the account password.
	 */
	private String mUsername;
	private String mPassword;

	public RegisterByEmailFragment() {
	}

	public static RegisterByEmailFragment newInstance(boolean fromCommTicket) {
		RegisterByEmailFragment fragment = new RegisterByEmailFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_register_email, container, false);
		init(v);
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the dispatchers of the queue that init created for this view.
		mQueue.stop(); // 每次建视图都新建队列
	}

	private void init(View v) {
		// A fresh queue for each created view; onDestroyView stops it.
		mQueue = Volley.newRequestQueue(getActivity());
		mInputEmail = (EditText) v.findViewById(R.id.input_email);
		mInputPwd = (EditText) v.findViewById(R.id.input_password);
		((CheckBox) v.findViewById(R.id.show_pwd)).setOnCheckedChangeListener(this);
		v.findViewById(R.id.btn_register).setOnClickListener(this);
		checkbox = (CheckBox) v.findViewById(R.id.checkbox);
		TextView tv = (TextView) v.findViewById(R.id.click_text);
		SpannableString spStr = new SpannableString("《用户服务条款》");
		NoLineClickSpan clickSpan = new NoLineClickSpan("http://www.portal.example/web/tvplive/confirmation.jsp");
		spStr.setSpan(clickSpan, 0, spStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tv.append(spStr);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register: // 注册
			// Connectivity is checked before any field validation.
			if (SystemUtil.getConnectionState(getActivity())) {
				check_input();
			} else {
				SystemUtil.show_msg(getActivity(), getResources().getString(R.string.net_connect_show));
			}
			break;
		}
	}

	private void regist() {
		String url = String.format("http://mobile.portal.example/PortalMobile/json/registerUser.action?plat=a&uname=%s&pwd=%s",
				Uri.encode(mInputEmail.getText().toString()), Uri.encode(mInputPwd.getText().toString()));
		// A POST with a null JSON body: all data travels in the URL.
		JsonObjectRequest r = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (getActivity() == null) return; // 已离开界面
				// optString returns "" for a missing key, so a reply without errorMessage is
				// treated as success.
				if (!response.optString("errorMessage").equals("")) {
					SystemUtil.show_msg(getActivity(), response.optString("errorMessage"));
				} else {
					SystemUtil.show_msg(getActivity(), "注册成功！");
					Gson gson = new Gson();
					// The whole response object is mapped by Gson onto the UserProfile fields.
					UserProfile mUserProfile = gson.fromJson(response.toString(), UserProfile.class);
					new UserService(getActivity()).saveUser2DB(mUserProfile);
					// The account name is the uname from the server's profile, not the text typed
					// in the email field.
					finishLogin(mUserProfile.getUname());
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (getActivity() == null) return; // 已离开界面
				// Every Volley error, whether timeout, HTTP error or parse failure, shows the same
				// network message.
				SystemUtil.show_msg(getActivity(), getResources().getString(R.string.net_connect_show));
			}
		});
		mQueue.add(r);
		mQueue.start();
	}

	private void finishLogin(String userName) {
		// The account type comes from a string resource. The password saved is the one captured
		// during validation.
		Account account = new Account(userName, getString(R.string.ACCOUNT_TYPE));
		AccountManager mAccountManager = AccountManager.get(getActivity());
		mAccountManager.addAccountExplicitly(account, mPassword, null);
		// Returns RESULT_OK with the activity's own launch intent to whoever started it for a
		// result, then closes the screen.
		getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
		getActivity().finish();
	}

	/**
	 * Runs the checks in order and shows a message at the first failure: empty email, bad email
	 * format, empty password, unchecked terms. The password is only required to be non-blank, with
	 * no length rule.
	 */
	private void check_input() {
		if (getActivity() != null) {

			mUsername = mInputEmail.getText().toString();
			mPassword = mInputPwd.getText().toString();
			if (!SystemUtil.chickStrings(mUsername)) {
				SystemUtil.show_msg(getActivity(), "邮箱不能为空！");
			} else if (!SystemUtil.chickMail(mUsername)) {
				SystemUtil.show_msg(getActivity(), "邮箱格式不正确！");
			} else if (!SystemUtil.chickStrings(mPassword)) {
				SystemUtil.show_msg(getActivity(), "密码不能为空！");
			} else if (!checkbox.isChecked()) {
				Toast.makeText(getActivity(), "请选中同意条款", Toast.LENGTH_SHORT).show();
			} else {
				regist();
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.show_pwd:
			if (isChecked) {
				// Checked shows the password as plain text; unchecked masks it again with
				// PasswordTransformationMethod.
				mInputPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				mInputPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			break;

		}
	}

	/**
	 * Same behaviour as the span in RegistFragment: link colour without underline, and a tap opens
	 * WebViewActivity with the stored address.
	 */
	private class NoLineClickSpan extends ClickableSpan {
		String text;

		public NoLineClickSpan(String text) {
			super();
			this.text = text;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(widget.getContext(), WebViewActivity.class);
			intent.putExtra("title", "用户服务条款");
			intent.setData(Uri.parse(text));
			widget.getContext().startActivity(intent);
		}
	}
}
