/*
 * Phone-number registration screen with two flows that share one handler. The code button checks
 * the mobile number and calls RequestUtil.getCheckNumber. The register button checks connectivity,
 * then validates every field and calls RequestUtil.phoneNumberRegister with the mobile number,
 * password and SMS code. In the handler, a successful code request greys out and disables the code
 * button and posts message 1 to itself 30 seconds later, which re-enables it. A successful
 * registration finishes the host activity. The terms text opens the terms page in WebViewActivity
 * through NoLineClickSpan.
 */
package com.j265.yunnan.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.j265.yunnan.R;
import com.j265.yunnan.WebViewActivity;
import com.j265.yunnan.util.RequestUtil;
import com.j265.yunnan.util.SystemTools;

public class RegistFragment extends Fragment implements View.OnClickListener {

	private long identifyCode = 0; // 短信验证码
	private ProgressDialog dialog = null;
	private Button btn_mobile_identify_code, btn_register;
	private EditText input_nickname, input_user_mobile, input_keycode, input_password, input_password_2;
	private CheckBox checkbox;
	/**
	 * Read from the arguments and passed to both the code request and the registration request.
	 */
	private String key="";

	/**
	 * Same argument-bundle pattern as LoginFragment, so the key survives re-creation.
	 */
	public static RegistFragment newInstance(String key){
		RegistFragment mRegistFragment = new RegistFragment();
		Bundle bundle = new Bundle();
		bundle.putString("key", key);
		mRegistFragment.setArguments(bundle);
		return mRegistFragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Requires the arguments set by newInstance; otherwise getArguments() is null here.
		key = getArguments().getString("key");
		View view = inflater.inflate(R.layout.fragment_regist, container, false);
		init(view);
		if (dialog == null) {
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("正在加载，请稍等！");
		}
		return view;
	}

