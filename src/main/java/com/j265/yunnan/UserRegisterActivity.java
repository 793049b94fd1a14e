/*
 * Registers the phone number passed in by the launching intent, which is shown read-only, using an
 * SMS code and a password typed twice. On the register button the two passwords must match; then a
 * progress dialog opens and a reset-password form request goes through Order with each user value
 * URL-encoded. The callback matches the response text against fixed phrases and picks an alert.
 * Only the successful-registration phrase starts two Volley POSTs on the queue made in onCreate,
 * one to a second register service and one to the portal registerUser action. A portal profile,
 * from registerUser or from a lookup by mobile, is parsed with Gson, saved through UserService and
 * added to AccountManager, and the profile editor opens.
 */
package com.j265.yunnan;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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
import com.j265.yunnan.util.UserService;

import org.json.JSONObject;

/**
 * 用户注册界面
 */
public class UserRegisterActivity extends Activity implements View.OnClickListener {
    private static final String VIDEOPATH = "/CNLive_me";
    /**
     * True whenever the launching intent has a fromCommTicket extra, whatever its value.
     */
    private boolean fromCommTicket = false;
    String phoneNum;
    String smsCode;
    String pwd1;
    /**
     * pwd2 is read again after the asynchronous callbacks, as the password for both follow-up
     * registrations and for the stored account; it equalled pwd1 when the request was sent,
     * because a mismatch returns before sending.
     */
    String pwd2;
    EditText input_password;
    EditText input_2password;
    EditText input_sms;
    /**
     * Obtained while the activity object is constructed, before onCreate runs; it sends only the
     * first registration request.
     */
    Order order = Order.GetInstance(this);
    /**
     * Created in onCreate and stopped in onDestroy; every request in the success path is added to
     * this one queue.
     */
    private RequestQueue mQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_mobile);
        if (getIntent().hasExtra("fromCommTicket"))
        {
            fromCommTicket = true;
        }
        phoneNum = getIntent().getStringExtra("phoneNum");
        EditText editPhone = (EditText)findViewById(R.id.input_user_mobile);
        editPhone.setText(phoneNum);
        // The number comes only from the intent, and the field cannot take focus, so the number
        // sent is always the one the caller supplied.
        editPhone.setFocusable(false);
        input_password = (EditText)findViewById(R.id.input_password);
        input_2password = (EditText)findViewById(R.id.input_2password);
        input_sms = (EditText) findViewById(R.id.input_smscode);

        mQueue = Volley.newRequestQueue(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch(id)
        {
            case R.id.btn_register: {
                // All three fields are read again on each click, so a retry sends the latest
                // input.
                smsCode = input_sms.getText().toString();
                pwd2 = input_2password.getText().toString();
                pwd1 = input_password.getText().toString();
                Log.d("my_log", phoneNum + " " + smsCode);

                // 验证密码是否一致
                if (!pwd1.equals(pwd2)) {
                    // A mismatch stops here with no dialog and no request; empty fields are not
                    // rejected, since two empty strings are equal.
                    showMsg("两次密码不一致");
                    return;
                }

                // The callback dismisses this dialog as its first step, whatever the outcome.
                showLoadingProgressDialog();
                // Each user value is encoded before it is joined into the query, so an & or + in a
                // password cannot split or alter the parameters.
                String SendRegURL =
                        "http://203.0.113.53/userResetPasswd.msp?dispatchSuccUrl=%2Fwap3%2Fmh%2Fp%2Fsy%2Fshare%2Flogin%2Fsuccess%2Findex.jsp&diapatchFailUrl=%2Fwap3%2Fmh%2Fp%2Fsy%2Fshare%2Flogin%2Fyfzc%2Findex.jsp&mobile="
                                + Uri.encode(phoneNum) + "&passwd1=" + Uri.encode(pwd1) + "&passwd2="
                                + Uri.encode(pwd2) + "&messageCode=" + Uri.encode(smsCode)
                                + "&autoLogin=on";
                String ref = "http://203.0.113.53/wap3/mh/p/sy/share/login/yfzc/index.jsp?result=01&from=sendResetPasswdMessageCode";
                order.asyncRegist(SendRegURL, ref, new Order.LTMOrderHandle() {
                    @Override
                    public void HandleRet(CNResponse msg) {
                        dismissProgressDialog();
                        // A null body is reported the same way as a network failure.
                        String info = msg.getData();
                        if (info != null) {
                            // The phrases are tested in this order, so a body that mentions both
                            // the password rule and the verification code shows only the password
                            // message; a body with none of the three phrases gets the generic
                            // network error.
                            if (info.contains("密码不符合规则")) {
                                showMsg("密码包含数字、大写字母、小写、特殊字符，至少包含2种，至少8位");
                            } else {
                                if (info.contains("验证码")) {
                                    showMsg("验证码输入有误");
                                } else {
                                    if (info.contains("注册成功")) {
                                        // The success alert appears at once, before either
                                        // follow-up registration has answered.
                                        showMsg("恭喜您！账号" + phoneNum + "已注册成功");
                                        // 注册完成之后，后台登录，如果没有该用户则自动注册，只需传入用户名和密码
                                        String url1 = String.format("http://ad.dms-host.example:8081/dms-basic/register.jsp?name=%s&pwd=%s",Uri.encode(phoneNum),Uri.encode(pwd2) );
                                        // First follow-up: its response is only logged and it has
                                        // no error handler, so the portal request below neither
                                        // waits for it nor depends on it.
                                        mQueue.add(new JsonObjectRequest(Request .Method.POST,url1,
                                                null,new Response.Listener<JSONObject>() {
                                                    @Override
                                                    public void onResponse(JSONObject res) {
                                                        System.out.println(res.toString());
                                                        Log.e("my_log",res.toString() );
                                                    }
                                                },null));
                                        mQueue.start();
                                        // Second follow-up: its outcome decides whether the
                                        // profile comes from this response or from a lookup by
                                        // mobile.
                                        String url =String.format("http://mobile.video-portal.example/PortalMobile/json/registerUser.action?uname=%s&pwd=%s&plat=a&ver=4.0", Uri.encode(phoneNum), Uri.encode(pwd2));
                                        mQueue.add(new JsonObjectRequest(Request .Method.POST,url, null,
                                                new Response.Listener<JSONObject>() {
                                                    @Override
                                                    public void onResponse(JSONObject jsonObject) {
                                                        // optString gives an empty string for a missing key,
                                                        // so a response with no errorMessage at all also
                                                        // takes the success branch.
                                                        if (!jsonObject.optString("errorMessage").equals("")) {
                                                            Log.e("my_log", jsonObject.optString("errorMessage"));
                                                            // 注册失败时按手机号读取已有用户
                                                            String url = String.format("http://mobile.video-portal.example/PortalMobile/json/readUserByMobile.action?uname=%s&plat=a", phoneNum);
                                                            // Any registration error falls back to reading the
                                                            // user by mobile; if that lookup also reports an
                                                            // error, it is only logged and the screen stays open
                                                            // with no alert.
                                                            mQueue.add(new JsonObjectRequest(Request .Method.POST,url,
                                                                    null,new Response.Listener<JSONObject>() {
                                                                        @Override
                                                                        public void onResponse(JSONObject response) {
                                                                            if (!response.optString("errorMessage").equals("")) {
                                                                                Log.e("my_log",response.optString("errorMessage") );
                                                                            }else {
                                                                                Log.e("my_log","注册成功");
                                                                                Gson gson = new Gson();
                                                                                // The whole response object is mapped onto
                                                                                // UserProfile by field name.
                                                                                UserProfile user = gson.fromJson(response.toString(), UserProfile.class);
                                                                                new UserService(UserRegisterActivity.this).saveUser2DB(user);
                                                                                // The account name is the profile's uname, not the
                                                                                // typed phone number.
                                                                                finishLogin(user.getUname());
                                                                            }
                                                                        }
                                                                    },null));
                                                            mQueue.start();
                                                        }else {
                                                            Log.e("my_log","注册成功");
                                                            Gson gson = new Gson();
                                                            // Same handling as the lookup branch, applied to the
                                                            // registerUser response itself.
                                                            UserProfile user = gson.fromJson(jsonObject.toString(), UserProfile.class);
                                                            new UserService(UserRegisterActivity.this).saveUser2DB(user);
                                                            finishLogin(user.getUname());
                                                        }
                                                    }
                                                }, new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        // Only this portal request alerts on a network
                                                        // error; the other two follow-up requests have no
                                                        // error handler.
                                                        showMsg("网络连接错误，请稍后重试");
                                                    }
                                                }));
                                        mQueue.start();
                                    }
                                    else
                                    {
                                        // A non-null body with none of the known phrases is also
                                        // reported as a network error.
                                        showMsg("网络连接错误，请稍后重试");
                                    }
                                }
                            }
                        } else {
                            showMsg("网络连接错误，请稍后重试");
                        }
                    }
                });
            break;
            }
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
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers, so requests still queued are not sent after the screen is
        // gone.
        mQueue.stop();
    }

    protected void showLoadingProgressDialog() {
        showProgressDialog("正在处理中，请稍等...");
    }

    /**
     * Created lazily and set to null on dismiss, so each show after a dismiss builds a new dialog;
     * it is cancelable, so back closes it while the request keeps running.
     */
    private ProgressDialog progressDialog;
    public void showProgressDialog(CharSequence message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(true);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }
    public void dismissProgressDialog() {
        // Does nothing when no dialog exists, so a second dismiss is harmless.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    void showMsg(String info)
    {
        // An alert with one button that has no action, so the user always stays on this screen.
        new AlertDialog.Builder(this).setTitle("标题")
                .setMessage(info)
                .setPositiveButton("确定", null).show();
    }

    /**
     * Adds an account of the app's account type named by the profile's uname, with pwd2 as its
     * password; the boolean result of addAccountExplicitly is ignored, so the editor opens even if
     * the account was not added. finish removes this screen from the back stack.
     */
    private void finishLogin(String user) {
        //注册完成之后
        final Account account = new Account(user, getString(R.string.ACCOUNT_TYPE));
        AccountManager mAccountManager = AccountManager.get(this);
        mAccountManager.addAccountExplicitly(account, pwd2, null);

        Intent intent = new Intent(this, UserInfoEditActivity.class);
        startActivity(intent);
        finish();
    }

}
