package com.quametec.tools;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Sends a notification to one device through the push service's REST interface: POST
 * push/single_device with channel_id, msg_type 1 (a notification) and msg, a JSON object with the
 * title and the description. The service's root is the saved setting "PUSH_ROOT", by default the
 * push service's own REST root.
 */
public class BaiduPushUtil {

	private Context context;

	public BaiduPushUtil(Context context) {
		this.context = context;
	}

	public void push_msgToAll(String channelId, String title, String description) {
		String root = Pref.getString(context, "PUSH_ROOT", "http://api.tuisong.baidu.com/rest/3.0/");
		JSONObject msg = new JSONObject();
		msg.put("title", title);
		msg.put("description", description);
		RequestParams params = new RequestParams();
		params.put("channel_id", channelId);
		params.put("msg_type", "1");
		params.put("msg", msg.toJSONString());
		new AsyncHttpClient().post(root + "push/single_device", params,
				new AsyncHttpResponseHandler());
	}
}
