// Stand-in for xUtils 2's BitmapUtils, written from the app's calls: display() shows the configured
// loading image, loads the image over HTTP on a worker thread through a disk cache in the app's
// cache dir, then sets it on the main thread (the failed image on any error), unless the view was
// given another uri meanwhile (recycled list rows).
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
	private static final ExecutorService WORKERS = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "BitmapUtils");
		t.setDaemon(true);
		return t;
	});
	// view -> the uri it should show; touched on the main thread only
	private final Map<ImageView, String> wanted = new WeakHashMap<>();
	private final File cacheDir;
	private boolean diskCacheEnabled;
	private int loadingImage;
	private int failedImage;

	public BitmapUtils(Context ctx, String diskCachePath) {
		cacheDir = new File(ctx.getCacheDir(), "xutils_bitmap");
	}

	public void configDiskCacheEnabled(boolean enabled) {
		diskCacheEnabled = enabled;
	}

	public void configDefaultLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void configDefaultLoadFailedImage(int resId) {
		failedImage = resId;
	}

	public void display(final ImageView view, final String uri) {
		final int failed = failedImage;
		wanted.put(view, uri);
		view.setImageResource(loadingImage);
		WORKERS.execute(() -> {
			Bitmap bm = load(uri);
			new Handler(Looper.getMainLooper()).post(() -> {
				if (!uri.equals(wanted.get(view))) return;
				wanted.remove(view);
				if (bm != null) {
					view.setImageBitmap(bm);
				} else {
					view.setImageResource(failed);
				}
			});
		});
	}

	private Bitmap load(String uri) {
		try {
			byte[] b;
			File f = new File(cacheDir, md5(uri));
			if (!diskCacheEnabled) {
				try (InputStream in = new URL(uri).openStream()) {
					b = in.readAllBytes();
				}
			} else {
				if (!f.exists()) {
					cacheDir.mkdirs();
					try (InputStream in = new URL(uri).openStream()) {
						File tmp = File.createTempFile(f.getName(), ".tmp", cacheDir);
						Files.copy(in, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
						tmp.renameTo(f);
					}
				}
				b = Files.readAllBytes(f.toPath());
			}
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} catch (IOException e) {
			return null;
		}
	}

	private static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
