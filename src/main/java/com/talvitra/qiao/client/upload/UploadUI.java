/*
 * Forwards each broadcast's ok extra and FileBean extra to the registered UploadResult callback.
 */
package com.talvitra.qiao.client.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvitra.qiao.client.sign.FileBean;

/**
 * 接收 SendBroadUtil.sendUpdateUi 的上传进度（ok 为 "update"）和完成广播
 */
public class UploadUI extends BroadcastReceiver {

	private UploadResult mResult;

	public interface UploadResult {
		void result(String ok, FileBean bean);
	}

	public void setResult(UploadResult result) {
		this.mResult = result;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// setResult must be called before any broadcast arrives, because mResult is called here
		// directly.
		mResult.result(intent.getStringExtra("ok"), (FileBean) intent.getExtras().get("FileBean"));
	}
}
