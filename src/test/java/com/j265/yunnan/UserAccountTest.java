/*
 * Drives the profile tab of MainActivity and the screens it starts under Robolectric against the
 * stub server. The tests cover registration, profile editing, logout and login with their error
 * dialogs, received gifts, binding an e-mail and a phone, settings, and the account authenticator.
 * setUp resets the shared request queue, builds MainActivity and taps indicator tag 7 to show the
 * profile tab. Robolectric only records started activities, so open and openLater build each
 * recorded intent themselves. Waits idle the main looper until a check holds, and the codes the
 * server issues are read back from UserRoutes and LiveRoutes.
 */
package com.j265.yunnan;

import static com.j265.yunnan.TestSupport.confirm;
import static com.j265.yunnan.TestSupport.finished;
import static com.j265.yunnan.TestSupport.next;
import static com.j265.yunnan.TestSupport.set;
import static com.j265.yunnan.TestSupport.start;
import static com.j265.yunnan.TestSupport.text;
import static com.j265.yunnan.TestSupport.toast;
import static com.j265.yunnan.TestSupport.waitVisible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.j265.yunnan.auth.MovieAccountsService;
import com.j265.yunnan.fragment.RegistFragment;
import com.j265.yunnan.fragment.RegisterByEmailFragment;
import com.j265.yunnan.model.UserProfile;
import com.j265.yunnan.util.SharedPreferencesHelper;
import com.j265.yunnan.util.UserService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import stubserver.LiveRoutes;
import stubserver.UserRoutes;

/**
 * The profile tab (我的) of the main screen and the account screens it leads to, against the stub
 * server's portal and user API.
 */
