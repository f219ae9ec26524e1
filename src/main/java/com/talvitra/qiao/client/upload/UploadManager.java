/*
 * start records a new token for the upload id and queues the job on a single-thread executor, so
 * uploads run one at a time. upload resumes from the bean's progress and checks after each chunk
 * that its token is still the current one. pause, delete or a newer start replaces or drops the
 * token, which stops the older job. When it finishes, the job removes the id, marks the bean
 * complete, deletes its row and broadcasts ok.
 */
package com.talvitra.qiao.client.upload;

import android.content.Context;

import com.talvitra.qiao.client.sign.Constant;
import com.talvitra.qiao.client.sign.FileBean;
import com.talvitra.qiao.client.utils.SendBroadUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台逐个上传文件：每块 64KB POST 到 datas.upload，服务器返回已收到的字节数，下一块从那里开始。
 * 进度（"update"）和完成（"ok"）通过 SendBroadUtil.sendUpdateUi 通知界面，并存入 UploadDBUtil。
 */
public class UploadManager {

	/**
	 * 上传列表页是否打开（由页面设置）
	 */
	public static boolean reflesh = false;

	private static final int CHUNK = 64 * 1024;
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * uploadId -> 当前这次 start 的标记；暂停、删除时移除，任务在当前块完成后停止
	 */
	private static final Map<String, Object> running = new ConcurrentHashMap<String, Object>();

	public static void start(Context context, final FileBean bean) {
		final Context ctx = context.getApplicationContext();
		// Identity comparison against this new object tells the current job apart from earlier
		// jobs for the same id.
		final Object token = new Object();
		running.put(bean.getUploadId(), token);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					upload(ctx, bean, token);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void pause(Context context, FileBean bean) {
		running.remove(bean.getUploadId());
	}

	public static void delete(Context context, FileBean bean) {
		running.remove(bean.getUploadId());
	}

	private static void upload(Context ctx, FileBean bean, Object token) throws Exception {
		String id = bean.getUploadId();
		// A job queued before a pause or a later start finds another token or none, and exits
		// without opening the file.
		if (running.get(id) != token) {
			return;
		}
		long size = bean.getSize();
		long done = bean.getProgress();
		byte[] buf = new byte[CHUNK];
		RandomAccessFile f = new RandomAccessFile(bean.getPath(), "r");
		try {
			do {
				f.seek(done);
				// Reads at most one chunk and never past the size. With size 150000 and done
				// 131072, it reads 18928 bytes.
				int n = f.read(buf, 0, (int) Math.min(CHUNK, size - done));
				// The next offset comes from the server's received count rather than done plus n,
				// so the server decides where the next chunk starts.
				done = post(bean, buf, n, done);
				bean.setProgress((int) done);
				// This check runs after the post, so a pause takes effect once the current chunk
				// is finished.
				if (running.get(id) != token) {
					return;
				}
				// The last chunk skips the save and the update broadcast, because completion is
				// handled after the loop.
				if (done < size) {
					UploadDBUtil.getIntance(ctx).save(bean);
					SendBroadUtil.sendUpdateUi(ctx, bean, "update");
				}
			} while (done < size);
		} finally {
			f.close();
		}
		running.remove(id);
		bean.setUploading(false);
		bean.setComplete(true);
		UploadDBUtil.getIntance(ctx).delete(bean);
		SendBroadUtil.sendUpdateUi(ctx, bean, "ok");
	}

	/**
	 * 发送一块，返回服务器已收到的字节数
	 */
	private static long post(FileBean bean, byte[] buf, int len, long offset) throws Exception {
		String url = Constant.ROOT_URL + "?method=datas.upload&userid=" + enc(bean.getUserId()) + "&uploadid="
				+ enc(bean.getUploadId()) + "&filename=" + enc(bean.getName()) + "&size=" + bean.getSize() + "&offset=" + offset;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			// Fixed-length mode sends exactly len bytes under a Content-Length header, without
			// buffering the whole body first.
			conn.setFixedLengthStreamingMode(len);
			OutputStream out = conn.getOutputStream();
			out.write(buf, 0, len);
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			int n;
			// The chunk buffer is reused for the reply because its bytes have already been
			// written.
			while ((n = in.read(buf)) > 0) {
				body.write(buf, 0, n);
			}
			in.close();
			JSONObject data = new JSONObject(body.toString("UTF-8")).getJSONObject("data");
			// A missing or false success flag becomes an IOException, which ends the job through
			// start's catch without marking the bean complete.
			if (!data.optBoolean("success")) {
				throw new IOException("datas.upload: " + data);
			}
			return data.getLong("received");
		} finally {
			conn.disconnect();
		}
	}

	private static String enc(String s) throws IOException {
		return URLEncoder.encode("" + s, "UTF-8");
	}
}
