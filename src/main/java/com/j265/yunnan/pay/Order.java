/*
 * Runs portal requests on a background task and hands each CNResponse to the given callback. The
 * four public async methods differ only in the URL and a second address, which opens the session
 * when none exists and is then sent as the Referer. All requests share one cookie map through open
 * and connect: connect sends the stored cookies and saves any Set-Cookie in the reply. Later
 * calls, including image loads made through load, therefore stay in one session held by a static
 * single instance.
 */
package com.j265.yunnan.pay;

import android.content.Context;
import android.util.Log;

import com.j265.yunnan.download.task.AsyncFutureTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 和视频门户（WAP）的请求：登录页、登录、短信验证码、注册。门户的几个主机共用一个会话，
 * 所以cookie不分主机保存在这一个实例里。结果在主线程回调。
 */
public class Order {

	public interface LTMOrderHandle {
		void HandleRet(CNResponse cnResponse);
	}

	private static final String TAG = Order.class.getSimpleName();
	private static Order instance;

	private Context mContext;
	/**
	 * Maps cookie name to value across all hosts, and is locked on the map itself because requests
	 * run at the same time on background tasks.
	 */
	private final Map<String, String> cookies = new LinkedHashMap<String, String>();

	/**
	 * 在Activity的字段初始化里调用，那时还没有attach，所以只保存context
	 */
	public static synchronized Order GetInstance(Context context) {
		// Created once under the class lock; later calls keep the cookies and only swap the stored
		// context.
		if (instance == null) {
			instance = new Order();
		}
		instance.mContext = context;
		return instance;
	}

	/** 打开门户页面，取得会话 */
	public void asyncGetBook(String url, LTMOrderHandle handle) {
		async(url, null, handle);
	}

	public void asyncLogin(String url, String sessionIdUrl, LTMOrderHandle handle) {
		async(url, sessionIdUrl, handle);
	}

	public void asyncSmsCode(String url, String sessionIdUrl, LTMOrderHandle handle) {
		async(url, sessionIdUrl, handle);
	}

	public void asyncRegist(String url, String referer, LTMOrderHandle handle) {
		async(url, referer, handle);
	}

	private void async(final String url, final String sessionIdUrl, final LTMOrderHandle handle) {
		new AsyncFutureTask<Object, Object, CNResponse>() {

			@Override
			protected CNResponse doInBackground(Object... params) {
				// Stays -1 if the connection fails before a status is read. A status of 400 or
				// more makes getInputStream throw, which gives for example CNResponse(404, null).
				int code = -1;
				try {
					HttpURLConnection conn = open(url, sessionIdUrl);
					code = conn.getResponseCode();
					return new CNResponse(code, new String(read(conn), "UTF-8"));
				} catch (IOException e) {
					Log.e(TAG, "request failed: " + e);
					return new CNResponse(code, null);
				}
			}

			@Override
			protected void onPostExecute(CNResponse result) {
				handle.HandleRet(result);
			}
		}.execute();
	}

	/**
	 * 带着会话的cookie读取url；还没有会话时先打开sessionIdUrl（门户在那里发会话）
	 */
	byte[] load(String url, String sessionIdUrl) throws IOException {
		return read(open(url, sessionIdUrl));
	}

	private HttpURLConnection open(String url, String sessionIdUrl) throws IOException {
		boolean noSession;
		synchronized (cookies) {
			noSession = cookies.isEmpty();
		}
		if (noSession && sessionIdUrl != null) {
			// Read fully and discarded: the only purpose is the Set-Cookie that connect stores
			// before the real request is sent.
			read(connect(sessionIdUrl, null));
		}
		return connect(url, sessionIdUrl);
	}

	private HttpURLConnection connect(String url, String referer) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		if (referer != null) {
			// Headers must be set before getHeaderFields below, because that call sends the
			// request.
			conn.setRequestProperty("Referer", referer);
		}
		synchronized (cookies) {
			StringBuilder cookie = new StringBuilder();
			for (Map.Entry<String, String> entry : cookies.entrySet()) {
				if (cookie.length() > 0) {
					cookie.append("; ");
				}
				cookie.append(entry.getKey()).append('=').append(entry.getValue());
			}
			if (cookie.length() > 0) {
				conn.setRequestProperty("Cookie", cookie.toString());
			}
		}
		List<String> setCookies = conn.getHeaderFields().get("Set-Cookie");
		if (setCookies != null) {
			synchronized (cookies) {
				for (String setCookie : setCookies) {
					// Keeps only the name=value part before the first ';', dropping attributes
					// such as Path; for example "SID=ab; Path=/" stores SID as ab. eq > 0 skips
					// pieces with no '=' or with an empty name, and a repeated name overwrites the
					// earlier value.
					String pair = setCookie.split(";")[0];
					int eq = pair.indexOf('=');
					if (eq > 0) {
						cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
					}
				}
			}
		}
		return conn;
	}

	private static byte[] read(HttpURLConnection conn) throws IOException {
		// Buffers the whole body in memory in 4096-byte reads; the finally block closes the stream
		// and disconnects even when reading fails.
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
			conn.disconnect();
		}
	}
}