@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {

    /**
     * The controller is kept so tests can pause and resume the main screen, which makes the tab
     * show the stored user again.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The indicator's tab views carry their page index as tag; 7 is the profile tab.
        main.get().findViewById(R.id.main_indicator).findViewWithTag(7).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registerEditLogOutAndLogIn() throws Exception {
        // A number that no other test in this class registers.
        String mobile = "13712340001";
        // Registration uses two screens: the captcha on the first, then the SMS code and passwords
        // on the second, which openLater starts after the reply arrives.
        Activity reg1 = registration(mobile);
        set(reg1, R.id.input_reg1_check, UserRoutes.captchaCode());
        Activity reg2 = openLater(reg1, R.id.btn_reg1);
        set(reg2, R.id.input_smscode, UserRoutes.smsCode(mobile));
        // A special character, as the portal's password rule asks for.
        set(reg2, R.id.input_password, "Abc&1234");
        set(reg2, R.id.input_2password, "Abc&1234");
        // A successful registration opens the profile edit screen.
        Activity edit = openLater(reg2, R.id.btn_register);
        set(edit, R.id.edit_nickname, "滇池");
        edit.findViewById(R.id.btn_save).performClick();
        // Saving finishes the edit screen without any wait.
        assertTrue(edit.isFinishing());
        // After resume the tab shows the new nickname, with the mobile as the user name.
        main.pause().resume();
        assertEquals("滇池", text(main.get(), R.id.textView_user_nickname));
        assertEquals(mobile, text(main.get(), R.id.textView_user_name));

        main.get().findViewById(R.id.btn_logout).performClick();
        // Logging out shows the login and register button again.
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.btn_login_zhuce).getVisibility());
        Activity login = login();
        logIn(login, mobile, "Abc&1234", UserRoutes.captchaCode());
        finished(login);
        main.pause().resume();
        // The login finished its screen, and after resume the tab shows the logged-in state again.
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.btn_logout).getVisibility());
        assertEquals(mobile, text(main.get(), R.id.textView_user_name));
    }

    @Test
    public void registrationErrors() throws Exception {
        String mobile = "13712340002";
        Activity reg1 = registration(mobile);
        set(reg1, R.id.input_reg1_check, "0");
        reg1.findViewById(R.id.btn_reg1).performClick();
        // With null, any alert dialog that is not a progress dialog ends the wait.
        assertEquals("网络连接错误，请稍后重试", dialogAfter(null));
        set(reg1, R.id.input_reg1_check, UserRoutes.captchaCode());
        Activity reg2 = openLater(reg1, R.id.btn_reg1);
        // A second press on the first screen after a successful send is refused; the earlier
        // dialog is passed so that the wait needs a new one.
        reg1.findViewById(R.id.btn_reg1).performClick();
        assertEquals("60秒内不能重复操作", dialogAfter(ShadowAlertDialog.getLatestAlertDialog()));

        set(reg2, R.id.input_password, "Abc12345");
        set(reg2, R.id.input_2password, "Abc123456");
        reg2.findViewById(R.id.btn_register).performClick();
        // Passwords that differ are refused with their own message.
        assertEquals("两次密码不一致", dialogAfter(null));
        set(reg2, R.id.input_password, "abcdefgh");
        set(reg2, R.id.input_2password, "abcdefgh");
        // Eight lowercase letters are only one kind of character, below the two kinds the rule
        // asks for.
        reg2.findViewById(R.id.btn_register).performClick();
        assertEquals("密码包含数字、大写字母、小写、特殊字符，至少包含2种，至少8位",
                dialogAfter(ShadowAlertDialog.getLatestAlertDialog()));
        set(reg2, R.id.input_smscode, "1");
        set(reg2, R.id.input_password, "Abc12345");
        set(reg2, R.id.input_2password, "Abc12345");
        // A valid password with a wrong SMS code fails on the code, and the second screen stays
        // open.
        reg2.findViewById(R.id.btn_register).performClick();
        assertEquals("验证码输入有误", dialogAfter(ShadowAlertDialog.getLatestAlertDialog()));
        assertFalse(reg2.isFinishing());
    }

    @Test
    public void logInErrorsThenReceivedGifts() throws Exception {
        Activity login = login();
        // A wrong password and then a wrong captcha each give their own dialog while the login
        // screen stays open.
        logIn(login, "13800138001", "wrong2014", UserRoutes.captchaCode());
        assertEquals("密码错误，请重试", dialogAfter(null));
        logIn(login, "13800138001", "Yunnan2014", "0");
        assertEquals("验证码错误，请重试", dialogAfter(ShadowAlertDialog.getLatestAlertDialog()));
        logIn(login, "13800138001", "Yunnan2014", UserRoutes.captchaCode());
        // The good login finishes the screen; after resume the tab shows the stored nickname and
        // the received-gift count.
        finished(login);
        main.pause().resume();
        assertEquals("彩云影迷", text(main.get(), R.id.textView_user_nickname));
        assertEquals("收到的礼物：7", text(main.get(), R.id.gift_rec_title));

        Activity gifts = open(main.get(), R.id.layout_gift_rec);
        final ListView list = (ListView) gifts.findViewById(R.id.table_listView);
        // The gift list fills asynchronously; the wait ends when the adapter holds two rows.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        // The first row is built outside the list only to read its count and price.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("5", text(row, R.id.count));
        assertEquals("2币", text(row, R.id.price));
        assertEquals("收到的礼物", gifts.getActionBar().getTitle());
    }

    @Test
    public void otherNetworkLoginKeepsTheRegisterPageWhenRecreated() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        controller.get().findViewById(R.id.btn_regist).performClick();
        // recreate() destroys and rebuilds the activity, so the register fragment the tap put in
        // R.id.login must be restored.
        LoginActivity login = controller.recreate().get();
        assertTrue(login.getFragmentById(R.id.login) instanceof RegistFragment);
        login.onBackPressed();
        // Back leaves one child in the container.
        assertEquals(1, ((ViewGroup) login.findViewById(R.id.login)).getChildCount());
    }

    @Test
    public void repliesAfterLeavingAScreenAreDropped() throws Exception {
        // Other-network registration, then a login, each screen closed before its reply; the SDK
        // answers in call order, so a third screen's login comes back last.
        ActivityController<LoginActivity> closed = Robolectric.buildActivity(LoginActivity.class).setup();
        closed.get().findViewById(R.id.btn_regist).performClick();
        // One number serves both the registration and the logins that follow.
        String mobile = LiveTvTest.mobile();
        set(closed.get(), R.id.input_user_mobile, mobile);
        closed.get().findViewById(R.id.getmobile_identify_code).performClick();
        // The code can be read back from LiveRoutes only after the send has been acknowledged by
        // the toast.
        toast("验证码已发送!");
        set(closed.get(), R.id.input_keycode, LiveRoutes.smsCode(mobile));
        set(closed.get(), R.id.input_password, "abc123");
        set(closed.get(), R.id.input_password_2, "abc123");
        closed.get().findViewById(R.id.checkbox).performClick();
        closed.get().findViewById(R.id.btn_register).performClick();
        // The screen is destroyed before its registration reply comes back.
        closed.pause().stop().destroy();
        // Because replies come back in call order, the third screen finishing means both earlier
        // replies have reached closed screens without failing.
        otherNetworkLogIn(mobile).pause().stop().destroy();
        finished(otherNetworkLogIn(mobile).get());

        // E-mail registration, its screen closed before the reply.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // The fragment is hosted in a plain FragmentActivity; executePendingTransactions adds it
        // now so its views can be found.
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, RegisterByEmailFragment.newInstance(false)).commit();
        host.get().getSupportFragmentManager().executePendingTransactions();
        set(host.get(), R.id.input_email, "erhai@mail.example");
        set(host.get(), R.id.input_password, "erhai2014");
        ((CheckBox) host.get().findViewById(R.id.checkbox)).setChecked(true);
        host.get().findViewById(R.id.btn_register).performClick();
        // Destroyed before the e-mail registration reply comes back.
        host.pause().stop().destroy();
        // The reply is posted to the main looper, which runs it only when idled.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storedProfileShowsAfterARestart() throws Exception {
        // A login first stores the profile and adds the account that survive the restart.
        Activity login = login();
        logIn(login, "13800138001", "Yunnan2014", UserRoutes.captchaCode());
        finished(login);
        // A restart keeps the account and the stored profile, and UserService's static state
        // starts over as its class initializer leaves it.
        UserService.appUser = freshAppUser();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen starts the main screen, whose intent is built here as a fresh
        // activity.
        MainActivity restarted = (MainActivity) start(next(splash));
        TestSupport.tab(restarted, 7);
        assertEquals("彩云影迷", text(restarted, R.id.textView_user_nickname));
        assertEquals("邮箱：caiyun@mail.example", text(restarted, R.id.my_email));
        assertEquals("手机：13800138001", text(restarted, R.id.my_phone_title));
        assertEquals("中国币：120", text(restarted, R.id.coin_title));
        assertEquals("收到的礼物：7", text(restarted, R.id.gift_rec_title));
    }

    /**
     * UserService.appUser as a new process first has it, read from the copy of the class outside
     * Robolectric's sandbox, which nothing else loads.
     */
    private static UserProfile freshAppUser() throws Exception {
        // The system class loader is not Robolectric's sandbox loader, so this loads a separate
        // copy of the class with its own static state.
        Class<?> fresh = ClassLoader.getSystemClassLoader().loadClass(UserService.class.getName());
        // Only whether that value is null is carried over: null stays null, and anything else
        // becomes a new empty UserProfile of the sandbox's class, since the outside object's class
        // cannot be assigned here.
        return fresh.getField("appUser").get(null) == null ? null : new UserProfile();
    }

    @Test
    public void bindEmailAndPhone() throws Exception {
        // An e-mail account (no mobile yet), made by the e-mail registration page.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // An account registered by e-mail, with no mobile yet; finished waits until the host has
        // closed.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, RegisterByEmailFragment.newInstance(false)).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        set(host, R.id.input_email, "lugu@mail.example");
        set(host, R.id.input_password, "lugu2014");
        ((CheckBox) host.findViewById(R.id.checkbox)).setChecked(true);
        host.findViewById(R.id.btn_register).performClick();
        finished(host);
        // Resume so the tab shows the new account and its bind entries.
        main.pause().resume();

        Activity email = open(main.get(), R.id.verify_email);
        set(email, R.id.bind_edit_mail, "lugu.lake@mail.example");
        email.findViewById(R.id.bind_btn_mail).performClick();
        // Binding the e-mail asks for confirmation first; bind_alert becomes visible once the
        // server answers.
        confirm();
        waitVisible(email.findViewById(R.id.bind_alert));

        String mobile = "13712340003";
        Activity phone = open(main.get(), R.id.change_phone);
        set(phone, R.id.input_user_mobile, mobile);
        // The toast confirms the send, after which the code can be read back from UserRoutes.
        phone.findViewById(R.id.getmobile_identify_code).performClick();
        toast("验证码已发送!");
        set(phone, R.id.input_keycode, UserRoutes.smsCode(mobile));
        phone.findViewById(R.id.btn_bound).performClick();
        // Binding the phone finishes its screen and toasts the success.
        finished(phone);
        assertEquals("绑定成功！", ShadowToast.getTextOfLatestToast());

        main.pause().resume();
        assertEquals("邮箱：lugu.lake@mail.example", text(main.get(), R.id.my_email));
        assertEquals("手机：" + mobile, text(main.get(), R.id.my_phone_title));
        // With a phone bound, the change_phone entry is hidden.
        assertEquals(View.GONE, main.get().findViewById(R.id.change_phone).getVisibility());
    }

    @Test
    public void settingsClearCacheAndKeepSwitches() throws Exception {
        // A 2 × 1024 × 1024 byte file in the cache directory is shown as 2MB.
        FileOutputStream out = new FileOutputStream(new File(main.get().getCacheDir(), "big"));
        out.write(new byte[2 * 1024 * 1024]);
        out.close();
        Activity settings = open(main.get(), R.id.imageButton_setting);
        assertEquals("2MB", text(settings, R.id.cache_num));
        settings.findViewById(R.id.layout_clear_cache).performClick();
        // After confirming, the size reads 0KB and the directory is empty, so the files themselves
        // are deleted, not only the label.
        confirm();
        assertEquals("0KB", text(settings, R.id.cache_num));
        assertEquals(0, main.get().getCacheDir().list().length);
        // The about screen opens with its own action bar title.
        assertEquals("关于我们", open(settings, R.id.layout_about).getActionBar().getTitle());

        // Each slip button flips its state and stores on or off under its preference key; the wifi
        // switch also toasts its new state.
        settings.findViewById(R.id.slipbutton_push).performClick();
        settings.findViewById(R.id.slipbutton_wifi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("非wifi播放提示关闭！", ShadowToast.getTextOfLatestToast());
        SharedPreferencesHelper prefs = new SharedPreferencesHelper(settings);
        assertEquals("off", prefs.getValue("ischecked_push"));
        assertEquals("off", prefs.getValue("ischecked_wifi"));
        // Opened again, the switches start from the kept state: a tap turns push back on.
        open(main.get(), R.id.imageButton_setting).findViewById(R.id.slipbutton_push).performClick();
        assertEquals("on", prefs.getValue("ischecked_push"));
        assertEquals("off", prefs.getValue("ischecked_wifi"));
    }

    @Test
    public void addingAnAccountOpensLogin() throws Exception {
        // Grants the ACCOUNT_MANAGER permission that the authenticator's binder checks before it
        // serves a call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER");
        // onBind with the authenticator action returns the binder, wrapped so it can be called as
        // AccountManager would.
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(MovieAccountsService.class).create().get()
                        .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
        final Bundle[] result = new Bundle[1];
        // Only onResult matters; the other callbacks are left empty.
        authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                result[0] = value;
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int code, String message) {
            }
        }, main.get().getString(R.string.ACCOUNT_TYPE), null, null, new Bundle());
        // Adding an account answers with an intent for UserLoginActivity under KEY_INTENT instead
        // of creating the account.
        Intent intent = result[0].getParcelable(AccountManager.KEY_INTENT);
        assertEquals(UserLoginActivity.class.getName(), intent.getComponent().getClassName());
    }

    /** The login screen from the profile tab, once its captcha has loaded. */
    private Activity login() throws Exception {
        Activity login = open(main.get(), R.id.btn_login_zhuce);
        // The login screen is returned only once its captcha image has a drawable.
        waitCaptcha(login, R.id.image_login_check);
        return login;
    }

    /**
     * Types the mobile and the password used at registration, then taps login, and returns the
     * controller so callers can close it or wait for it.
     */
    private static ActivityController<LoginActivity> otherNetworkLogIn(String mobile) {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        set(login.get(), R.id.editText_mobile, mobile);
        set(login.get(), R.id.editText_pwd, "abc123");
        login.get().findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** The first registration screen from the login screen, with the mobile typed in. */
    private Activity registration(String mobile) throws Exception {
        Activity reg1 = open(login(), R.id.btn_register);
        // Waits for the registration captcha before the mobile is typed.
        waitCaptcha(reg1, R.id.image_reg1_check);
        set(reg1, R.id.input_username, mobile);
        return reg1;
    }

    private static void logIn(Activity login, String mobile, String pwd, String captcha) {
        set(login, R.id.input_username, mobile);
        set(login, R.id.input_password, pwd);
        set(login, R.id.input_check, captcha);
        // No wait here; callers read the outcome through dialogAfter or finished.
        login.findViewById(R.id.btn_login).performClick();
    }

    /** The message of the next dialog shown after the one given, progress dialogs passed over. */
    private static String dialogAfter(final AlertDialog shown) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                // ProgressDialog is an AlertDialog subclass, so without this test a request's
                // progress dialog would end the wait.
                return latest != shown && !(latest instanceof ProgressDialog);
            }
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static Activity open(Activity from, int id) {
        // Idles once and expects the click to have started an activity already; openLater is used
        // where the start comes after a reply.
        from.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return start(shadowOf(from).getNextStartedActivity());
    }

    private static Activity openLater(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        return start(next(from));
    }

    private static void waitCaptcha(final Activity a, final int id) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A captcha counts as loaded once the image view has any drawable.
                return ((ImageView) a.findViewById(id)).getDrawable() != null;
            }
        });
    }

    @Test
    public void closedScreensStopTheirQueues() throws Exception {
        // A stored user with only a uid gives the gift and e-mail screens a user to load for.
        new UserService(main.get()).saveUser2DB(new Gson().fromJson("{\"uid\":10002}", UserProfile.class));
        // The number of live Volley network threads before the screens open.
        final int before = TestSupport.dispatchers();
        for (int id : new int[] { R.id.layout_gift_rec, R.id.verify_email }) {
            // Each screen is opened from the tab and at once taken through pause, stop and
            // destroy.
            main.get().findViewById(id).performClick();
            Intent intent = shadowOf(main.get()).getNextStartedActivity();
            Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().pause().stop().destroy();
        }
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count must fall back to its earlier value, so each closed screen has stopped
                // the threads it started.
                return TestSupport.dispatchers() <= before;
            }
        });
    }
}