	private void init(View v) {
		btn_mobile_identify_code = (Button) v.findViewById(R.id.getmobile_identify_code);
		btn_mobile_identify_code.setOnClickListener(this);
		input_user_mobile = (EditText) v.findViewById(R.id.input_user_mobile);
		input_keycode = (EditText) v.findViewById(R.id.input_keycode);
		input_password = (EditText) v.findViewById(R.id.input_password);
		input_password_2 = (EditText) v.findViewById(R.id.input_password_2);
		input_nickname = (EditText) v.findViewById(R.id.input_nickname);
		checkbox = (CheckBox) v.findViewById(R.id.checkbox);
		btn_register = (Button) v.findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);
		TextView tv=(TextView)v.findViewById(R.id.click_text);
		// The link is appended after whatever text the view already holds. LinkMovementMethod is
		// what routes taps to the span's onClick.
		SpannableString spStr = new SpannableString("《用户服务条款》");
		NoLineClickSpan  clickSpan = new NoLineClickSpan("http://media4.portal.example:8080/19.html");
		spStr.setSpan(clickSpan, 0, spStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tv.append(spStr);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getmobile_identify_code: // 获取手机验证码
			// A blank number and one rejected by isMobileNO get the same message. Unlike
			// checkInput, there is no separate 11-character test here.
			if (!chickStrings(input_user_mobile.getText().toString())) {
				SystemTools.show_msg(getActivity(), "请输入11位手机号码！");
				return;
			}
			if (!SystemTools.isMobileNO(input_user_mobile.getText().toString())) {
				SystemTools.show_msg(getActivity(), "请输入11位手机号码！");
				return;
			}
			// For the code request, connectivity is checked only after the number is valid; the
			// register branch checks connectivity first.
			if (SystemTools.getConnectionState(getActivity())) {
				String mobile=input_user_mobile.getText().toString();
				String identCode=identifyCode+"";
				// The reply arrives later on the handler as message 100 (code sent) or 101
				// (failure).
				RequestUtil.getCheckNumber(getActivity(), mobile, 1, key, handler);
			}else{
				SystemTools.show_msg(getActivity(), "操作失败！请您检查网络是否连接！");
			}
			break;
		case R.id.btn_register: // 注册
			if (SystemTools.getConnectionState(getActivity())) {
				checkInput();
			}else{
				SystemTools.show_msg(getActivity(), "操作失败！请您检查网络是否连接！");
			}
			break;
		}
	}

	/**
	 * Returns false at the first argument that is null or only whitespace, and true otherwise,
	 * including when there are no arguments. For example, chickStrings("13800000000", "  ") is
	 * false because "  ".trim() has length 0.
	 */
	protected boolean chickStrings(String... items) {
		boolean result = true;
		for (String item : items) {
			if (item == null || item.trim().length() < 1) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Validates in a fixed order: mobile, SMS code, password, confirmation, equality, terms
	 * checkbox. The first failure shows a message and returns without sending anything. The SMS
	 * code is only required to be non-blank here.
	 */
	private void checkInput() {
		// When the fragment is detached, nothing is validated or sent.
		if (getActivity() != null) {
			if (!chickStrings(input_user_mobile.getText().toString())) {
				SystemTools.show_msg(getActivity(), "请输入11位手机号码！");
				return;
			}
			if (input_user_mobile.getText().length() < 11 || !SystemTools.isMobileNO(input_user_mobile.getText().toString())) {
				SystemTools.show_msg(getActivity(), "请输入11位手机号码");
				return;
			}
			if (!chickStrings(input_keycode.getText().toString())) {
				SystemTools.show_msg(getActivity(), "请输入验证码！");
				return;
			}
			if (!chickStrings(input_password.getText().toString())) {
				SystemTools.show_msg(getActivity(), "请输入密码！");
				return;
			} else if (input_password.getText().toString().length() < 6 || !SystemTools.isPwd(input_password.getText().toString())) {
				SystemTools.show_msg(getActivity(), "您设置的密码不符合要求！");
				return;
			}
			if (!chickStrings(input_password_2.getText().toString())) {
				SystemTools.show_msg(getActivity(), "请输入确认密码！");
				return;
			} else if (input_password_2.getText().toString().length() < 6 || !SystemTools.isPwd(input_password_2.getText().toString())) {
				SystemTools.show_msg(getActivity(), "您设置的密码不符合要求！");
				return;
			}
			// Each password passes the length and isPwd rules on its own first; then String.equals
			// requires an exact, case-sensitive match.
			if (!input_password_2.getText().toString().equals(input_password.getText().toString())) {
				SystemTools.show_msg(getActivity(), "两次输入密码不一致！");
				return;
			}
			if (!checkbox.isChecked()) {
				Toast.makeText(getActivity(), "请选中同意条款", Toast.LENGTH_SHORT).show();
				return;
			}
			String mobile=input_user_mobile.getText().toString();
			String pwd=input_password.getText().toString();
			String nickname=input_nickname.getText().toString();
			// The dialog stays open until message 110 or 111 arrives or onStop runs.
			if(dialog!=null)dialog.show();
			RequestUtil.phoneNumberRegister(getActivity(), mobile, pwd, input_keycode.getText().toString(), 1, key, handler);
		}
	}

	/**
	 * Bound to the constructing thread's looper; besides receiving request results, it schedules
	 * its own delayed message 1.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages that arrive after the fragment has left, including a delayed message 1, are
			// dropped here.
			if (getActivity() == null) return; // 已离开界面
			switch (msg.what) {
			// Case 100 posts this message 30000 ms later. It restores the normal style and makes
			// the code button clickable again.
			case 1:
				btn_mobile_identify_code.setBackgroundResource(R.drawable.buttonstyle);
				btn_mobile_identify_code.setTextColor(getActivity().getResources().getColor(R.color.red_line_color));
				btn_mobile_identify_code.setClickable(true);
				break;
			case 110:// 异网用户注册成功
				Log.e("my_log_reg_handler", "异网用户注册成功");
				getActivity().finish();
				if(dialog!=null)dialog.dismiss();
				break;
			case 111:// 异网用户注册失败
				Log.e("my_log_reg_handler", "异网用户注册失败");
				if(dialog!=null)dialog.dismiss();
				SystemTools.show_msg(getActivity(), "异网用户注册失败");
				break;
			case 100:// 获取注册校验码成功
				Log.e("my_log_reg_handler", "获取注册校验码成功");
				SystemTools.show_msg(getActivity(), "验证码已发送!");
				// While disabled, the button shows the selected background and grey text.
				btn_mobile_identify_code.setBackgroundResource(R.drawable.buttonstyle_sel);
				btn_mobile_identify_code.setTextColor(getResources().getColor(R.color.gray_line_color));
				btn_mobile_identify_code.setClickable(false);
				// 30000 ms is a 30-second wait before another code can be requested.
				handler.sendEmptyMessageDelayed(1, 30000);
				break;
			case 101:// 获取注册效验码失败
				Log.e("my_log_reg_handler", "获取注册效验码失败");
				SystemTools.show_msg(getActivity(), "获取注册效验码失败");
				break;

			}
		};
	};

	@Override
	public void onStop() {
		super.onStop();
		if(dialog!=null)dialog.dismiss();
	}
	
	/**
	 * Keeps the link colour but removes the underline. On tap, it opens WebViewActivity with the
	 * stored address as the intent data and a fixed title.
	 */
	private class NoLineClickSpan extends ClickableSpan{
	       String text;
		public NoLineClickSpan(String text) {
			super();
			this.text = text;
		}

		@Override
	       public void updateDrawState(TextPaint ds) {
	           // ds.linkColor comes from the hosting TextView's link colour, so the span matches
	           // other links.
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
