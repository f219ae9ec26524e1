/*
 * Shows the signed-in user's profile and routes each edit. It loads the profile with user.get and
 * fills the text rows. It uploads a new head picture that is picked from the gallery or camera and
 * then cropped, and it saves a chosen area directly. Nickname, sex, signature and phone edits open
 * other screens, and their results come back as broadcasts caught by UpdatePersonReceiver, which
 * updates both the row and the stored User. Requests are tagged 0 for loading, 1 for the picture
 * upload and 2 for the area, and OnHttpTaskComplete branches on that tag.
 */
package com.talvitra.qiao.client.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.root.RootActivity;
import com.talvitra.qiao.client.sign.SignParam;
import com.talvitra.qiao.client.sign.User;
import com.talvitra.qiao.client.utils.BitmapUtil;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.PersonIconUtil;
import com.talvitra.qiao.client.utils.PhotoUtil;
import com.talvitra.qiao.client.utils.SendBroadUtil;
import com.talvitra.qiao.client.utils.ToastUtil;
import com.talvitra.qiao.client.utils.UnitUtil;
import com.talvitra.qiao.client.utils.UpdateAreaUtil;
import com.talvitra.qiao.client.utils.UpdatePersonReceiver;
import com.talvitra.qiao.client.utils.UserUtil;
import com.talvitra.qiao.client.widget.CircularImageView;
import com.talvitra.qiao.client.widget.EmptyRelativeLayout;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人信息
 */
public class MyPersonInformationActivity extends RootActivity {

	@ViewInject(R.id.btnLeft)
	private Button btnLeft;

	// 中间标题
	@ViewInject(R.id.tvMiddleTitle)
	private TextView tvMiddleTitle;

	@ViewInject(R.id.ivIcon)
	private CircularImageView ivIcon;

	@ViewInject(R.id.tvNiceName)
	private TextView tvNiceName;

	@ViewInject(R.id.tvSex)
	private TextView tvSex;

	@ViewInject(R.id.tvArea)
	private TextView tvArea;

	@ViewInject(R.id.tvSignature)
	private TextView tvSignature;

	@ViewInject(R.id.tvPhoneNumber)
	private TextView tvPhoneNumber;

	@ViewInject(R.id.tvPhoneVerify)
	private TextView tvPhoneVerify;

	@ViewInject(R.id.tvRegisterMail)
	private TextView tvRegisterMail;

	@ViewInject(R.id.llTeacher)
	private LinearLayout llTeacher;

	@ViewInject(R.id.emptyR)
	private EmptyRelativeLayout emptyR;

	/**
	 * Dialog helper for choosing the picture source; its callbacks start gallery picking or the
	 * camera.
	 */
	private PersonIconUtil mIconUtil = null;

	/**
	 * Image location: set by the camera callback before the photo is taken, or replaced by the
	 * gallery result, then passed to cropping.
	 */
	private Uri uri;

	// 用户id
	private String userId = null;
	// 用户头像
	private String headImage = null;

	/**
	 * Registered in initDatas and unregistered in onDestroy.
	 */
	private UpdatePersonReceiver mReceiver = null;

	/**
	 * Last cropped bitmap. It is shown in ivIcon once the upload succeeds and recycled in
	 * onDestroy.
	 */
	private Bitmap photo = null;

	/**
	 * Reloaded from UserUtil on every broadcast before it is changed and saved.
	 */
	private User u = null;

	private UpdateAreaUtil mAreaUtil = null;

	/**
	 * Name of the area last sent by upArea; tvArea shows it once the server confirms the change.
	 */
	private String address = null;

	@Override
	public void setView() {
		setContentView(R.layout.activity_my_person_information);
	}

