/*
 * Exercises the media library screen and its upload flow against the stub server. Tests seed media
 * rows for a fresh user held in me and open MyMediaCatalogActivity with the used space as the
 * MAPKEY extra. They then find list rows by their text and click views inside them. The upload
 * test writes random files under /sdcard and picks them in MediaSwitcherActivity. It holds the
 * store's monitor so it can pause, refuse and delete entries while the first upload waits. At the
 * end it checks the uploaded bytes in the store's blobs and deletes the files in finally.
 */
package com.talvitra.qiao.client.mine;

import static com.talvitra.qiao.client.Screens.pull;
import static com.talvitra.qiao.client.Screens.texts;
import static com.talvitra.qiao.client.Screens.view;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.talvitra.qiao.client.Host;
import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.MediaBean;
import com.talvitra.qiao.client.upload.UploadDBUtil;
import com.talvitra.qiao.client.utils.IntentUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Row;

/** The media library and uploading to it. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest extends Host {
	private Row me;

	/** The media library of the signed-in user, as the dashboard's tile opens it. */
	private static MyMediaCatalogActivity library(String usespace) {
		// The used-space string goes in as the MAPKEY extra, the same extra the dashboard's media
		// tile passes. settle lets the first load finish before the caller reads any views.
		MyMediaCatalogActivity a = Robolectric.buildActivity(MyMediaCatalogActivity.class,
				new Intent().putExtra(IntentUtil.MAPKEY, usespace)).setup().get();
		settle();
		return a;
	}

	private void media(String name, String type, String status, long size, String src) {
		// Each row takes a new id and me's id as userid, so me must be set first.
		server.store.t("media").add(new Row().with("id", server.store.newId("m"), "userid", me.s("id"), "name", name, "type",
				type, "status", status, "size", size, "src", src, "creatime", server.store.now()));
	}

	/** The root view of the page of that class. */
	private static View page(MyMediaCatalogActivity a, Class<?> c) {
		// Returns the view of the first attached fragment of class c, or null when there is none.
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (c.isInstance(f))
				return f.getView();
		return null;
	}

	/** Clicks the view of that id in the list row that shows the text. */
	private static void click(View page, String text, int id) {
		// Climbs from the text's view up to the child of the AbsListView, which is the row, so the
		// click hits that row's own button.
		View v = view(page, text);
		while (!(v.getParent() instanceof AbsListView))
			v = (View) v.getParent();
		v.findViewById(id).performClick();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static Dialog confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns the dialog after confirming it, so the caller can still read its title.
		d.findViewById(R.id.btnConfirm).performClick();
		settle();
		return d;
	}

	@Test
	public void mediaLibraryListRenameDeleteAddLink() {
		me = server.store.find("users", "email", newUser("素材老师"));
		media("红烧肉.mp4", "Video", "processing", 52428800, "");
		media("成品.png", "Image", "ready", 20480, "");
		media("菜谱网站", "Url", "ready", 0, "http://www.app.example/recipes");
		// 52449280 bytes is 52428800 + 20480, the video plus the image, and 52449280 / 1048576
		// rounds to the 50.02MB shown.
		MyMediaCatalogActivity a = library("52449280");
		assertEquals("50.02MB/10G", ((TextView) a.findViewById(R.id.tvProgress)).getText().toString());
		View up = page(a, UploadedFragment.class);
		String s = texts(up);
		// The link row shows its URL. The image shows 20480 bytes as 20.00KB, and the processing
		// video shows a status text before 50.00MB.
		assertTrue(s, s.contains("菜谱网站|http://www.app.example/recipes|") && s.contains("|成品.png|20.00KB|")
				&& s.contains("|红烧肉.mp4|视频转码中|50.00MB|"));
		// The more button opens the row's menu, and rename is then clicked in the same row.
		click(up, "成品.png", R.id.ivUploadedMore);
		settle();
		click(up, "成品.png", R.id.tvReName);
		MyNiceNameOrPhoneActivity r = Robolectric.buildActivity(MyNiceNameOrPhoneActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		// An empty name is refused with a toast.
		type(r, R.id.etPhone, "");
		r.findViewById(R.id.btnRight).performClick();
		assertEquals("请输入文件名", toast());
		type(r, R.id.etPhone, "红烧肉成品.png");
		r.findViewById(R.id.btnRight).performClick();
		settle();
		assertTrue(r.isFinishing());
		assertTrue(texts(up).contains("|红烧肉成品.png|20.00KB|"));
		click(up, "菜谱网站", R.id.ivUploadedMore);
		settle();
		click(up, "菜谱网站", R.id.tvDelete);
		// confirm() both confirms the delete and returns the dialog whose title is checked here.
		assertEquals("确定删除该素材？", ((TextView) confirm().findViewById(R.id.tvTitle)).getText().toString());
		assertFalse(texts(up).contains("菜谱"));
		a.findViewById(R.id.tvUpload).performClick();
		shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvAddUrl).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.etLinkerTitle)).setText("鱼的做法");
		((TextView) d.findViewById(R.id.etLinker)).setText("www.app.example/fish");
		d.findViewById(R.id.btnConfirm).performClick();
		assertEquals("网址格式不对", toast());
		((TextView) d.findViewById(R.id.etLinker)).setText("http://www.app.example/fish");
		d.findViewById(R.id.btnConfirm).performClick();
		settle();
		// The new link is listed first.
		assertTrue(texts(up).startsWith("鱼的做法|http://www.app.example/fish|"));
		StringBuilder names = new StringBuilder();
		server.store.where("media", "userid", me.s("id")).forEach(m -> names.append(m.s("name")).append(' ').append(m.s("src")).append('|'));
		// Three rows are left: the video, the renamed image and the new link. The deleted link is
		// gone from the store.
		assertEquals("红烧肉.mp4 |红烧肉成品.png |鱼的做法 http://www.app.example/fish|", names.toString());
		PullToRefreshBase<?> ptr = up.findViewById(R.id.lvTeacherList);
		serverDown(() -> pull(ptr, true));
		assertFalse(ptr.isRefreshing());
		// 3 GB used of 10 GB
		assertEquals(314572, ((ProgressBar) library("3221225472").findViewById(R.id.pbMediaCatalog)).getProgress());
		// left with the upload choices open, the library opened again shows them on the first tap
		a.findViewById(R.id.tvUpload).performClick();
		a.finish();
		library("0").findViewById(R.id.tvUpload).performClick();
		assertTrue(shadowOf(a.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void uploadWithProgressPauseAndDelete() throws Exception {
		me = server.store.find("users", "email", newUser("上传老师"));
		// A new directory for each run, so files from an earlier run are not among the picks.
		File dir = new File("/sdcard/uploads-" + System.nanoTime());
		// 3 << 20 is 3145728 bytes, shown as 3.00MB. 100000 / 1024 rounds to 97.66KB and 3000 /
		// 1024 to 2.93KB.
		byte[][] bytes = {new byte[3 << 20], new byte[100000], new byte[3000]};
		String[] names = {"big.png", "s1.png", "s2.jpg"};
		try {
			dir.mkdirs();
			for (int i = 0; i < 3; i++) {
				// Random bytes make each file distinct, so the blob comparisons at the end can
				// tell the files apart.
				new Random().nextBytes(bytes[i]);
				Files.write(new File(dir, names[i]).toPath(), bytes[i]);
			}
			MyMediaCatalogActivity a = library("0");
			a.findViewById(R.id.tvUpload).performClick();
			shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvSelectFile).performClick();
			IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
			MediaSwitcherActivity w = Robolectric.buildActivity(MediaSwitcherActivity.class, r.intent).setup().get();
			GridView g = w.findViewById(R.id.gvMedia);
			// Waits until the grid has an adapter before scanning its items.
			settle(() -> g.getAdapter() != null);
			// Selects each file by its full path, in names order, by clicking the image view in a
			// view built by getView.
			for (String n : names)
				for (int i = 0; i < g.getAdapter().getCount(); i++)
					if (((MediaBean) g.getAdapter().getItem(i)).getPath().equals(dir + "/" + n))
						g.getAdapter().getView(i, null, g).findViewById(R.id.id_item_image).performClick();
			w.findViewById(R.id.btnMediaOk).performClick();
			View up = page(a, UploadingFragment.class);
			// the server waits while the first file starts: a second start is refused, the first paused, the third deleted
			synchronized (server.store) {
				// Delivers the picker's result code to the library with null data, which fills the
				// uploading list.
				shadowOf(a).receiveResult(r.intent, shadowOf(w).getResultCode(), null);
				settle(() -> view(up, "s2.jpg") != null);
				// All three files are listed at 0B and 0%, in the order they were picked.
				assertEquals("big.png|0B|/3.00MB|0%|s1.png|0B|/97.66KB|0%|s2.jpg|0B|/2.93KB|0%|", texts(up));
				click(up, "s1.png", R.id.ivUploadingStartPause);
				assertEquals("每次只能上传一个！", toast());
				click(up, "big.png", R.id.ivUploadingStartPause);
				click(up, "s2.jpg", R.id.ivUploadingDelete);
				assertEquals("确定删除该素材？", ((TextView) confirm().findViewById(R.id.tvTitle)).getText().toString());
			}
			// After the store is released, the sleep and settle let the pending work end before
			// the list is read.
			Thread.sleep(300);
			settle();
			assertEquals("big.png|0B|/3.00MB|0%|s1.png|0B|/97.66KB|0%|", texts(up));
			// There is no media row yet: the paused file and the deleted file never reached the
			// store.
			assertTrue(server.store.where("media", "userid", me.s("id")).isEmpty());
			// Two upload records remain on the device for this user, one fewer than were picked.
			assertEquals(2, UploadDBUtil.getIntance(a).getRecords(me.s("id")).size());
			// Starting s1.png runs the uploads to the end, and settle polls until the big file's
			// success toast shows.
			click(up, "s1.png", R.id.ivUploadingStartPause);
			Set<String> bar = new HashSet<>();
			settle(() -> {
				String t = texts(up);
				// Only texts with the big file's row at 1 to 99 percent are collected. More than
				// one distinct text shows that the bar moved.
				if (t.matches("big.png\\|[^|]+\\|/3.00MB\\|[1-9][0-9]?%\\|"))
					bar.add(t);
				return "big.png上传成功".equals(toast());
			});
			assertTrue("the bar moves: " + bar, bar.size() > 1);
			// Once both uploads end, the list is empty and no upload record is left.
			assertEquals("", texts(up));
			assertEquals(0, UploadDBUtil.getIntance(a).getRecords(me.s("id")).size());
			List<Row> media = server.store.where("media", "userid", me.s("id"));
			// s1.png is stored before big.png, and each blob, keyed media/ plus its id, equals the
			// bytes written.
			assertEquals("s1.png big.png", media.get(0).s("name") + " " + media.get(1).s("name"));
			assertArrayEquals(bytes[1], server.store.blobs.get("media/" + media.get(0).s("id")));
			assertArrayEquals(bytes[0], server.store.blobs.get("media/" + media.get(1).s("id")));
		} finally {
			// Files are deleted before the directory, because File.delete fails on a directory
			// that still holds files.
			for (String n : names)
				new File(dir, n).delete();
			dir.delete();
		}
	}
}
