/*
 * Checks the update jobs. The daily alarm's intent, started on UpdateService, hands on to
 * CheckService. CheckService starts a download with the vendor's URL. The About screen's update
 * dialog downloads the apk to external storage, and a boot broadcast starts the check only during
 * the day.
 */
package com.talvitra.qiao.client.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.talvitra.qiao.client.Host;
import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.mine.AboutActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest extends Host {

	private final Application app = RuntimeEnvironment.getApplication();

	private Intent nextService() {
		// Pops the next started service intent, so each call consumes one.
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void dailyAlarmHandsOnAndUpdateDialogDownloadsTheApk() throws Exception {
		// Reads the alarm the app has scheduled; its saved intent is then replayed on a new
		// UpdateService.
		ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		Intent daily = shadowOf(alarm.operation).getSavedIntent();
		Robolectric.buildService(UpdateService.class, daily).create().startCommand(0, 1);
		settle(() -> shadowOf(app).peekNextStartedService() != null);
		assertEquals(CheckService.class.getName(), nextService().getComponent().getClassName());

		Robolectric.buildActivity(AboutActivity.class).setup().get().findViewById(R.id.btnUpdate).performClick();
		settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		// The positive button queued an UpdateService start, which is built from that intent with
		// a new start id.
		Robolectric.buildService(UpdateService.class, nextService()).create().startCommand(0, 2);
		File apk = new File(Environment.getExternalStorageDirectory(), "talvitra/download/巧学.apk");
		// Polls until the file reaches 17 bytes, the length of the text read back next.
		settle(() -> apk.length() == 17);
		assertEquals("stand-in apk V1.1", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}

	@Test
	public void checkServiceStartsTheDownloadOfANewerVersion() {
		Robolectric.buildService(CheckService.class).create().startCommand(0, 1);
		Intent download = nextService();
		assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
		assertEquals("0", download.getStringExtra("dtype"));
		assertEquals("http://www.appvendor.example/app/qiao-v1.1.apk",
				download.getStringExtra("fileurl") + download.getStringExtra("filename"));
	}

	@Test
	public void smsPollerStartsTheCheckOnlyBetween8And23() {
		TimeZone zone = TimeZone.getDefault();
		try {
			for (int hour : new int[] {3, 12}) {
				// off is congruent to hour*3600000 - now modulo Store.DAY and folded to within
				// half a Store.DAY of zero. The local clock therefore reads that hour when the
				// boot broadcast is sent.
				long off = Math.floorMod(hour * 3600000L - System.currentTimeMillis() + Store.DAY / 2, Store.DAY) - Store.DAY / 2;
				TimeZone.setDefault(new SimpleTimeZone((int) off, "T"));
				app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
				settle();
				Intent started = nextService();
				// At hour 3 no CheckService start is expected; at 12 one is.
				assertEquals(hour == 12, started != null && started.getComponent().getClassName().equals(CheckService.class.getName()));
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
