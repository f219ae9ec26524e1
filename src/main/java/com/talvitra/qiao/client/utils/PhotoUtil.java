/*
 * Starts the system picker, camera and crop activities for an avatar, and saves bitmaps as JPEGs.
 * Results come back to the given activity's onActivityResult. Photos and saved bitmaps share one
 * directory on external storage, created on demand.
 */
package com.talvitra.qiao.client.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像：相册、拍照（返回请求码 120）和裁剪（121）
 */
public class PhotoUtil {

	private static File dir() {
		// mkdirs runs on every call and its result is ignored, so an existing directory is fine.
		File dir = new File(Environment.getExternalStorageDirectory(), "qiao/photo");
		dir.mkdirs();
		return dir;
	}

	public static void getPhotoFromGallery(Activity act) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// Shares request code 120 with photoGraph.
		act.startActivityForResult(intent, 120);
	}

	/**
	 * 照片存到 fileName.jpg，返回其 Uri
	 */
	public static Uri photoGraph(Activity act, String fileName) {
		Uri uri = Uri.fromFile(new File(dir(), fileName + ".jpg"));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// The camera writes into the given Uri, so the caller keeps the returned Uri to find the
		// photo afterwards.
		act.startActivityForResult(intent, 120);
		return uri;
	}

	/**
	 * 裁剪为正方形，结果以 Bitmap 放在返回 Intent 的 "data" 中
	 */
	public static void startPhotoZoom(Activity act, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// Lets the crop activity read the source Uri.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		act.startActivityForResult(intent, 121);
	}

	public static File saveBitmap(Bitmap bm, String name) throws IOException {
		File f = new File(dir(), name + ".jpg");
		FileOutputStream out = new FileOutputStream(f);
		try {
			// Quality 90 of 100. A file with the same name is overwritten, and the stream is
			// closed even if compress throws.
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		return f;
	}
}
