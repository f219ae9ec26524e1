/*
 * IntentService runs each intent on one worker thread, so the blocking download does not stall the
 * UI and queued intents run one after another.
 */
package com.talvitra.qiao.client.update;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;

import com.talvitra.qiao.client.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * dtype "0"：下载 fileurl + filename 到 SD 卡上的 Global.downloadDir；dtype "1"：交给 CheckService 检查更新
 */
public class UpdateService extends IntentService {

	public UpdateService() {
		super("UpdateService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Any other dtype, including a missing one, falls through to the download.
		if ("1".equals(intent.getStringExtra("dtype"))) {
			startService(new Intent(this, CheckService.class));
			return;
		}
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), Global.downloadDir);
			dir.mkdirs();
			// 与 UpdateApplication.cheanUpdateFile 同名
			File apk = new File(dir, getString(R.string.app_name) + ".apk");
			// The URL is simply the two extras joined together, so fileurl must end where filename
			// begins, for example with a slash.
			InputStream in = new URL(intent.getStringExtra("fileurl") + intent.getStringExtra("filename")).openStream();
			OutputStream out = new FileOutputStream(apk);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
