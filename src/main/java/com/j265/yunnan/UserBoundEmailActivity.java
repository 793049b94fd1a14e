/*
 * Lets the signed-in user bind an email address. The field is prefilled with the current email,
 * and a tap on the button validates the input first. A confirmation dialog and a connectivity
 * check follow, and only then does uploadMail POST plat, uid and email as form parameters. On
 * success the alert view appears, the button is hidden and the email is stored locally through
 * UserService.
 */
package com.j265.yunnan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.j265.yunnan.util.SystemUtil;
import com.j265.yunnan.util.UserService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBoundEmailActivity extends ActionBarActivity implements View.OnClickListener{

	private Button bind_btn_mail;
	private EditText bind_edit_mail;
	private View bind_alert;
	private UserService user_service;
	private RequestQueue mQueue;
	/**
	 * Set on each valid-looking click and then read by getParams when the request is sent and by
	 * onResponse when the email is stored. Edits made after the click are therefore not uploaded.
	 */
	private String mail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_email_bound);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable( R.drawable.titlebar)); 
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("验证邮箱");
		// The queue is created before init and stopped in onDestroy, so it lives exactly as long
		// as the screen.
		mQueue = Volley.newRequestQueue(this);
		init();
	}
	private void init(){
		user_service = new UserService(this);
		bind_edit_mail =(EditText)findViewById(R.id.bind_edit_mail);
		bind_btn_mail = (Button)findViewById(R.id.bind_btn_mail);
		bind_btn_mail.setOnClickListener(this);
		bind_alert =findViewById(R.id.bind_alert);
		// The field starts with the user's current email, so a user with a stored address can
		// re-send it without typing.
		bind_edit_mail.setText(UserService.appUser.getEmail());
	}
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  switch(item.getItemId()){    
	  case android.R.id.home:
		 super.finish();
		 return true;
	  default:
		 return super.onOptionsItemSelected(item);
	  }   	
	}
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bind_btn_mail:
			mail = bind_edit_mail.getText().toString();
			// Emptiness is checked before format, so an empty field shows the null-email message
			// rather than the format error.
			if(!SystemUtil.chickStrings(mail)){
				SystemUtil.show_msg(v.getContext(), R.string.string_usermail_null);
			}else if(!SystemUtil.chickMail(mail)){
				SystemUtil.show_msg(v.getContext(), R.string.string_usermail_error);
			}else{
				boundDialog();
			}
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * The dialog warns that binding makes this email the login and voids the old login account.
	 * Only the positive button proceeds; cancelling leaves everything unchanged.
	 */
	private void boundDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		builder.setTitle("提示");
		builder.setMessage("如果您进行邮箱绑定，将用此邮箱登录，原登录账号失效。");
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// With no connection, the request is never queued and only the network
							// message is shown.
							if(SystemUtil.getConnectionState(UserBoundEmailActivity.this)){
								uploadMail();
							}else{
								SystemUtil.show_msg(UserBoundEmailActivity.this, getResources().getString(R.string.net_connect_show));
								return;
							}
						}
					});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * 上传邮箱
	 */
	public void uploadMail(){
		 String url = "http://mobile.tvportal.example/PortalMobile/json/verifyEmail.action";
         StringRequest stringRequest = new StringRequest(Request.Method.POST,url,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject object;
				try {
					object = new JSONObject(response);
					// Both an empty or absent errorMessage and the literal "success" count as a
					// successful binding; any other value is shown to the user as the error.
					if(object.optString("errorMessage").equals("")||object.optString("errorMessage").equals("success")){
						bind_alert.setVisibility(View.VISIBLE);
						bind_btn_mail.setVisibility(View.GONE);
						// The local record is updated only after the server accepts the email, so
						// a failed request leaves the stored email unchanged.
						user_service.updateUserEmail2DB(mail);
					}else{
						SystemUtil.show_msg(UserBoundEmailActivity.this,object.optString("errorMessage"));
					}
					
				} catch (JSONException e) {
					// A response body that is not valid JSON is reported as a failed binding.
					Log.e("user profile","can't convert to json");
					SystemUtil.show_msg(UserBoundEmailActivity.this, "邮箱绑定失败，请稍后重试");
				}
			}
         }, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				SystemUtil.show_msg(UserBoundEmailActivity.this, getResources().getString(R.string.net_connect_show));
			}
         }){
					@Override
					protected Map<String, String> getParams()
								throws AuthFailureError {
							// Sent as form-encoded POST fields. uid is the signed-in user's
							// numeric id converted to a string.
							Map<String, String> params=new HashMap<String, String>();
							params.put("plat", "a");
							params.put("uid",Integer.toString(  UserService.appUser.getUid()) );
							params.put("email", mail);
							return params;
					}
                        };
         mQueue.add(stringRequest);
         mQueue.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mQueue.stop();
	}
}
