package com.talvitra.qiao.client;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;

import stubserver.StubServer;

/** What the tests share: the stand-in server and a way to let the app's requests settle. */
public abstract class Host {

	protected static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = StubServer.start();
	}

	/** Runs the main looper until the condition holds (requests answer on worker threads). */
	public static void settle(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			pause();
		}
	}

	/** Runs the main looper until no request or image load is under way. */
	public static void settle() {
		int[] quiet = {0};
		settle(() -> (busy() ? quiet[0] = 0 : ++quiet[0]) >= 5);
	}

	private static boolean busy() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getState() == Thread.State.RUNNABLE
					&& (t.getName().equals("HttpUtils_2") || t.getName().equals("BitmapUtils"))) {
				return true;
			}
		}
		return !shadowOf(Looper.getMainLooper()).isIdle();
	}

	private static void pause() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
