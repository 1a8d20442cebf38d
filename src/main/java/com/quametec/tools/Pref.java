/*
 * Reads and writes ints and strings in one private SharedPreferences file. It also holds constants
 * used across the app: preference keys, status codes, image URLs, a chat server address, a
 * broadcast action and display text. Each put commits before returning, so a get right after it
 * sees the new value.
 */
package com.quametec.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class Pref {

	/**
	 * Every get and put method opens this one file, so all keys share a single namespace. Renaming
	 * it would orphan values already saved.
	 */
	private static final String PREF_NAME = "quametec.welroza";

	public static void putInt(Context context, String key, int value) {
		SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		// commit writes to storage synchronously on the calling thread and blocks until the write
		// is done.
		editor.commit();
	}

	public static int getInt(Context context, String key, int defaultV) {
		SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Returns defaultV when the key is absent. If the key holds a value of another type,
		// getInt throws ClassCastException.
		return preferences.getInt(key, defaultV);
	}

	public static void putString(Context context, String key, String value) {
		SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static String getString(Context context, String key, String defaultV) {
		SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Returns defaultV, which may be null, when the key is absent.
		return preferences.getString(key, defaultV);
	}

	public static final String COMP = "COMP";
	public static final String USERID = "USERID";
	public static final String PWD = "PWD";
	public static final String ROOT = "ROOT";
	/**
	 * SUCCESS and LEFT are both "1", and FAIL and RIGHT are both "0", so a value means something
	 * only next to the field it is compared with.
	 */
	public static final String SUCCESS = "1";
	public static final String FAIL = "0";
	public static final String RIGHT = "0";
	public static final String LEFT = "1";
	public static final String CITY_JSON = "CITY_JSON";
	public static final String STFID = "STFID";
	public static final String NAN = "http://photo.service.example/photo/man.png";
	public static final String NV = "http://photo.service.example/photo/woman.png";
	/**
	 * The stored key text differs from the field name. Saved data lives under this exact text, so
	 * changing it would lose access to existing values.
	 */
	public static final String USERNAME = "USERNAM";
	public static final String SUFFIMG = "http://api.service.example/photo/";
	public static final String IMG = "http://api.service.example/photo/man.png";
	public static final String SUFFIX = ".jpg";
	public static final String HRM_FAIL = "未获取后台系统数据";
	public static final String APP_FAIL = "未获取APP数据";
	public static final String MALE = "男";
	public static final String FEMALE = "女";
	public static final String CITYLOC = "上海";
	public static final String FINDWORK_STEP = "findwork_step";
	public static final String HRMEMPID = "HRMEMPID";
	public static final String BINDCOMP = "BINDCOMP";
	public static final String BINDNAME = "BINDNAME";
	public static final String HRMCOMP = "HRMCOMP";
	public static final String HRMCOMPNAME = "HRMCOMPNAME";
	public static final String HRMCHECK = "HRMCHECK";
	/**
	 * The three review states are the distinct strings "0", "1" and "2".
	 */
	public static final String CHECK = "1"; // HRM审核中
	public static final String DISCHECK = "2"; // HRM审核失败
	public static final String UNCHECK = "0"; // HRM未审核
	public static final String STFIDIMG = "STFIDIMG";
	public static final String ACTION = "com.hrocloud.mianbaoQ";
	public static final String MSGKEY = "message";
	public static final String COLLECTION = "collection";
	/**
	 * SERVER_PORT below is paired with this host.
	 */
	public static final String SERVER_IP = "chat.service.example";
	public static final int SERVER_PORT = 8999;// 服务器端口
	public static final String CHANNELID = "channelId";// 消息通道ID
	public static final String TUSEID = "userId";
	/**
	 * "-1" differs from every other status string here, so it cannot be mistaken for SUCCESS, FAIL
	 * or a review state.
	 */
	public static final String WORKFAIL = "-1";

}