	/**
	 * 初始数据
	 */
	@Override
	public void initDatas() {
		userId = UserUtil.getUserId(this);
		headImage = UserUtil.getHeadImage(this);
		btnLeft.setBackgroundResource(R.drawable.back);
		tvMiddleTitle
				.setText(getResources().getString(R.string.person_information));
		loadDatas();
		// The head picture comes from the locally stored URL, not from the user.get response.
		BitmapUtil.getIntance(this).display(ivIcon, headImage);

		mIconUtil = new PersonIconUtil(this, 0);
		mIconUtil.setOnItemListeners(new PersonIconUtil.OnItemListeners() {

			@Override
			public void tvPicture() {
				PhotoUtil.getPhotoFromGallery(MyPersonInformationActivity.this);
			}

			@Override
			public void tvCamera() {
				// The target uri is kept in the field so the request-120 branch can use it.
				uri = PhotoUtil.photoGraph(MyPersonInformationActivity.this,
						UnitUtil.randName());
			}
		});

		mAreaUtil = new UpdateAreaUtil(this);
		mAreaUtil.setOnItemListeners(new UpdateAreaUtil.OnItemAreaListener() {

			@Override
			public void updateArea(String id, String areaName) {
				// Argument order matters here. upArea takes the display name first and the area id
				// second, and sends them as addressname and address.
				upArea(areaName, id);
				address = areaName;
			}

		});

		mReceiver = new UpdatePersonReceiver();
		SendBroadUtil.registerUpdatePerson(this, mReceiver);

		mReceiver.setOnReceive(new UpdatePersonReceiver.OnPublicReceive() {

			@Override
			public void onReceive(int type, String data) {
				// The stored User is read fresh each time so that earlier changes are kept. It is
				// saved back after the switch, even for an unknown type, which saves it unchanged.
				u = UserUtil.getUser(MyPersonInformationActivity.this);
				switch (type) {
				case 1:
					tvNiceName.setText(data);
					u.setNickName(data);
					break;
				case 2:
					tvSex.setText(data);
					u.setSex(data);
					break;
				case 3:
					tvArea.setText(data);
					u.setArea(data);
					break;
				case 4:
					tvSignature.setText(data);
					u.setSignature(data);
					break;
				case 5:
					tvPhoneNumber.setText(data);
					u.setPhone(data);
					break;
				case 6:// 验证
					tvPhoneNumber.setText(data);
					u.setPhone(data);
					tvPhoneVerify.setText("已验证");
					break;
				}
				UserUtil.updateUser(MyPersonInformationActivity.this, u);
			}
		});

		// The failure view's retry button reloads the profile.
		emptyR.setRefleshListener(new EmptyRelativeLayout.RefleshListener() {

			@Override
			public void onClick() {
				loadDatas();

			}
		});
	}

	private void loadDatas() {
		SignParam sp = new SignParam();
		sp.put("method", "user.get");
		sp.put("userid", userId);
		doRequest(sp.getParams(), 0);

	}

	// 上传图片
	private void uploadPic(File file) {
		SignParam sp = new SignParam();
		sp.put("method", "user.updatepic");
		sp.put("userid", userId);
		RequestParams rp = sp.getParams();
		// The cropped image file goes into the request body as headimg, next to the signed fields.
		rp.addBodyParameter("headimg", file);

		doRequest(rp, null, 1, true);
	}

	// 修改区域
	private void upArea(String addressname, String address) {
		SignParam sp = new SignParam();
		sp.put("method", "user.updateprop");
		sp.put("userid", UserUtil.getUserId(this));
		// Both property names are given, separated by a semicolon, so one request sets the area id
		// and its name.
		sp.put("propName", "address;addressname");
		sp.put("address", address);
		sp.put("addressname", addressname);
		doRequest(sp.getParams(), null, 2, true);
	}

