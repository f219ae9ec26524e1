/*
 * Launches one app activity under Robolectric, waits until its requests settle, then renders the
 * window and records its visible text. start resolves the class and builds the intent with an
 * optional extra. It then runs setup and calls the inherited settle. Next it measures and lays out
 * the decor view before drawing it, and writes both files. texts walks the view tree recursively.
 */
package com.talvitra.qiao.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvitra.qiao.client.utils.IntentUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app in its host against the stand-in server. It launches
 * MainActivity, or the activity named by -Dstart.activity (e.g. mine.AboutActivity; with -Dstart.extra as its "mapkey"
 * extra), lets the requests settle, then writes target/start.png and target/start.txt (the texts
 * the window shows).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class AppStart extends Host {

	@Test
	public void start() throws Exception {
		String name = System.getProperty("start.activity", "MainActivity");
		// "mine.AboutActivity" becomes com.talvitra.qiao.client.mine.AboutActivity; names starting
		// with "com." are used as given.
		Class<?> type = Class.forName(name.startsWith("com.") ? name : "com.talvitra.qiao.client." + name);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		String extra = System.getProperty("start.extra");
		if (extra != null) {
			intent.putExtra(IntentUtil.MAPKEY, extra);
		}
		// asSubclass throws for a class that is not an Activity. setup takes the activity through
		// create, start and resume.
		Activity activity = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
		settle();
		View root = activity.getWindow().getDecorView();
		// The exact 480 by 800 specs match the configured w480dp-h800dp at mdpi, where one dp is
		// one pixel.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The path is relative to the working directory, and mkdirs does nothing if target already
		// exists.
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		try (PrintWriter out = new PrintWriter("target/start.txt", "UTF-8")) {
			texts(root, out);
		}
		System.out.println("Started " + type.getName() + ": target/start.png, target/start.txt");
	}

	private static void texts(View v, PrintWriter out) {
		// A hidden view's whole subtree is skipped. Every TextView, including buttons and edit
		// fields, prints its non-empty text, depth first and one per line.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
