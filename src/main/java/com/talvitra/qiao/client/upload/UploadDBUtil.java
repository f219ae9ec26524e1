/*
 * Stores the upload queue in one SQLite table through a single helper for the whole process.
 * getRecords rebuilds a user's FileBeans in insertion order. save updates the row with the same
 * uploadId or inserts one when none matches, and delete removes the row by uploadId. Each method
 * is synchronized on the single instance, so UploadManager's worker and UI code cannot interleave
 * their writes.
 */
package com.talvitra.qiao.client.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talvitra.qiao.client.sign.FileBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户的上传队列（SQLite），以 uploadId 为键
 */
public class UploadDBUtil extends SQLiteOpenHelper {

	private static UploadDBUtil mInstance;

	private UploadDBUtil(Context context) {
		super(context, "upload.db", null, 1);
	}

	public static synchronized UploadDBUtil getIntance(Context context) {
		if (mInstance == null) {
			// Only the application context is kept, so the singleton does not keep an Activity
			// alive.
			mInstance = new UploadDBUtil(context.getApplicationContext());
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Booleans are stored as 0/1 integers. Because uploadid is the primary key, a second row
		// with the same id is rejected.
		db.execSQL("CREATE TABLE upload (uploadid TEXT PRIMARY KEY, userid TEXT, name TEXT, path TEXT, size INTEGER,"
				+ " progress INTEGER, startok INTEGER, uploading INTEGER, complete INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 按加入队列的顺序；返回的列表可增删
	 */
	public synchronized List<FileBean> getRecords(String userId) {
		List<FileBean> list = new ArrayList<FileBean>();
		// Concatenating with "" turns a null userId into the text null, so the query always binds
		// a string.
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT uploadid, name, path, size, progress, startok, uploading, complete FROM upload WHERE userid = ? ORDER BY rowid",
				new String[] { "" + userId });
		while (c.moveToNext()) {
			FileBean b = new FileBean();
			b.setUserId(userId);
			b.setUploadId(c.getString(0));
			b.setName(c.getString(1));
			b.setPath(c.getString(2));
			b.setSize(c.getLong(3));
			b.setProgress(c.getInt(4));
			b.setStartOK(c.getInt(5) == 1);
			b.setUploading(c.getInt(6) == 1);
			b.setComplete(c.getInt(7) == 1);
			list.add(b);
		}
		c.close();
		return list;
	}

	/**
	 * 已有则更新（保持队列中的位置），否则加入
	 */
	public synchronized void save(FileBean b) {
		ContentValues v = new ContentValues();
		v.put("userid", b.getUserId());
		v.put("name", b.getName());
		v.put("path", b.getPath());
		v.put("size", b.getSize());
		v.put("progress", b.getProgress());
		v.put("startok", b.isStartOK() ? 1 : 0);
		v.put("uploading", b.isUploading() ? 1 : 0);
		v.put("complete", b.isComplete() ? 1 : 0);
		SQLiteDatabase db = getWritableDatabase();
		// update returns the number of rows it changed. A result of 0 means the id is new, so the
		// values are inserted with uploadid added and the row lands at the end of the rowid order.
		if (db.update("upload", v, "uploadid = ?", new String[] { b.getUploadId() }) == 0) {
			v.put("uploadid", b.getUploadId());
			db.insert("upload", null, v);
		}
	}

	public synchronized void delete(FileBean b) {
		getWritableDatabase().delete("upload", "uploadid = ?", new String[] { b.getUploadId() });
	}
}
