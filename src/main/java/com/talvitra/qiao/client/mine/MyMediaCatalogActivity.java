/*
 * Shows storage use against a 10G quota and two pages of items, uploaded and uploading, in a
 * ViewPager linked to a radio group, and lets the user add a file or a link. The upload button
 * opens UploadDialogUtil. Picking a file checks the Wi-Fi-only preference and the network type,
 * then starts MediaSwitcherActivity for a result. Adding a URL opens LinkerDialogUtil, whose
 * result is posted as request 0. A successful file result or link reply sends a broadcast through
 * SendBroadUtil, and onDestroy sets the static UploadManager.reflesh flag to false.
 */
package com.talvitra.qiao.client.mine;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.MyFragmentPagerAdapter;
import com.talvitra.qiao.client.root.RootActivity;
import com.talvitra.qiao.client.sign.SignParam;
import com.talvitra.qiao.client.upload.UploadManager;
import com.talvitra.qiao.client.utils.LinkerDialogUtil;
import com.talvitra.qiao.client.utils.NetWorkUtil;
import com.talvitra.qiao.client.utils.SendBroadUtil;
import com.talvitra.qiao.client.utils.SharedPreUtil;
import com.talvitra.qiao.client.utils.ToastUtil;
import com.talvitra.qiao.client.utils.UnitUtil;
import com.talvitra.qiao.client.utils.UploadDialogUtil;
import com.talvitra.qiao.client.utils.UserUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;

public class MyMediaCatalogActivity extends RootActivity {

	@ViewInject(R.id.tvMiddleTitle)
	private TextView tvMiddleTitle;
	@ViewInject(R.id.btnLeft)
	private Button btnLeft;
	@ViewInject(R.id.tvProgress)
	private TextView tvProgress;
	@ViewInject(R.id.tvUpload)
	private TextView tvUpload;

	@ViewInject(R.id.pbMediaCatalog)
	private ProgressBar pbMediaCatalog;

	@ViewInject(R.id.vPager)
	private ViewPager vPager;

	@ViewInject(R.id.rgMediaCatalog)
	private RadioGroup rgMediaCatalog;

	@ViewInject(R.id.rbUploaded)
	private RadioButton rbUploaded;

	@ViewInject(R.id.rbLoading)
	private RadioButton rbLoading;
	private String usespace;
	private UploadDialogUtil mDialogUtil = null;
	private LinkerDialogUtil mLinkerDialogUtil = null;
	private String userId = null;

	@Override
	public void setView() {
		setContentView(R.layout.my_media_catalog);
	}

	@Override
	public void initDatas() {
		userId = UserUtil.getUserId(this);
		usespace = getIntent().getStringExtra("mapkey");
		// The bar is full when usespace / 10240 reaches 1048576, which happens at 10,737,418,240
		// (10 × 1024³), in line with the "/10G" label. For example, 5,368,709,120 gives 524288,
		// half the bar.
		pbMediaCatalog
				.setMax(1048576);
		pbMediaCatalog.setProgress((int) (UnitUtil.toLong(usespace) / 10240));
		tvProgress.setText(UnitUtil.FileSize(UnitUtil.toLong(usespace)) + "/10G");
		btnLeft.setBackgroundResource(R.drawable.back);
		tvMiddleTitle.setText(getResources().getString(R.string.my_media_catalog));
		initFragments();
		mDialogUtil = UploadDialogUtil.getIntance(this);
		mLinkerDialogUtil = new LinkerDialogUtil(this);
		// The link dialog's title and content become the fileName and urlStr of request 0.
		mLinkerDialogUtil.setResult(new LinkerDialogUtil.DoResult() {
			
			@Override
			public void result(String title, String content) {
				addLinker(title, content);
			}

			
		});
		mDialogUtil.setOnItemListeners(new UploadDialogUtil.OnItemListeners() {
			@Override
			public void selectFile() {
				// With the Wi-Fi-only preference on, upload proceeds only on a Wi-Fi connection.
				// With it off, upload always proceeds, after a toast warning about data charges
				// when not on Wi-Fi.
				if (SharedPreUtil.getIsWifi(MyMediaCatalogActivity.this)) {
					if (NetWorkUtil.getNetWorkType(MyMediaCatalogActivity.this) == ConnectivityManager.TYPE_WIFI) {
						uploadFile();
					} else {
						ToastUtil.show(MyMediaCatalogActivity.this, "您已设置了仅在wifi环境中上传！");
					}
				} else {
					if (NetWorkUtil.getNetWorkType(MyMediaCatalogActivity.this) != ConnectivityManager.TYPE_WIFI) {
						ToastUtil
								.show(MyMediaCatalogActivity.this, "当前环境无wifi，可能会产生流量费用");
					}
					uploadFile();
				}
			}

			@Override
			public void addUrl() {
				mLinkerDialogUtil.show();
			}
		});
	}
	
