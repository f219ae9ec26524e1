/*
 * Lets the user request a withdrawal to an Alipay account or a bank card taken from the stored
 * user profile. initDatas picks the account shown and sets banktype ("2" for Alipay, "1" for the
 * bank card); when both accounts exist, a dialog lets the user switch. Two requests can be sent:
 * an SMS code ("sms.send", tag 0) and the withdrawal itself ("account.newdraw", tag 1).
 * OnHttpTaskComplete uses that tag to pick the success message, and it closes the screen only
 * after a successful withdrawal.
 */
package com.talvitra.qiao.client.mine;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.WithDrawAdapter;
import com.talvitra.qiao.client.root.RootActivity;
import com.talvitra.qiao.client.sign.SignParam;
import com.talvitra.qiao.client.sign.User;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.ToastUtil;
import com.talvitra.qiao.client.utils.UserUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：开始提现activity
 * 
 */
public class WithDrawStartActivity extends RootActivity {

	@ViewInject(R.id.btnLeft)
	private Button btnLeft;// 返回按钮
	@ViewInject(R.id.tvMiddleTitle)
	private TextView tvMiddleTitle;// 中间标题

	@ViewInject(R.id.tvAccountType)
	private TextView tvAccountType;// 账号类型
	@ViewInject(R.id.tvAccountNo)
	private TextView tvAccountNo;// 账号

	@ViewInject(R.id.etMoney)
	private EditText etMoney;// 提现金额
	@ViewInject(R.id.etAuthCode)
	private EditText etAuthCode;// 验证码
	private String userId;// 用户id
	private List<Map> datas = new ArrayList<Map>();// 数据源
	/**
	 * Starts as "2" (Alipay), so if the user has no saved account at all, the withdrawal is still
	 * sent with "2".
	 */
	private String banktype = "2";// 提现账号类型

	@Override
	public void setView() {
		setContentView(R.layout.acticity_withdraw_start);

	}

	@Override
	public void initDatas() {

		// 返回按钮
		btnLeft.setBackgroundResource(R.drawable.back);
		// 中间标题
		tvMiddleTitle.setText("提现");
		// 用户id
		userId = UserUtil.getUserId(this);
		// datas holds at most two accounts, Alipay first and then the bank card. The account shown
		// (and banktype) defaults to Alipay and falls back to the bank card only when no Alipay
		// account is set.
		User u = UserUtil.getUser(this);
		if (u != null) {
			String zhifubao = u.getZhifubao();
			if (!TextUtils.isEmpty(zhifubao)) {
				Map alipay = new HashMap();
				alipay.put("type", "2");
				alipay.put("name", "支付宝");
				alipay.put("account", zhifubao);
				datas.add(alipay);
				tvAccountType.setText("支付宝");
				tvAccountNo.setText(zhifubao);
			}
			String idNo = u.getIdno();
			if (!TextUtils.isEmpty(idNo)) {
				Map bankCard = new HashMap();
				bankCard.put("type", "1");
				bankCard.put("name", u.getBankname());
				bankCard.put("account", idNo);
				datas.add(bankCard);

				if (TextUtils.isEmpty(zhifubao)) {
					banktype = "1";
					tvAccountType.setText(u.getBankname());
					tvAccountNo.setText(idNo);
				}
			}
		}

	}

