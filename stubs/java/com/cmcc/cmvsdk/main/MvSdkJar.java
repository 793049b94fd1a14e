package com.cmcc.cmvsdk.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the CMCC video SDK (the jar can't be had). Each call returns at once with 0 (sent)
 * or 2 (login needed: no login was made on this device yet), and its request goes over HTTP to the
 * CMCC platform (played by the stub server) on one worker thread, in call order. The answer comes
 * back as a message to the caller's Handler: the SDK's code as what, its data (a user id, a JSON
 * text, a play URL) as obj; a failed request gives the call's failure code. The device's session,
 * its device id and the user id of the last login, is kept in the app's preferences.
 */
public class MvSdkJar {

    static final String PLATFORM = "http://cmvsdk.platform.example/cmvsdk/";

    private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "cmvsdk");
            thread.setDaemon(true);
            return thread;
        }
    });

    /** 0: the SDK is ready (each call takes its own context). */
    public static int init(Context context, int mode, Object config) {
        return 0;
    }

    /** 11 with the user id of the phone account logged in on this device, 15 while there is none, 12. */
    public static int doLogin(Context context, String key, Handler handler) {
        SharedPreferences session = session(context);
        if (!session.contains("userId")) {
            // A login is made: later calls go out and reach the platform after it.
            session.edit().putString("userId", "").commit();
        }
        return send(session, "doLogin", 12, handler, "key", key);
    }

    /** 61 with {"contentCount":n,"resultList":[...]} for the node's page (1-based, 9 a page), 62. */
    public static int getContentList(Context context, String nodeId, int page, String key, Handler handler) {
        return send(session(context), "getContentList", 62, handler, "nodeId", nodeId, "page", String.valueOf(page), "key", key);
    }

    /** 81 with {"programs":[{startTime,endTime,contId}]} around the current time, 82. */
    public static int getLivingList(Context context, String nodeId, String channelId, String appId, int type, String key,
            Handler handler) {
        SharedPreferences session = session(context);
        if (!session.contains("userId")) {
            return 2;
        }
        return send(session, "getLivingList", 82, handler, "nodeId", nodeId, "channelId", channelId, "appId", appId,
                "type", String.valueOf(type), "key", key);
    }

    /** 22 with the play URL of the programme, 21 when the user may not play it. */
    public static int doAuth(Context context, String nodeId, String productId, String contId, String key, Handler handler) {
        SharedPreferences session = session(context);
        if (!session.contains("userId")) {
            return 2;
        }
        return send(session, "doAuth", 21, handler, "nodeId", nodeId, "productId", productId, "contId", contId, "key", key);
    }

    /** 120 when the phone account logs in on this device, 121. */
    public static int phoneNumberLogin(Context context, String mobile, String pwd, int type, String key, Handler handler) {
        return send(session(context), "phoneNumberLogin", 121, handler, "mobile", mobile, "pwd", pwd,
                "type", String.valueOf(type), "key", key);
    }

    /** 110 when the phone account is registered with the SMS code sent to it, 111. */
    public static int phoneNumberRegister(Context context, String mobile, String pwd, String smsCode, int type, String key,
            Handler handler) {
        return send(session(context), "phoneNumberRegister", 111, handler, "mobile", mobile, "pwd", pwd, "smsCode", smsCode,
                "type", String.valueOf(type), "key", key);
    }

    /** 100 when an SMS code for registering is sent to the mobile number, 101. */
    public static int getCheckNumber(Context context, String mobile, int type, String key, Handler handler) {
        return send(session(context), "getCheckNumber", 101, handler, "mobile", mobile, "type", String.valueOf(type), "key", key);
    }

    private static SharedPreferences session(Context context) {
        SharedPreferences session = context.getApplicationContext().getSharedPreferences("cmvsdk", Context.MODE_PRIVATE);
        if (!session.contains("deviceId")) {
            session.edit().putString("deviceId", UUID.randomUUID().toString()).commit();
        }
        return session;
    }

    private static int send(final SharedPreferences session, final String call, final int failure, final Handler handler,
            final String... params) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                int what = failure;
                Object obj = null;
                try {
                    StringBuilder form = new StringBuilder();
                    form.append("deviceId=").append(URLEncoder.encode(session.getString("deviceId", ""), "UTF-8"));
                    form.append("&userId=").append(URLEncoder.encode(session.getString("userId", ""), "UTF-8"));
                    for (int i = 0; i < params.length; i += 2) {
                        form.append('&').append(params[i]).append('=')
                                .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(PLATFORM + call).openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(form.toString().getBytes("UTF-8"));
                    out.close();
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        JSONObject answer = new JSONObject(read(connection.getInputStream()));
                        what = answer.getInt("code");
                        obj = answer.isNull("data") ? null : answer.get("data").toString();
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    what = failure;
                    obj = null;
                }
                if (call.equals("doLogin")) {
                    session.edit().putString("userId", what == 11 ? (String) obj : "").commit();
                }
                handler.obtainMessage(what, obj).sendToTarget();
            }
        });
        return 0;
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            text.write(buffer, 0, n);
        }
        in.close();
        return text.toString("UTF-8");
    }
}
