/*
 * Lets the user edit one text value: the nickname, the phone number, or a file's name, chosen by
 * the type in the map the activity is started with. initDatas reads that map and sets the title,
 * input type and button labels for the chosen mode. The right button runs doReq, which checks the
 * text and sends one update request. In phone mode, the verify panel lets the user request an SMS
 * code through sendAgain and submit it through confirm. OnHttpTaskComplete tells the three
 * requests apart by the tag given to doRequest, and on success it broadcasts the change and closes
 * the screen.
 */
package com.talvitra.qiao.client.mine;

import android.content.res.Resources;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.root.RootActivity;
import com.talvitra.qiao.client.sign.SignParam;
import com.talvitra.qiao.client.utils.SendBroadUtil;
import com.talvitra.qiao.client.utils.ToastUtil;
import com.talvitra.qiao.client.utils.UnitUtil;
import com.talvitra.qiao.client.utils.UserUtil;
import com.talvitra.qiao.client.utils.VerifyUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

public class MyNiceNameOrPhoneActivity extends RootActivity {

	@ViewInject(R.id.llPPhone)
	private LinearLayout llPPhone;

	@ViewInject(R.id.etPhone)
	private EditText etPhone;

	@ViewInject(R.id.tvMiddleTitle)
	private TextView tvMiddleTitle;

	@ViewInject(R.id.btnLeft)
	private Button btnLeft;

	@ViewInject(R.id.btnRight)
	private Button btnRight;

	@ViewInject(R.id.btnPVerify)
	private Button btnPVerify;
	
	@ViewInject(R.id.llPVerify)
	private LinearLayout llPVerify;

	@ViewInject(R.id.etCode)
	private EditText etCode;

	private String userId = null;

	private int update_type = 0;// 0为修改昵称,1为修改手机号,2为文件重命名

	/**
	 * Media id of the file to rename. It is set only in type 2 and sent as the id parameter by
	 * doReq.
	 */
	private String id = null;

	private String phone = null;// 记录输入框内容（手机号、昵称或文件名）

	@Override
	public void setView() {
		setContentView(R.layout.my_nicename_phone);
	}

