/*
 * Tests the live tiles on the home page. Tapping a tile while logged out opens LoginActivity;
 * there the test registers an account with the code that LiveRoutes.smsCode gives for the number,
 * then logs in. After that, the next tap starts PEPlayerActivity with the programme on air, and
 * the player's clock, pause, seek and landscape bit-rate dialog are checked using
 * PEPlayerActivityTest's helpers and its HostSurfaceView shadow. The form tests run tables of
 * inputs through the login and registration screens and expect one toast per row. mobile() makes a
 * new number for each run, liveTile() and find() locate the tile, and the last test checks
 * TestActivity's forwarding to MediaPlayerActivity.
 */
package com.j265.yunnan;

import static com.j265.yunnan.TestSupport.finished;
import static com.j265.yunnan.TestSupport.idle;
import static com.j265.yunnan.TestSupport.next;
import static com.j265.yunnan.TestSupport.set;
import static com.j265.yunnan.TestSupport.text;
import static com.j265.yunnan.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.j265.yunnan.model.HomeItem;
import com.j265.yunnan.model.HomeItemType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.concurrent.Callable;

import stubserver.LiveRoutes;

/**
 * The home page's live tiles: other-network login and registration (LoginActivity), then the
 * programme on air in PEPlayerActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PEPlayerActivityTest.HostSurfaceView.class)
public class LiveTvTest {

    @Before
    public void setUp() throws Exception {
        // Each test's login, registration and home loads use the server that TestSupport.server()
        // provides.
        TestSupport.server();
    }

    @Test
    public void liveTileLeadsToLoginThenPlays() throws Exception {
        // MainActivity is built directly here, without the splash, because only its home list is
        // needed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tile = liveTile(main);
        tile.performClick();
        Intent intent = next(main);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        // Register a phone account: registering closes the screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Switches the form to registration, which owns the mobile, code, password and terms
        // fields filled in below.
        login.findViewById(R.id.btn_regist).performClick();
        String mobile = mobile();
        set(login, R.id.input_user_mobile, mobile);
        login.findViewById(R.id.getmobile_identify_code).performClick();
        toast("验证码已发送!");
        set(login, R.id.input_keycode, LiveRoutes.smsCode(mobile));
        set(login, R.id.input_password, "abc123");
        set(login, R.id.input_password_2, "abc123");
        // Without the ticked terms box, registration stops at 请选中同意条款, as
        // registFormChecksCodeWaitAndTerms shows.
        login.findViewById(R.id.checkbox).performClick();
        login.findViewById(R.id.btn_register).performClick();
        finished(login);

        // Not logged in yet: the tile leads to the login screen again; logging in closes it.
        Thread.sleep(1000);
        tile.performClick();
        login = Robolectric.buildActivity(LoginActivity.class, next(main)).setup().get();
        set(login, R.id.editText_mobile, mobile);
        set(login, R.id.editText_pwd, "abc123");
        login.findViewById(R.id.btn_login).performClick();
        finished(login);

        Thread.sleep(1000);
        tile.performClick();
        intent = next(main);
        assertEquals(PEPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The programme on air: the one that began before this minute and has not ended.
        Calendar onAir = Calendar.getInstance();
        onAir.add(Calendar.MINUTE, -1);
        // onAir is one minute before now, and the URL ends in that hour as two digits. For
        // example, at 14:00:30 onAir is 13:59, so the URL must end in _13.m3u8.
        assertTrue(intent.getStringExtra("url").endsWith(String.format("_%02d.m3u8", onAir.get(Calendar.HOUR_OF_DAY))));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // After a real-time wait and an idle looper, no second player has started, so one tap
        // starts exactly one player.
        assertNull("one player for one tap", shadowOf(main).getNextStartedActivity());

        // The controller is kept because landscapePanels needs it to turn the screen.
        ActivityController<PEPlayerActivity> controller = Robolectric.buildActivity(PEPlayerActivity.class, intent).setup();
        PEPlayerActivity player = controller.get();
        assertEquals(intent.getStringExtra("name"), text(player, R.id.video_name));
        idle(5);
        // Five steps of idle() move the clock to 00:05; after the pause, the same five steps leave
        // it there.
        assertEquals("00:05", text(player, R.id.playerView_currentTime));
        player.findViewById(R.id.play_pause).performClick();
        idle(5);
        assertEquals("播放暂停", text(player, R.id.play_status));
        assertEquals("00:05", text(player, R.id.playerView_currentTime));
        PEPlayerActivityTest.seek((SeekBar) player.findViewById(R.id.playerView_seekBar), 50);
        // Seeking the bar to 50 makes the clock read 05:00.
        assertEquals("05:00", text(player, R.id.playerView_currentTime));
        PEPlayerActivityTest.landscapePanels(controller).findViewById(R.id.top_window_bps).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loginFormMessages() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each row holds a mobile number, a password and the expected toast. An empty, 10-digit or
        // 2-led number is rejected, and so are an empty password, the 5-character abc12 and
        // abc-123 with its hyphen. A well-formed but unknown account reaches the server and fails
        // there.
        String[][] cases = {
                { "", "abc123", "请输入11位手机号码" },
                { "1391234567", "abc123", "请输入11位手机号码" },
                { "23912345678", "abc123", "请输入11位手机号码" },
                { "13912345678", "", "请输入密码" },
                { "13912345678", "abc12", "您输入的密码不符合要求" },
                { "13912345678", "abc-123", "您输入的密码不符合要求" },
                { "13912345678", "abc123", "异网用户登录失败" } };
        // The rows reuse the same screen, with every field overwritten before each tap.
        for (String[] c : cases) {
            set(login, R.id.editText_mobile, c[0]);
            set(login, R.id.editText_pwd, c[1]);
            login.findViewById(R.id.btn_login).performClick();
            toast(c[2]);
        }
        // The fields still hold the valid last row, so only the missing network can cause the
        // toast, and the screen stays open.
        TestSupport.network(-1);
        login.findViewById(R.id.btn_login).performClick();
        toast("操作失败！请您检查网络是否连接！");
        assertFalse(login.isFinishing());
    }

    @Test
    public void registFormChecksCodeWaitAndTerms() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_regist).performClick();
        View code = login.findViewById(R.id.getmobile_identify_code);
        View register = login.findViewById(R.id.btn_register);
        String mobile = mobile();
        // Rows are ordered by which check fires first: mobile, code, password, password rule,
        // confirmation, confirmation rule, match, then terms. Each row passes every earlier check.
        String[][] cases = {
                { "", "1", "abc123", "abc123", "请输入11位手机号码！" },
                { "1391234567", "1", "abc123", "abc123", "请输入11位手机号码" },
                { mobile, "", "abc123", "abc123", "请输入验证码！" },
                { mobile, "1", "", "abc123", "请输入密码！" },
                { mobile, "1", "abc", "abc123", "您设置的密码不符合要求！" },
                { mobile, "1", "abc123", "", "请输入确认密码！" },
                { mobile, "1", "abc123", "abc+12", "您设置的密码不符合要求！" },
                { mobile, "1", "abc123", "abc124", "两次输入密码不一致！" },
                { mobile, "1", "abc123", "abc123", "请选中同意条款" } };
        for (String[] c : cases) {
            set(login, R.id.input_user_mobile, c[0]);
            set(login, R.id.input_keycode, c[1]);
            set(login, R.id.input_password, c[2]);
            set(login, R.id.input_password_2, c[3]);
            register.performClick();
            toast(c[4]);
        }
        // With the terms ticked, the wrong code 1 reaches the server, which rejects the
        // registration.
        login.findViewById(R.id.checkbox).performClick();
        register.performClick();
        toast("异网用户注册失败");

        set(login, R.id.input_user_mobile, "1391234567");
        // The code request applies the same 11-digit check as registration.
        code.performClick();
        toast("请输入11位手机号码！");
        set(login, R.id.input_user_mobile, mobile);
        code.performClick();
        toast("验证码已发送!");
        // The code button stays unclickable through idle(29) and becomes clickable after one more
        // step, so its wait ends at the 30th step.
        assertFalse(code.isClickable());
        idle(29);
        assertFalse(code.isClickable());
        idle(1);
        assertTrue(code.isClickable());
        set(login, R.id.input_keycode, LiveRoutes.smsCode(mobile));
        register.performClick();
        finished(login);

        // A registered number gets no code.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_regist).performClick();
        set(login, R.id.input_user_mobile, mobile);
        login.findViewById(R.id.getmobile_identify_code).performClick();
        toast("获取注册效验码失败");

        TextView terms = (TextView) login.findViewById(R.id.click_text);
        Spanned text = (Spanned) terms.getText();
        // The terms text carries a ClickableSpan, and calling the first span's onClick directly
        // simulates tapping the terms link.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(terms);
        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("用户服务条款", web.getStringExtra("title"));
        assertEquals("http://media4.portal.example:8080/19.html", web.getDataString());
    }

    static String mobile() {
        // Builds 139 followed by 8 digits taken from the clock. For example, nanoTime / 1000 =
        // 123456789012 leaves 56789012, which gives 13956789012. %08d pads small values, so the
        // number always has 11 digits, and each run registers a number that was not used before.
        return String.format("139%08d", System.nanoTime() / 1000 % 100000000);
    }

    /** The first tile of the 电视台 rows, scrolled into view once the home tab has loaded. */
    static View liveTile(final MainActivity main) throws Exception {
        // A one-element array lets the polling callback hand the tile out, because the anonymous
        // class can only capture final variables.
        final View[] tile = new View[1];
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) main.findViewById(android.R.id.list);
                // The list is null until the home tab is laid out, and the loop then returns false
                // so waitFor keeps polling.
                for (int i = 0; list != null && i < list.getCount(); i++) {
                    Object item = list.getItemAtPosition(i);
                    if (item instanceof HomeItem && ((HomeItem) item).getType() == HomeItemType.Live) {
                        // Selecting the live row scrolls it into view, and idling the looper lays
                        // it out so find can reach its views.
                        list.setSelection(i);
                        shadowOf(Looper.getMainLooper()).idle();
                        tile[0] = find(list, R.id.view_live);
                        return tile[0] != null;
                    }
                }
                return false;
            }
        });
        // item_1 is the first tile within the live row.
        return tile[0].findViewById(R.id.item_1);
    }

    static View find(View v, int id) {
        // Searches depth first and returns the first view with the id whose own visibility is
        // VISIBLE, which skips rows that are recycled but hidden.
        if (v.getId() == id && v.getVisibility() == View.VISIBLE) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void testActivityForwardsTheLiveExtrasToThePlayer() {
        // TestActivity is given a video id, a title and a tracker path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class)
                .putExtra("vid", "3002").putExtra("video_title", "昆明台").putExtra("trackerPath", "昆明台");
        TestActivity forwarder = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
        Intent play = shadowOf(forwarder).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("3002", play.getStringExtra("vid"));
        // The forwarder adds 直播/ in front of the tracker path it received.
        assertEquals("直播/昆明台", play.getStringExtra("trackerPath"));
        // The forwarder closes itself once it has started the player.
        assertTrue(forwarder.isFinishing());
    }
}
