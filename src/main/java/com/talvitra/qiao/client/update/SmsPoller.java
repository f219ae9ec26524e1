/*
 * Starts CheckService when the broadcast arrives between 08:00:00 and 23:00:00 local time, both
 * exclusive, and only logs outside that window.
 */
package com.talvitra.qiao.client.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SmsPoller extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String btime = "080000";
		String etime = "230000";
		// 取得当前时间
		SimpleDateFormat sdfTime = new SimpleDateFormat("HHmmss");
		String nowTime = sdfTime.format(new Date());
		// HHmmss read as an integer keeps time order: 14:30:05 becomes 143005, which lies between
		// 80000 and 230000. Exactly 080000 or 230000 fails the strict comparison.
		int now = Integer.parseInt(nowTime);
		if (now > Integer.parseInt(btime) && now < Integer.parseInt(etime)) {
			// 现在的时间在服务该工作的时间段就启动服务
			try {
				Intent updateService = new Intent(context, CheckService.class);
				context.startService(updateService);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			Log.v("SmsService", "service is not in work status or time");
		}
	}
}
