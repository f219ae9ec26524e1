package com.talvitra.qiao.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.talvitra.qiao.client.login.LoginActivity;
import com.talvitra.qiao.client.login.RegisterActivity;
import com.talvitra.qiao.client.utils.UserUtil;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/** What the tests share: the stand-in server and a way to let the app's requests settle. */
public abstract class Host {

	protected static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = StubServer.start();
	}

	/** Signs in through the app's LoginActivity; seeded accounts are in stubs/server/stubserver/seed.json. */
	public static void logIn(String email, String password) {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.etEmail, email);
		type(a, R.id.etPassword, password);
		a.findViewById(R.id.btnLogin).performClick();
		settle(() -> email.equals(UserUtil.getUser(a).geteMail()));
	}

	/** Registers a new account through the app's RegisterActivity, which signs it in; returns its email. */
	public static String newUser(String nickname) {
		String email = "u" + System.nanoTime() + "@test.example";
		Activity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.etEmail, email);
		type(a, R.id.etNiceName, nickname);
		type(a, R.id.etPassword, "secret12");
		type(a, R.id.etAffirmPassword, "secret12");
		a.findViewById(R.id.btnRegister).performClick();
		settle(() -> email.equals(UserUtil.getUser(a).geteMail()));
		return email;
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Runs the action with the server down (the JVM's HTTP server has no handler), lets it settle, brings it back. */
	public static void serverDown(Runnable action) {
		System.getProperties().remove("stubserver.handler");
		try {
			action.run();
			settle();
		} finally {
			StubServer.start();
		}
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
					&& (t.getName().equals("HttpUtils") || t.getName().equals("BitmapUtils"))) {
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
