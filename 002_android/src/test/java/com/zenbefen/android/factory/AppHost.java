package com.zenbefen.android.factory;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenbefen.android.factory.util.DataRequestUtil;

import stubs.server.AppServer;

/** For tests and the launcher: the app's stand-in server, and waiting for its answers. */
public class AppHost {

	public static AppServer startServer() throws Exception {
		return AppServer.start();
	}

	/** Runs the main looper until every request sent has been answered (at most 20 s). */
	public static void settle() throws InterruptedException {
		// Deadline of 20 s from now.
		long end = System.currentTimeMillis() + 20000;
		do {
			// Runs queued main-looper tasks, where answers to requests are delivered.
			shadowOf(Looper.getMainLooper()).idle();
			if (DataRequestUtil.inFlight() == 0) {
				return;
			}
			// A short pause lets requests still running on other threads complete.
			Thread.sleep(5);
		} while (System.currentTimeMillis() < end);
		// Reports how many requests were still outstanding.
		throw new AssertionError(DataRequestUtil.inFlight() + " requests unanswered");
	}
}
