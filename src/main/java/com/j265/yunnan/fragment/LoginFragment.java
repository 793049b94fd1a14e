/*
 * Phone-number login screen: it reads a key from its arguments, checks the mobile number and
 * password, and, when the device is online, sends them through RequestUtil.phoneNumberLogin with
 * the fragment's handler as the callback. The handler gets the reply as a Message: on 120 it
 * finishes the host activity, on 121 it shows an error, and in both cases it dismisses the
 * progress dialog that login() opened. The register button hands a RegistFragment, carrying the
 * same key, to the host LoginActivity. onStop also dismisses the dialog, so it is closed whenever
 * the screen stops.
 */
package com.j265.yunnan.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.j265.yunnan.LoginActivity;
import com.j265.yunnan.R;
import com.j265.yunnan.util.RequestUtil;
import com.j265.yunnan.util.SystemTools;

public class LoginFragment extends Fragment implements View.OnClickListener {
	
	private EditText mInputUname, mInputPwd;
	private ProgressDialog dialog = null;
	/**
	 * Taken from the arguments in onCreateView and passed unchanged to the login request and to
	 * RegistFragment.
	 */
	private String key="";
	

	/**
	 * The key goes into the argument bundle rather than a constructor, because Android keeps the
	 * arguments when it re-creates the fragment.
	 */
	public static LoginFragment newInstance(String key){
		LoginFragment mLoginFragment = new LoginFragment();
		Bundle bundle = new Bundle();
		bundle.putString("key", key);
		mLoginFragment.setArguments(bundle);
		return mLoginFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getArguments() is non-null only for instances made by newInstance; a fragment built any
		// other way fails here.
		key = getArguments().getString("key");
		View view = inflater.inflate(R.layout.fragment_login, container, false);
		init(view);
		// The dialog is built once per fragment instance and reused when the view is created
		// again.
		if(dialog==null){
			dialog=new ProgressDialog(getActivity());
			dialog.setMessage("正在加载，请稍等！");
		}
		return view;
	}

	private void init(View view) {
		view.findViewById(R.id.btn_login).setOnClickListener(this);
		view.findViewById(R.id.btn_regist).setOnClickListener(this);
		mInputUname = (EditText) view.findViewById(R.id.editText_mobile);
		mInputPwd = (EditText) view.findViewById(R.id.editText_pwd);
		view.findViewById(R.id.tv_forgot_pwd).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before the switch, so it happens for every click, including ids
		// no case handles.
		hideKeyboard();
		switch (v.getId()) {
		case R.id.btn_login:
			// Input is checked before connectivity, so the network message appears only for input
			// that is valid.
			if (check_input()) {
				
				if (SystemTools.getConnectionState(getActivity())) {
					login();
				}else{
					SystemTools.show_msg(getActivity(), "操作失败！请您检查网络是否连接！");
				}
			}
			break;
		case R.id.btn_regist:
			((LoginActivity)mInputUname.getContext()).addFragment(R.id.login, RegistFragment.newInstance(key));
			break;
		default:
			break;
		}
	}

	// 隐藏键盘
	public void hideKeyboard() {
		// A NullPointerException, such as getActivity() returning null after detach, is swallowed,
		// so hiding the keyboard can never interrupt the click.
		try {
			InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(mInputUname.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Stops at the first failed rule and shows its message: empty number, then fewer than 11
	 * characters or rejected by isMobileNO, then empty password, then fewer than 6 characters or
	 * rejected by isPwd. For example, "13800" fails the length test before isMobileNO is called.
	 */
	private boolean check_input() {
		if (mInputUname.getText().length() <= 0) {
			SystemTools.show_msg(getActivity(), "请输入11位手机号码");
			return false;
		} else if (mInputUname.getText().length() < 11 || !SystemTools.isMobileNO(mInputUname.getText().toString())) {
			SystemTools.show_msg(getActivity(), "请输入11位手机号码");
			return false;
		}
		if (mInputPwd.getText().length() <= 0) {
			SystemTools.show_msg(getActivity(), "请输入密码");
			return false;
		} else if (mInputPwd.getText().toString().length() < 6 || !SystemTools.isPwd(mInputPwd.getText().toString())) {
			SystemTools.show_msg(getActivity(), "您输入的密码不符合要求");
			return false;
		}
		return true;
	}
	
	private void login(){
		// The dialog opens before the request; it is closed by the 120 or 121 branch or by onStop.
		dialog.show();
		RequestUtil.phoneNumberLogin(getActivity(), mInputUname.getText().toString(), mInputPwd.getText().toString(), 1, key, handler);
	}

	/**
	 * Handler() binds to the looper of the thread that constructs the fragment, so replies are
	 * handled on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that arrives after the fragment has left its activity is dropped.
			if (getActivity() == null) return; // 已离开界面
			switch (msg.what) {
				// Message codes other than 120 and 121 fall through the switch and are ignored.
				case 120:	//登陆成功
					Log.e("handler", "异网用户登录成功");
					getActivity().finish();
					if(dialog!=null)dialog.dismiss();
					break;
				case 121: //登陆失败
					Log.e("handler", "异网用户登录失败");
					SystemTools.show_msg(getActivity(), "异网用户登录失败");
					if(dialog!=null)dialog.dismiss();
					break;
			}
			super.handleMessage(msg);
		};
	};
	
	@Override
	public void onStop() {
		super.onStop();
		if(dialog!=null)dialog.dismiss();
	}
}
