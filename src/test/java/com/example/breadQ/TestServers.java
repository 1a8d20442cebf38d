package com.example.breadQ;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quametec.tools.Pref;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSONObject;

import backend.Backend;
import backend.ChatServer;

/** Starts the replacements once on loopback and saves their addresses where the app reads them. */
public class TestServers {
	private static Backend backend;
	private static ChatServer chat;

	public static synchronized Backend backend() throws Exception {
		if (backend == null) {
			backend = new Backend(0).start();
		}
		Pref.putString(RuntimeEnvironment.getApplication(), Pref.ROOT, backend.root());
		// the backend replacement also stands in for the push service (push/single_device)
		Pref.putString(RuntimeEnvironment.getApplication(), "PUSH_ROOT", backend.root());
		return backend;
	}

	/** Starts the chat replacement once and saves its address as the chat host the app reads. */
	public static synchronized ChatServer chat() throws Exception {
		if (chat == null) {
			chat = new ChatServer(0).start();
		}
		Pref.putString(RuntimeEnvironment.getApplication(), "SERVER_IP", "127.0.0.1");
		Pref.putInt(RuntimeEnvironment.getApplication(), "SERVER_PORT", chat.port());
		return chat;
	}

	/** Saves a seeded user's login as Login does (the backend's root included). */
	public static Backend login(String stfid) throws Exception {
		Backend b = backend();
		JSONObject u = b.find("users", "stfid", stfid);
		String[][] keys = { { Pref.COMP, "compCode" }, { Pref.USERNAME, "loginName" }, { Pref.USERID, "userName" },
				{ Pref.PWD, "password" }, { Pref.STFID, "stfid" }, { Pref.STFIDIMG, "userImg" },
				{ Pref.HRMEMPID, "hrmEmpid" }, { Pref.HRMCOMP, "hrmComp" }, { Pref.HRMCOMPNAME, "hrmCompName" },
				{ Pref.HRMCHECK, "hrmCheck" } };
		for (String[] k : keys)
			Pref.putString(RuntimeEnvironment.getApplication(), k[0], u.getString(k[1]));
		return b;
	}

	public interface Check {
		boolean done();
	}

	/**
	 * Lets the main looper and the background work run until the check holds (30 s at most). The
	 * looper runs what arrived at once, as a device's would, and its clock moves on with the wall
	 * clock, so delayed work runs too.
	 */
	public static void waitFor(Check check) throws InterruptedException {
		long start = System.currentTimeMillis(), moved = 0;
		while (!check.done()) {
			long elapsed = System.currentTimeMillis() - start;
			if (elapsed > 30000)
				throw new AssertionError("timed out waiting");
			if (elapsed - moved >= 10) {
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(elapsed - moved));
				moved = elapsed;
			} else {
				shadowOf(Looper.getMainLooper()).idle();
			}
			Thread.yield();
		}
	}
}
