/*
 * Wraps each backend endpoint in a static method that builds its URL and passes it, with the Gson
 * target type, to one shared request routine. That routine lazily creates a single Volley queue,
 * sends a GET string request, parses the body with a shared Gson instance and calls the listener
 * once. The listener gets the parsed object, or null if the network request fails or the JSON
 * cannot be parsed. Callers must therefore treat null as a failed request.
 */
package com.j265.yunnan.util;

import android.content.Context;
import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.j265.yunnan.model.CampaignPage;
import com.j265.yunnan.model.ChannelItem;
import com.j265.yunnan.model.Detailed;
import com.j265.yunnan.model.MainPage;
import com.j265.yunnan.model.MainPage2;
import com.j265.yunnan.model.TimeServer;
import com.j265.yunnan.model.wangda.TVListPage;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 接口请求：Volley 异步请求，结果用 Gson 解析后在主线程交给监听器，失败时交 null
 */
public class HttpRequest {

	private static final String HOST = "http://203.0.113.10:8088/mobile-movie/client/";
	private static final String CHANNEL_URL = "http://ad.server.example:8081/mobile-movie/client/channel/list.action";

	/**
	 * Created on the first request from the application context, so the queue does not keep an
	 * activity alive, and shared by every later call.
	 */
	private static RequestQueue queue;
	private static Gson gson = new Gson();

	/** 首页推荐 */
	public static void getHomeRequest(Context context, RequestItemListener<MainPage> listener) {
		request(context, HOST + "index.action", MainPage.class, listener);
	}

	/** 首页国内 */
	public static void getHomeRequestGuoNei(Context context, RequestItemListener<MainPage2> listener) {
		request(context, HOST + "index.action?type=guonei", MainPage2.class, listener);
	}

	/** 首页国际 */
	public static void getHomeRequestGuoJi(Context context, RequestItemListener<MainPage2> listener) {
		request(context, HOST + "index.action?type=guoji", MainPage2.class, listener);
	}

	/** 首页要闻 */
	public static void getHomeRequestYaoWen(Context context, RequestItemListener<MainPage2> listener) {
		request(context, HOST + "index.action?type=yaowen", MainPage2.class, listener);
	}

	/** 频道列表 */
	public static void getChannel(Context context, final RequestListListener<ChannelItem> listener) {
		// The TypeToken keeps the generic List<ChannelItem> type that a plain class literal would
		// lose, so Gson builds ChannelItem elements rather than untyped maps.
		Type type = new TypeToken<List<ChannelItem>>() {
		}.getType();
		// Adapts the list callback to the single-item routine; a failed request still reaches the
		// list listener as null.
		request(context, CHANNEL_URL, type, new RequestItemListener<List<ChannelItem>>() {
			@Override
			public void deliverResponse(List<ChannelItem> response) {
				listener.deliverResponse(response);
			}
		});
	}

	/** 活动列表 */
	public static void getCampaign(Context context, RequestItemListener<CampaignPage> listener) {
		request(context, HOST + "activities.action", CampaignPage.class, listener);
	}

	/** 直播列表的一页，url 为第一页或上一页给出的下一页地址 */
	public static void getLiveRequest(Context context, String url, RequestItemListener<TVListPage> listener) {
		// The url is used exactly as given, with no host prefix or encoding.
		request(context, url, TVListPage.class, listener);
	}

	/** 影片详情；contId 也可以是影片的 m3u8 地址 */
	public static void getDetail(Context context, String contId, String nodeId, RequestItemListener<Detailed> listener) {
		// Both ids are URL-encoded because contId may be a full m3u8 address, whose ':', '/' and
		// '?' would otherwise break the query string.
		request(context, HOST + "detail.action?contId=" + Uri.encode(contId) + "&nodeId=" + Uri.encode(nodeId),
				Detailed.class, listener);
	}

	/** 服务器时间 */
	public static void getTimeService(Context context, RequestItemListener<TimeServer> listener) {
		request(context, HOST + "time.action", TimeServer.class, listener);
	}

	private static <T> void request(Context context, String url, final Type type,
			final RequestItemListener<T> listener) {
		if (queue == null) {
			queue = Volley.newRequestQueue(context.getApplicationContext());
		}
		queue.add(new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				T result = null;
				try {
					// Gson returns null for an empty body, and that null reaches the listener the
					// same way as a failure.
					result = gson.fromJson(response, type);
				} catch (JsonParseException e) {
					// On a parse error result stays null, so the listener cannot tell bad JSON
					// from a network failure.
					e.printStackTrace();
				}
				listener.deliverResponse(result);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.deliverResponse(null);
			}
		}));
	}
}
