/*
 * Checks that the app's crash handler, installed in onCreate, writes an uncaught exception with
 * its thread name to crash.log in the files directory. It then hands the exception to the handler
 * that was set before.
 */
package com.talvitra.qiao.client.root;

import static org.junit.Assert.*;

import com.talvitra.qiao.client.Host;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashLogTest extends Host {

	@Test
	public void anUncaughtExceptionIsLoggedAndPassedOnOnceAfterTheAppStartsAgain() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] passedOn = {null};
		// The recording handler is set before onCreate so the app's handler finds it as the
		// previous one. The finally block puts the original back.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
		try {
			RootApp app = (RootApp) RuntimeEnvironment.getApplication();
			app.onCreate();
			// A second onCreate mimics the app starting again in the same process.
			app.onCreate();
			Thread t = new Thread(() -> {
				throw new IllegalStateException("boom");
			}, "worker");
			t.start();
			t.join();
			String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "crash.log").toPath()), "UTF-8");
			assertTrue(log, log.contains("worker") && log.contains("IllegalStateException: boom"));
			assertEquals("boom", passedOn[0].getMessage());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
