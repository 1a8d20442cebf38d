/*
 * Stand-in for the Baidu map SDK (no registry serves it). There is no map engine to start:
 * init only remembers the key and listener and reports success.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final Context context;
	private String key;
	private MKGeneralListener listener;

	public BMapManager(Context context) {
		this.context = context;
	}

	public boolean init(String key, MKGeneralListener listener) {
		this.key = key;
		this.listener = listener;
		return true;
	}

	public String getKey() {
		return key;
	}

	public void destroy() {
		key = null;
		listener = null;
	}
}
