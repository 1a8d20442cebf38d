/*
 * Stand-in for the Baidu push SDK (no registry serves it). No push service is rebuilt: startWork
 * only remembers the API key it was given.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
	private static String apiKey;
	private static int loginType;

	public static void startWork(Context context, int loginType, String apiKey) {
		PushManager.loginType = loginType;
		PushManager.apiKey = apiKey;
	}

	public static String getApiKey() {
		return apiKey;
	}
}