	@Override
	public void initDatas() {
		userId = UserUtil.getUserId(this);
		Resources mResources = getResources();
		// The caller must put a map under the mapkey extra holding type and value, plus id for
		// file renaming.
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) getIntent()
				.getExtras().get("mapkey");
		// The type is turned into a string before UnitUtil.toInt, so the map may hold it as any
		// object type.
		update_type = UnitUtil.toInt(map.get("type") + "");
		// The current value pre-fills the field. A missing value becomes the text null, since
		// string concatenation turns null into that word.
		etPhone.setText(map.get("value") + "");
		switch (update_type) {
		case 0:
			llPPhone.setVisibility(View.GONE);
			tvMiddleTitle.setText(mResources.getString(R.string.nace_name));
			etPhone.setInputType(InputType.TYPE_CLASS_TEXT);
			btnLeft.setBackgroundResource(R.drawable.back);
			btnRight.setText(mResources.getString(R.string.save));
			break;
		case 1:
			// Only phone mode shows llPPhone; the nickname and rename modes hide it.
			llPPhone.setVisibility(View.VISIBLE);
			tvMiddleTitle.setText(mResources.getString(R.string.phone_number));
			etPhone.setInputType(InputType.TYPE_CLASS_PHONE);
			btnLeft.setBackgroundResource(R.drawable.back);
			btnRight.setText(mResources.getString(R.string.save));
			break;
		case 2:
			llPPhone.setVisibility(View.GONE);
			tvMiddleTitle.setText(mResources.getString(R.string.file_rename));
			etPhone.setInputType(InputType.TYPE_CLASS_TEXT);
			// Rename mode labels the left button as cancel instead of the back image, but it still
			// just finishes the activity.
			btnLeft.setText(mResources.getString(R.string.cancel));
			btnRight.setText(mResources.getString(R.string.finish));
			// The id is stored as a string for the rename request.
			id = "" + map.get("id");
			break;
		}
	}

	@OnClick({ R.id.ivClearEt, R.id.btnLeft, R.id.btnRight, R.id.btnPVerify,
			R.id.btnPSend, R.id.btnPConfirm })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivClearEt:
			etPhone.getText().clear();
			break;
		// The first verify button and the resend button both request a code through the same path.
		case R.id.btnPVerify:
			sendAgain();
			break;
		case R.id.btnPSend:
			sendAgain();
			break;
		case R.id.btnPConfirm:
			confirm();
			break;
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnRight:
			doReq();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Submits the typed SMS code. It sends the phone field as last read by sendAgain or doReq and
	 * does not re-read the text box, so the number checked is the one captured earlier.
	 */
	private void confirm(){
		String code = etCode.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			ToastUtil.show(this, "请输入验证码");
		}else {
			SignParam sp = new SignParam();
			sp.put("method", "sms.validmobile");
			sp.put("userid", userId);
			sp.put("mobile", phone);
			sp.put("authcode", code);
			// Tag 2: on success the phone is marked verified; on failure the server's message, if
			// any, is shown.
			doRequest(sp.getParams(), null, 2, true);
		}
	}

	private void sendAgain() {
		// The trimmed input is stored in phone before validation, so confirm sends this same
		// number later.
		phone = etPhone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.show(this, "请输入手机");
		} else {
			if (!VerifyUtil.IsHandset(phone)) {
				ToastUtil.show(this, "手机号码格式不对");
			} else {
				SignParam sp = new SignParam();
				sp.put("method", "sms.send");
				sp.put("userid", userId);
				sp.put("mobileno", phone);
				// Tag 1: on success the verify button is hidden and the code entry panel is shown.
				doRequest(sp.getParams(), null, 1, true);
			}

		}
	}

	/**
	 * Checks the field for the current mode and sends the matching update. The empty-text prompt
	 * and the request method both depend on update_type, and only phone mode checks the number
	 * format.
	 */
	private void doReq() {
		phone = etPhone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			String showString = null;
			switch (update_type) {
			case 0:
				showString = "请输入昵称";
				break;
			case 1:
				showString = "请输入手机号";
				break;
			case 2:
				showString = "请输入文件名";
				break;
			}
			ToastUtil.show(this, showString);
		} else {
			if (update_type == 1 && !VerifyUtil.IsHandset(phone)) {
				ToastUtil.show(this, "手机号格式不对");
			} else {
				SignParam sp = new SignParam();
				// All three update requests share tag 0, so the response handler switches on
				// update_type again to know what changed.
				switch (update_type) {
				case 0:
					sp.put("method", "user.updateprop");
					sp.put("userid", userId);
					sp.put("propName", "nickName");
					sp.put("nickName", phone);
					doRequest(sp.getParams(), null, 0, true);
					break;
				case 1:
					sp.put("method", "user.updateprop");
					sp.put("userid", userId);
					sp.put("propName", "phone");
					sp.put("phone", phone);
					doRequest(sp.getParams(), null, 0, true);
					break;
				case 2:
					sp.put("method", "datas.mediarename");
					sp.put("userid", userId);
					sp.put("id", id);
					sp.put("name", phone);
					doRequest(sp.getParams(), null, 0, true);
					break;
				}

			}
		}
	}

	@Override
	public void OnHttpTaskComplete(String result, int type) {
		switch (type) {
		case 0:
			try {
				// For tag 0, success needs both a parsed content map and isSuccess. A null map, a
				// server failure or any exception shows a failure toast and leaves the screen
				// open.
				Map<String, String> re = getContent(result);
				if (re != null) {
					if (isSuccess(result)) {
						switch (update_type) {
						case 0:
							// Codes 1 and 5 are the receiver types MyPersonInformationActivity
							// maps to nickname and phone. Rename sends the public broadcast
							// instead.
							SendBroadUtil.sendUpdatePerson(this, 1, phone);
							break;
						case 1:
							SendBroadUtil.sendUpdatePerson(this, 5, phone);
							break;
						case 2:
							SendBroadUtil.sendPublic(this);
							break;
						}

						// The activity closes only after the broadcast has been sent.
						finish();
					} else {
						ToastUtil.show(this, "失败");
					}
				} else {
					ToastUtil.show(this, "失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.show(this, "失败");
			}

			break;
		case 1:
			if (isSuccess(result)) {
				ToastUtil.show(this, "验证码已经发送至手机！");
				btnPVerify.setVisibility(View.GONE);
				llPVerify.setVisibility(View.VISIBLE);
			} else {
				ToastUtil.show(this, "发送失败");
			}
			break;
		case 2:
			if (isSuccess(result)) {
				// Code 6 makes the profile screen set the number and mark it verified.
				SendBroadUtil.sendUpdatePerson(this, 6, phone);
				finish();
			} else {
				// A failure whose content has no message key shows nothing.
				Map<String, String> content = getContent(result);
				if (content != null && content.size() > 0) {
					if (content.containsKey("message")) {
						 ToastUtil.show(this,content.get("message"));
					}
				}
			}
			break;
		}
	}

	@Override
	public void OnHttpNetWork(String msg) {

	}

	@Override
	public void OnHttpFailure(String msg) {

	}
}