	/**
	 * 事件监听
	 */
	@OnClick({ R.id.btnLeft, R.id.rlSelect, R.id.btnSendAuthCode,
			R.id.btnApplyWD, R.id.tvWDRecord })
	public void onClick(View view) {
		switch (view.getId()) {
		// 选择账号类型
		case R.id.rlSelect:
			// The picker opens only when both accounts are present; with one account or none,
			// tapping does nothing.
			if (datas.size() > 1) {
				dialog();
			}
			break;
		// 重新发送验证码
		case R.id.btnSendAuthCode:
			sendAgain();
			break;
		// 申请提现
		case R.id.btnApplyWD:
			withdraw();
			break;
		// 跳转到提现记录
		case R.id.tvWDRecord:
			IntentUtil.jump(this, WithDrawRecordActivity.class);
			break;
		// 图片点击返回事件
		case R.id.btnLeft:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 重新发送验证码
	 */
	private void sendAgain() {

		String phone = UserUtil.getMobile(this);
		// With no stored mobile number, no request is made and a failure toast is shown instead.
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.show(this, "发送验证码失败");
			return;
		}

		SignParam sp = new SignParam();
		sp.put("method", "sms.send");
		sp.put("userid", userId);
		sp.put("mobileno", phone);

		// Tag 0 makes OnHttpTaskComplete show the "code sent" message.
		doRequest(sp.getParams(), null, 0, true);
	}

	/**
	 * 申请提现
	 */
	private void withdraw() {

		String amount = etMoney.getText().toString().trim();
		String authcode = etAuthCode.getText().toString().trim();

		// Only emptiness is checked here; the amount is sent as the trimmed text the user typed.
		if (TextUtils.isEmpty(amount)) {
			ToastUtil.show(this, "请输入提现金额!");
			return;
		}

		if (TextUtils.isEmpty(authcode)) {
			ToastUtil.show(this, "请输入验证码!");
			return;
		}

		SignParam sp = new SignParam();
		sp.put("method", "account.newdraw");
		sp.put("userid", userId);
		sp.put("amount", amount);
		sp.put("banktype", banktype);
		sp.put("authcode", authcode);

		// Tag 1 makes a successful reply show the success toast and close this screen.
		doRequest(sp.getParams(), null, 1, true);
	}

	/**
	 * dialog选择提现账号类型
	 */
	private void dialog() {

		final Dialog dia = new Dialog(this, R.style.dialog_style);
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_withdraw,
				null);
		dia.setContentView(v);// 往这个Dialog中加入子View

		Window win = dia.getWindow();// 得到对话框的窗口．
		WindowManager m = getWindowManager();
		WindowManager.LayoutParams lp = win.getAttributes();// 得到对话框的布局参数．
		win.setGravity(Gravity.CENTER);// 可以控制dialog在屏幕中的位置
		Display d = m.getDefaultDisplay();// 获取屏幕宽、高用
		// Sets the dialog's width to the screen's width.
		lp.width = d.getWidth();// 宽度为屏幕宽度
		win.setAttributes(lp);// 设置生效.

		PullToRefreshListView lvTeacherList = (PullToRefreshListView) v
				.findViewById(R.id.lvTeacherList);

		// The adapter lists the same two-entry datas built in initDatas, Alipay first when
		// present.
		WithDrawAdapter mAdapter = new WithDrawAdapter(this, datas);
		lvTeacherList.setAdapter(mAdapter);

		mAdapter.setOnClickWithDrawListener(new WithDrawAdapter.OnClickWithDrawListener() {

			@Override
			public void doOnClickListener(Map data) {
				// Concatenating with "" turns each map value into a String, so banktype and both
				// labels now follow the chosen entry.
				banktype = data.get("type") + "";
				tvAccountType.setText(data.get("name") + "");
				tvAccountNo.setText(data.get("account") + "");
				dia.dismiss();
			}
		});

		dia.setCanceledOnTouchOutside(true);
		dia.show();
	}

	/**
	 * 回调方法
	 */
	@Override
	public void OnHttpTaskComplete(String result, int type) {

		// One failure toast covers both request types, so the user is not told whether the SMS or
		// the withdrawal failed.
		if (isSuccess(result)) {
			switch (type) {
			case 0:
				ToastUtil.show(this, "验证码已经发送至手机！");
				break;
			case 1:
				ToastUtil.show(this, "恭喜提现成功，请查询提现帐号！");
				finish();
				break;
			default:
				break;
			}
		} else {
			ToastUtil.show(this, "失败");
		}
	}

	/**
	 * 网络不通提示
	 */
	@Override
	public void OnHttpNetWork(String msg) {

	}

	/**
	 * 请求失败提示
	 */
	@Override
	public void OnHttpFailure(String msg) {
	}

}
