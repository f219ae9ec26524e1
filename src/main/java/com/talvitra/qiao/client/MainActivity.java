/*
 * Builds the app's four-tab main screen and listens for chat library messages for as long as the
 * activity lives. setView inflates the layout. initDatas builds the tab fragments and then
 * registers a receiver for the chat manager's new-message broadcast, which hands each message to
 * NotifyNewMessageUtil. onDestroy unregisters that receiver. A back press within 3 seconds of the
 * last toasted one exits the whole app through RootApp; otherwise a toast asks for a second press.
 */
package com.talvitra.qiao.client;

import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.talvitra.qiao.client.adapter.FragmentAdapter;
import com.talvitra.qiao.client.course.CourseFragment;
import com.talvitra.qiao.client.homepage.MainFragment;
import com.talvitra.qiao.client.mine.MineFragment;
import com.talvitra.qiao.client.root.RootActivity;
import com.talvitra.qiao.client.root.RootApp;
import com.talvitra.qiao.client.teacher.TeacherListFragment;
import com.talvitra.qiao.client.update.UpdateApplication;
import com.talvitra.qiao.client.utils.NewMessageBroadCastReceiver;
import com.talvitra.qiao.client.utils.NotifyNewMessageUtil;
import com.talvitra.qiao.client.utils.ToastUtil;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lớp chính
 * 
 */
public class MainActivity extends RootActivity {

	/**
	 * Filled by xUtils from R.id.rg_main and handed to FragmentAdapter in initFragment, so it must
	 * be injected before initDatas runs.
	 */
	@ViewInject(R.id.rg_main)
	private RadioGroup rg_main;
	private NewMessageBroadCastReceiver receiver;
	/**
	 * Starts at 0, so the first back press always differs by more than 3000 ms and only shows the
	 * toast.
	 */
	private long firstime = 0;// Lần trước kích hoạt ấn nút quay lại thời gian thực

	@Override
	public void setView() {
		setContentView(R.layout.activity_main);
	}

	@Override
	public void initDatas() {
		initFragment();
		initReceiver();
	}

	private void initReceiver() {
		receiver = new NewMessageBroadCastReceiver();
		// Priority 3 places this receiver among other ordered receivers of the same action; higher
		// priorities receive the broadcast first.
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		intentFilter.setPriority(3);
		registerReceiver(receiver, intentFilter);
		receiver.setOnNewMessageReceiver(new NewMessageBroadCastReceiver.OnNewMessageReceiver() {
			@Override
			public void receiver(Map data, EMMessage message) {
				NotifyNewMessageUtil.getIntance(MainActivity.this).notifyNewMessage(message);
			}
		});
	}

	private void initFragment() {
		UpdateApplication.checkVersion(this, false);

		try {
			// Indices 0 to 3 fix the order of the tabs given to FragmentAdapter; the adapter
			// object itself is not kept.
			List<Fragment> fragments = new ArrayList<Fragment>();
			fragments.add(0, new MainFragment());
			fragments.add(1, new CourseFragment());
			fragments.add(2, new TeacherListFragment());
			fragments.add(3, new MineFragment());
			new FragmentAdapter(this, fragments, R.id.main_frame_layout, rg_main, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// Xác nhận có thoát hay không chương trình
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondtime = System.currentTimeMillis();
			// With firstime 10000, a press at 12000 gives 2000 and exits, while a press at 14000
			// gives 4000, shows the toast again and resets firstime.
			if (secondtime - firstime > 3000) {
				ToastUtil.show(MainActivity.this, getResources().getString(R.string.exit_app));
				firstime = System.currentTimeMillis();
				return true;
			} else {
				RootApp.getApp().exit();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void OnHttpNetWork(String msg) {

	}

	@Override
	public void OnHttpFailure(String msg) {

	}

	@Override
	public void OnHttpTaskComplete(String msg, int type) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws if the receiver was never registered, for example when
			// initDatas did not run; the empty catch swallows that.
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}
}
