package com.j265.yunnan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.android.volley.RequestQueue;
import com.j265.yunnan.util.HttpRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Starts the stub server once and points the JVM's proxy and trust-store settings at it; sets the
 * network; waits on the main looper. Also the helpers several tests share: the main looper's clock,
 * texts and typing, toasts and dialogs, started activities, and the main screen's pager.
 */
public class TestSupport {

    private static StubServer server;

    public static synchronized StubServer server() throws Exception {
        // The server starts once per JVM. Later calls only replace the request queue.
        if (server == null) {
            server = new StubServer(new File("."));
            String port = String.valueOf(server.start());
            // JVM-wide proxy settings: connections that honour them reach the stub server,
            // whatever host the URL names.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", port);
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", port);
            // The trust store is read when the default SSL context is first made, so it must be
            // set before any HTTPS connection. The path is relative to the working directory.
            System.setProperty("javax.net.ssl.trustStore", "target/stub-trust.p12");
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        // Each test gets a new shared queue, as a new process would: a reply that came after the
        // last test ended went with that test's looper and would hold back the same request here.
        Field queue = HttpRequest.class.getDeclaredField("queue");
        queue.setAccessible(true);
        RequestQueue last = (RequestQueue) queue.get(null);
        if (last != null) {
            // stop ends the old queue's dispatcher threads before the field is cleared.
            last.stop();
            queue.set(null, null);
        }
        return server;
    }

    /** Sets the active network: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE, or -1 for none. */
    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type means no active network. Any other type is reported as connected and
        // available.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Idles the main looper until the check holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> check) throws Exception {
        // The deadline is wall-clock time, because replies come from real background threads, not
        // from the looper's clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idle runs only what is due now and leaves the clock where it is.
            shadowOf(Looper.getMainLooper()).idle();
            if (check.call()) {
                return;
            }
            // The check always gets one more call after the ten seconds have run out before this
            // fails.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Gives background threads real time to post their replies before the next idle.
            Thread.sleep(20);
        }
    }

    /** Runs the main looper's clock on by this many seconds. */
    public static void idle(int seconds) {
        // Runs every task that falls due within the span, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void waitVisible(final View view) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        });
    }

    /** Waits until the latest toast says text, then forgets the toasts. */
    public static void toast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Cleared so that a later toast with the same text is not matched by this one.
        ShadowToast.reset();
    }

    /** Taps the positive button of the latest alert dialog. */
    public static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button's click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void finished(final Activity a) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    /** Waits for the next activity a starts. */
    public static Intent next(final Activity a) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity consumes the intent, so the one returned here is not seen
                // again.
                next[0] = shadowOf(a).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Creates, starts and resumes the activity the intent names. */
    public static Activity start(Intent intent) {
        try {
            // setup takes the activity through create, start, post-create, resume and visible.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The view of the main pager's page n (FragmentPagerAdapter tags its fragments so). */
    public static View page(MainActivity main, int n) {
        return main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_viewpager + ":" + n).getView();
    }

    /** Turns the main pager to page n at once and returns the page's view. */
    public static View tab(MainActivity main, int n) {
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(n, false);
        // Lets the pager's page change finish before the page is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return page(main, n);
    }

    /** True once the view shows a served picture, not the loading drawable (told apart by width). */
    public static boolean pictureLoaded(ImageView view, int loading) {
        Drawable d = view.getDrawable();
        // The loading drawable must be a bitmap. A served picture exactly as wide as it still
        // reads as not loaded.
        int width = ((BitmapDrawable) view.getResources().getDrawable(loading)).getBitmap().getWidth();
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() != width;
    }

    /** Volley's live network threads. */
    public static int dispatchers() {
        int n = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // NetworkDispatcher is a Thread subclass, so this counts the live dispatchers of every
            // queue together.
            n += thread instanceof NetworkDispatcher ? 1 : 0;
        }
        return n;
    }
}