	@OnClick({ R.id.btnLeft, R.id.ivIcon, R.id.rlNiceName, R.id.rlSex,
			R.id.rlArea, R.id.rlSignature, R.id.rlPhoneNumber })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivIcon:
			mIconUtil.showCameraDialog(ivIcon);
			break;
		case R.id.rlNiceName:
			// These keys are the ones MyNiceNameOrPhoneActivity reads. Type 0 opens it in nickname
			// mode, pre-filled with the current text.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("type", 0);
			map.put("value", tvNiceName.getText().toString().trim());
			IntentUtil.NiceNameOrPhone(this, map);
			break;
		case R.id.rlSex:
			IntentUtil.jump(this, SetSexActivity.class, tvSex.getText()
					.toString().trim());
			break;
		case R.id.rlArea:
			// The chosen area comes back through the updateArea callback set in initDatas.
			mAreaUtil.showCameraDialog(tvArea);
			break;
		case R.id.rlSignature:
			IntentUtil.FeedbackOrSignature(this, IntentUtil.SIGNATURE, tvSignature.getText()
					.toString().trim());
			break;
		case R.id.rlPhoneNumber:
			Map<String, Object> phoneMap = new HashMap<String, Object>();
			// Type 1 opens the same screen in phone mode.
			phoneMap.put("type", 1);
			phoneMap.put("value", tvPhoneNumber.getText().toString().trim());
			IntentUtil.NiceNameOrPhone(this, phoneMap);
			break;
		case R.id.btnLeft:
			finish();
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// The gallery returns the picked image in data. If data is null, the URI saved by tvCamera
		// is used. Either way the image then goes to cropping, unless the user cancelled.
		case 120:// 相册或拍照返回
			try {
				if (data != null) {
					uri = data.getData();
				}
				if (resultCode == RESULT_OK && uri != null) {
					PhotoUtil.startPhotoZoom(this, uri);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 121:// 裁剪返回
			// Cropping returns the image as a bitmap in the data extra. It is saved to a new file,
			// uploaded, and kept in photo for display after success.
			if (data != null) {
				try {
					Bundle extras = data.getExtras();
					if (extras != null) {
						photo = extras.getParcelable("data");
						File f = PhotoUtil.saveBitmap(photo,
								UnitUtil.randName());
						uploadPic(f);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (photo != null) {
				photo.recycle();
			}
			// Any exception from recycling or unregistering is caught, and both references are
			// dropped.
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			photo = null;
			mReceiver = null;
		}
	}

	@Override
	public void OnHttpTaskComplete(String result, int type) {
		switch (type) {
		case 0:
			Map<String, String> content = getContent(result);
			if (content != null) {
				// Each value is joined with an empty string, so a missing key shows as the text
				// null.
				tvNiceName.setText(content.get("nickname") + "");
				tvSex.setText(content.get("gender") + "");
				tvArea.setText(content.get("addressname") + "");
				tvSignature.setText(content.get("aboutme") + "");
				tvPhoneNumber.setText(content.get("mobile") + "");
				// The phone counts as verified only when mobilevalid is exactly 1. A missing key
				// becomes null and reads as unverified.
				if ((content.get("mobilevalid") + "").equals("1")) {
					tvPhoneVerify.setText(" 已验证");
				} else {
					tvPhoneVerify.setText("未验证");
				}
				tvRegisterMail.setText(content.get("email") + "");
				// Replaces the loading or failure view with the profile rows.
				emptyR.complete(llTeacher);
			} else {
				emptyR.failure(llTeacher,
						getResources().getString(R.string.no_datas));
			}
			break;
		case 1:
			if (isSuccess(result)) {
				ToastUtil.show(this, "上传成功");
				// Shows the locally cropped bitmap and stores the returned ret URL as the new head
				// image in the saved User.
				ivIcon.setImageBitmap(photo);
				String headUrl = getContent(result).get("ret");
				User u = UserUtil.getUser(this);
				u.setHeadImage(headUrl);
				UserUtil.updateUser(this, u);
			} else {
				ToastUtil.show(this, "上传失败");
			}
			break;
		case 2:
			if (isSuccess(result)) {
				ToastUtil.show(this, "修改成功");
				// Shows the name kept by the area callback, since the response does not carry it.
				tvArea.setText(address);
			} else {
				ToastUtil.show(this, "修改失败");
			}
			break;
		}
	}

	@Override
	public void OnHttpNetWork(String msg) {
		// Network and connection failures both show the failure view with its retry button.
		emptyR.failure(llTeacher, msg);
	}

	@Override
	public void OnHttpFailure(String msg) {
		emptyR.failure(llTeacher, msg);
	}
}
