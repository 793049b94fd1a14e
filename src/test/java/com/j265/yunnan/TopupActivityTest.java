/*
 * Tests TopupActivity under Robolectric, reached through the recharge button on the profile tab,
 * against the stub server and SecurePayService, whose static paid flag selects the payment answer.
 * setUp stores a signed-in user and account, opens page 7 of the main screen, builds the activity
 * the button started, and waits until the offer list has an adapter. The tests cover the shown
 * account, balance and four offers, an unpaid order, a paid order that reloads the page, and a
 * forged success and an unsigned success, both refused by the signature check. tearDown clears the
 * paid flag so that each test starts unpaid.
 */
package com.j265.yunnan;

import static com.j265.yunnan.TestSupport.tab;
import static com.j265.yunnan.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alipay.android.app.SecurePayService;
import com.google.gson.Gson;
import com.j265.yunnan.model.UserProfile;
import com.j265.yunnan.util.UserService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Top-up: 充值 from the 我的 tab, the offers and balance from the stub server, and paying
 * an offer through the secure payer, unpaid, paid, and with a result whose signature fails.
 */
@RunWith(RobolectricTestRunner.class)
public class TopupActivityTest {

    /**
     * Both are set in setUp for each test.
     */
    private TopupActivity topup;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        // Signed in as the portal login leaves it: the profile stored and an account added.
        Application app = RuntimeEnvironment.getApplication();
        // The profile is stored and an account of the app's account type with the same name is
        // added, so both places that hold the signed-in user agree.
        UserProfile user = new Gson().fromJson("{\"uid\":10002,\"uname\":\"dali@mail.example\"}", UserProfile.class);
        new UserService(app).saveUser2DB(user);
        AccountManager.get(app).addAccountExplicitly(
                new Account(user.getUname(), app.getString(R.string.ACCOUNT_TYPE)), "erhai2014", null);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Page 7 of the main pager is the profile tab with the recharge button.
        tab(main, 7);
        main.findViewById(R.id.recharge).performClick();
        // Robolectric only records the intent the click started, so the activity is built from it
        // here.
        topup = Robolectric.buildActivity(TopupActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        list = (ListView) topup.findViewById(R.id.topup_list);
        // The adapter appears only once the offers reply has been handled on the main looper.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
    }

    @After
    public void tearDown() {
        // The paid flag is static and outlives the test, so it is cleared after each one.
        SecurePayService.setPaid(false);
    }

    @Test
    public void offersShownAndUnpaidOrderFails() throws Exception {
        assertEquals("充值帐号:dali@mail.example", text(topup, R.id.profile_uname));
        assertEquals("财富余额:30中国币", text(topup, R.id.profile_amount));
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        // Row 1 is the second of the four offers; title and price keep the leading spaces the row
        // shows.
        assertEquals("  60中国币", text(row, R.id.topup_title));
        assertEquals("  ￥6", text(row, R.id.topup_price));

        // With the paid flag false, paying ends in the failure dialog.
        pay(1);
        waitForTop("支付失败.");
    }

    @Test
    public void paidOrderSucceedsAndReloadsPage() throws Exception {
        // The old adapter is kept so that the wait can tell when the reload has set a new one.
        final ListAdapter before = list.getAdapter();
        SecurePayService.setPaid(true);
        pay(0);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != before;
            }
        });
        // The page was read again under the 刷新数据 progress, which is gone once it has loaded.
        assertEquals("刷新数据", message(ShadowDialog.getShownDialogs().get(2)));
        assertEquals("支付成功.", top());
    }

    @Test
    public void forgedSuccessFailsSignatureCheck() throws Exception {
        // An unpaid payment gives a real answer that the test can reuse.
        pay(2);
        waitForTop("支付失败.");
        // The stand-in's own unpaid answer, as the activity logged it, turned into a success.
        String result = null;
        // Later matches overwrite earlier ones, so the latest logged answer is kept.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TopupActivity")) {
            result = item.msg.startsWith("resultStatus=") ? item.msg : result;
        }
        // Only the status code and the success flag are switched to success; the rest stays as the
        // unpaid answer had it.
        String forged = result.replace("{6001}", "{9000}").replace("success=\"false\"", "success=\"true\"");
        // mHandler is private, so reflection lets the test post what the payer would: what 1 with
        // the answer string as obj.
        Field field = TopupActivity.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        // A success without any signature is refused as well.
        for (String answer : new String[] { forged, "resultStatus={9000};memo={};result={}" }) {
            ((Handler) field.get(topup)).obtainMessage(1, answer).sendToTarget();
            // Each answer must end in the signature-failed dialog, which is dismissed so that the
            // second pass waits for a new dialog instead of matching the old one.
            waitForTop(topup.getString(R.string.check_sign_failed));
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    private void pay(int position) {
        // getChildAt counts laid-out rows, so the position matches the offer only while the list
        // shows its first row at the top.
        list.getChildAt(position).findViewById(R.id.topup_pay).performClick();
    }

    /** The message of the dialog on top, the last shown that is still showing. */
    private static String top() {
        String top = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Later dialogs overwrite earlier ones, so the result is the most recently shown
            // dialog still showing, or null if none is showing.
            top = dialog.isShowing() ? message(dialog) : top;
        }
        return top;
    }

    private static void waitForTop(final String message) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls the main looper until that message is on top, for at most ten seconds.
                return message.equals(top());
            }
        });
    }

    private static String message(Dialog dialog) {
        // ProgressDialog extends AlertDialog, so it is tested first to read its own shadow's
        // message; String.valueOf turns a null message into the text "null".
        return String.valueOf(dialog instanceof ProgressDialog
                ? shadowOf((ProgressDialog) dialog).getMessage()
                : shadowOf((AlertDialog) dialog).getMessage());
    }
}
