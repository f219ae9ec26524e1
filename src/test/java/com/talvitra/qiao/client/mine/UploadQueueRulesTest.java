/*
 * Checks two upload-queue rules against the host's stub server. Records saved in the upload
 * database resume when the media catalog opens, and only the signed-in user's records are sent.
 * The uploading row scales sizes beyond int range onto its progress bar. The first test seeds the
 * database directly, then waits until the server store and the database both show the queue
 * drained.
 */
package com.talvitra.qiao.client.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvitra.qiao.client.Host;
import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.UploadingAdapter;
import com.talvitra.qiao.client.sign.FileBean;
import com.talvitra.qiao.client.upload.UploadDBUtil;
import com.talvitra.qiao.client.utils.UserUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class UploadQueueRulesTest extends Host {

	/**
	 * Builds a queue record already marked as started. The upload id joins user and file name, so
	 * the same file queued for two users gives two distinct records.
	 */
	private static FileBean queued(String user, File f, int progress, boolean uploading) {
		FileBean b = new FileBean();
		b.setUserId(user);
		b.setUploadId(user + f.getName());
		b.setName(f.getName());
		b.setPath(f.getPath());
		b.setSize(f.length());
		b.setProgress(progress);
		b.setUploading(uploading);
		b.setStartOK(true);
		return b;
	}

	@Test
	public void queueLeftByAnEarlierRunResumesInOrderForItsOwnerAndEmptiesAsFilesArrive() throws Exception {
		newUser("uploader");
		Application app = RuntimeEnvironment.getApplication();
		String me = UserUtil.getUserId(app);
		byte[] clip = new byte[150000];
		// A fixed seed keeps the 150000 clip bytes the same on every run, so the stored blob can
		// be compared byte for byte.
		new Random(7).nextBytes(clip);
		File f1 = File.createTempFile("clip", ".mp4"), f2 = File.createTempFile("pic", ".png");
		Files.write(f1.toPath(), clip);
		Files.write(f2.toPath(), "png".getBytes());
		UploadDBUtil db = UploadDBUtil.getIntance(app);
		// The clip is saved as partly sent (65536 of 150000 bytes, still uploading) ahead of a
		// pending picture. The middle record belongs to another user and must be left alone.
		db.save(queued(me, f1, 65536, true));
		db.save(queued(me + "-other", f2, 0, false));
		db.save(queued(me, f2, 0, false));
		Robolectric.buildActivity(MyMediaCatalogActivity.class,
				new Intent(app, MyMediaCatalogActivity.class).putExtra("mapkey", "0")).setup();
		// Waits until the server holds both of this user's files and their queue records are gone.
		// The bare settle() after it lets work still posted at that point finish before the
		// checks.
		settle(() -> server.store.where("media", "userid", me).size() == 2 && db.getRecords(me).isEmpty());
		settle();
		assertEquals("[" + f1.getName() + ", " + f2.getName() + "]", Store.ids(server.store.where("media", "userid", me))
				.stream().map(id -> server.store.find("media", "id", id).s("name")).toList().toString());
		// The first stored item's blob must equal all 150000 bytes, even though its record started
		// at 65536.
		assertArrayEquals(clip, server.store.blobs.get("media/" + server.store.where("media", "userid", me).get(0).s("id")));
		assertEquals(f2.getName() + "上传成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, db.getRecords(me + "-other").size());
	}

	@Test
	public void aFileOver2GBShowsItsShareOnTheBar() {
		FileBean b = new FileBean();
		b.setName("long.mp4");
		// 3L << 30 is 3221225472 bytes, past Integer.MAX_VALUE, and 1 << 30 is 1073741824 sent;
		// scaled to 100, that share is 33.
		b.setSize(3L << 30);
		b.setProgress(1 << 30);
		View row = new UploadingAdapter(RuntimeEnvironment.getApplication(), List.of(b)).getView(0, null, null);
		ProgressBar bar = row.findViewById(R.id.pbUploading);
		assertEquals(33, 100 * bar.getProgress() / bar.getMax());
		assertEquals("33%", ((TextView) row.findViewById(R.id.tvUploadingProgress)).getText().toString());
	}
}
