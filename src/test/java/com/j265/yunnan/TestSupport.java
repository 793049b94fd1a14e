package com.j265.yunnan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Starts the stub server once and points the JVM's proxy and trust-store settings at it; sets the
 * network; waits on the main looper.
 */
public class TestSupport {

    private static StubServer server;

    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            server = new StubServer(new File("."));
            String port = String.valueOf(server.start());
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", port);
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", port);
            System.setProperty("javax.net.ssl.trustStore", "target/stub-trust.p12");
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        return server;
    }

    /** Sets the active network: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE, or -1 for none. */
    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Idles the main looper until the check holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
