/*
 * Sends refresh broadcasts under three action names, each with or without a message text. A
 * receiver must register for the exact action string, and it reads the "nomi" or "myposi" extra
 * plus an optional "msg".
 */
package com.quametec.tools;

import android.content.Context;
import android.content.Intent;

public class SendBroadcast {

	public static void sendBroadNomi(Context context, String msg) {
		// Both the nominate and apply broadcasts put "refresh" under "nomi", so receivers can tell
		// them apart only by action.
		Intent mIntent = new Intent("refresh_nominate");
		mIntent.putExtra("nomi", "refresh");
		// The overloads without msg leave out this extra, so receivers get null from
		// getStringExtra("msg").
		mIntent.putExtra("msg", msg);
		context.sendBroadcast(mIntent);
	}

	public static void sendBroadApply(Context context, String msg) {
		Intent mIntent = new Intent("refresh_apply");
		mIntent.putExtra("nomi", "refresh");
		mIntent.putExtra("msg", msg);
		context.sendBroadcast(mIntent);
	}

	public static void sendBroadMyPosi(Context context, String msg) {
		Intent mIntent = new Intent("refresh_myposi");
		mIntent.putExtra("myposi", "refresh");
		mIntent.putExtra("msg", msg);
		// No package or component is set, so the intent is implicit and reaches every receiver
		// registered for this action.
		context.sendBroadcast(mIntent);
	}

	public static void sendBroadNomi(Context context) {
		Intent mIntent = new Intent("refresh_nominate");
		mIntent.putExtra("nomi", "refresh");
		context.sendBroadcast(mIntent);
	}

	public static void sendBroadApply(Context context) {
		Intent mIntent = new Intent("refresh_apply");
		mIntent.putExtra("nomi", "refresh");
		context.sendBroadcast(mIntent);
	}

	public static void sendBroadMyPosi(Context context) {
		Intent mIntent = new Intent("refresh_myposi");
		mIntent.putExtra("myposi", "refresh");
		context.sendBroadcast(mIntent);
	}
}
