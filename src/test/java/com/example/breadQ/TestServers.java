package com.example.breadQ;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quametec.tools.Pref;

import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** Starts the replacements once on loopback and saves their addresses where the app reads them. */
public class TestServers {
	private static Backend backend;

	public static synchronized Backend backend() throws Exception {
		if (backend == null) {
			backend = new Backend(0).start();
		}
		Pref.putString(RuntimeEnvironment.getApplication(), Pref.ROOT, backend.root());
		return backend;
	}

	public interface Check {
		boolean done();
	}

	/** Lets the main looper and the background work run until the check holds (10 s at most). */
	public static void waitFor(Check check) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!check.done()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
			Thread.sleep(5);
		}
	}
}