	/**
	 *  Description 上传文件
	 */
	private void uploadFile(){
		Intent intent = new Intent();
		// The intent carries /sdcard as its data with a wildcard type. Request code 1 is the code
		// onActivityResult checks.
		intent.setDataAndType(Uri.fromFile(new File("/sdcard")), "*/*");
		intent.setClass(this, MediaSwitcherActivity.class);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * 添加链接
	 */
	private void addLinker(String title,String content){
		SignParam sp = new SignParam();
		sp.put("method", "datas.addurl");
		sp.put("userid", userId);
		sp.put("fileName", title);
		sp.put("urlStr", content);
		// Action code 0 sends the reply to case 0 of OnHttpTaskComplete.
		doRequest(sp.getParams(),null,0,true);
		
	}

	/**
	 * Description 初始化Fragment
	 */
	private void initFragments() {
		try {
			ArrayList<Fragment> fragments = new ArrayList<Fragment>();
			// Page 0 holds uploaded items and page 1 uploading items, and both switches below
			// depend on this order.
			fragments.add(0, new UploadedFragment());
			fragments.add(1, new UploadingFragment());
			vPager.setAdapter(new MyFragmentPagerAdapter(
					getSupportFragmentManager(), fragments));
			// Set before the page listener is attached, so that listener does not see this call.
			vPager.setCurrentItem(0);
			vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {
					switch (arg0) {
					case 0:
						// Checking a button also fires the radio group listener, which asks for
						// the page already shown.
						rbUploaded.setChecked(true);
						break;
					case 1:
						rbLoading.setChecked(true);
						break;
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			});
			rgMediaCatalog
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							switch (checkedId) {
							case R.id.rbUploaded:
								vPager.setCurrentItem(0);
								break;
							case R.id.rbLoading:
								vPager.setCurrentItem(1);
								break;
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@OnClick({ R.id.btnLeft, R.id.tvUpload })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.tvUpload:
			mDialogUtil.showCameraDialog(tvUpload);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the picker started with code 1 sends the update broadcast, so a
		// cancelled pick does nothing.
		if (resultCode == RESULT_OK && requestCode == 1) {
			SendBroadUtil.sendUpdatePerson(this, 0, null);
		}
	}
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The flag is a static field on UploadManager, so this change is seen wherever that class
    	// is used.
    	UploadManager.reflesh=false;
    }
	@Override
	public void OnHttpTaskComplete(String ret, int id) {
		switch (id) {
		case 0:
			// On success a broadcast goes out and the link dialog is cleared for the next entry.
			// On failure only a toast is shown.
			if(isSuccess(ret)){
				SendBroadUtil.sendPublic(this);
				mLinkerDialogUtil.clear();
			}else{
				ToastUtil.show(this, "添加失败");
			}
			break;
		}
		
	}

	@Override
	public void OnHttpNetWork(String netWork) {

	}

	@Override
	public void OnHttpFailure(String failContent) {

	}
}
