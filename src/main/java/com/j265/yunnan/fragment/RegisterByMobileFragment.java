/*
 * Registers a new user by mobile number and password. onClick checks the network and then the form
 * in order. Only when every check passes does regist send a POST through Volley. A reply with no
 * errorMessage is parsed as the user profile, saved locally and added as a system account with the
 * password. The hosting activity then finishes with RESULT_OK.
 */
package com.j265.yunnan.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.j265.yunnan.R;
import com.j265.yunnan.model.UserProfile;
import com.j265.yunnan.util.SystemTools;
import com.j265.yunnan.util.SystemUtil;
import com.j265.yunnan.util.UserService;

import org.json.JSONObject;

/**
 * 手机注册页，与邮箱注册页相同，用户名是手机号
 */
public class RegisterByMobileFragment extends Fragment implements View.OnClickListener {

	private EditText mInputMobile;
	private EditText mInputPwd;
	private CheckBox checkbox;
	private RequestQueue mQueue;
	/**
	 * Kept from onClick for the response handler, which stores it with the new account.
	 */
	private String mPassword;

	public static RegisterByMobileFragment newInstance(boolean fromCommTicket) {
		return new RegisterByMobileFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_register_mobile, container, false);
		// A new Volley queue is created each time the view is created.
		mQueue = Volley.newRequestQueue(getActivity());
		mInputMobile = (EditText) v.findViewById(R.id.input_mobile);
		mInputPwd = (EditText) v.findViewById(R.id.input_password);
		checkbox = (CheckBox) v.findViewById(R.id.checkbox);
		v.findViewById(R.id.btn_register).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		// Without a connection the form is not even read.
		if (!SystemUtil.getConnectionState(getActivity())) {
			SystemUtil.show_msg(getActivity(), getResources().getString(R.string.net_connect_show));
			return;
		}
		String mobile = mInputMobile.getText().toString();
		mPassword = mInputPwd.getText().toString();
		// The checks run in order and only the first failure is shown: empty number, wrong format,
		// empty password, then terms not accepted.
		if (!SystemUtil.chickStrings(mobile)) {
			SystemUtil.show_msg(getActivity(), "手机号不能为空！");
		} else if (!SystemTools.isMobileNO(mobile)) {
			SystemUtil.show_msg(getActivity(), "请输入11位手机号码！");
		} else if (!SystemUtil.chickStrings(mPassword)) {
			SystemUtil.show_msg(getActivity(), "密码不能为空！");
		} else if (!checkbox.isChecked()) {
			Toast.makeText(getActivity(), "请选中同意条款", Toast.LENGTH_SHORT).show();
		} else {
			regist(mobile);
		}
	}

	private void regist(String mobile) {
		// The number and password are URL-encoded into the query string, and the POST has no JSON
		// body.
		String url = String.format("http://mobile.portal.example/PortalMobile/json/registerUser.action?plat=a&uname=%s&pwd=%s",
				Uri.encode(mobile), Uri.encode(mPassword));
		mQueue.add(new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// A non-empty errorMessage is shown as is and nothing is saved. optString also
				// covers a missing key.
				if (!response.optString("errorMessage").equals("")) {
					SystemUtil.show_msg(getActivity(), response.optString("errorMessage"));
				} else {
					SystemUtil.show_msg(getActivity(), "注册成功！");
					// The whole reply maps onto UserProfile by Gson field names, and its uname
					// names the system account.
					UserProfile profile = new Gson().fromJson(response.toString(), UserProfile.class);
					new UserService(getActivity()).saveUser2DB(profile);
					Account account = new Account(profile.getUname(), getString(R.string.ACCOUNT_TYPE));
					AccountManager.get(getActivity()).addAccountExplicitly(account, mPassword, null);
					// The activity returns its own launch intent as the result data, so the caller
					// sees RESULT_OK.
					getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
					getActivity().finish();
				}
			}
		}, null));
	}
}
