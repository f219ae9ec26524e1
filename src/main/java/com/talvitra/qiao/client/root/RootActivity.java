/*
 * Base activity for screens that POST requests to Constant.ROOT_URL through one shared HttpUtils
 * and get the results back through the IRoot callbacks. onCreate fixes the order: setView, view
 * injection, registration with RootApp, then initDatas. The four-argument doRequest handles no
 * network and failures itself with toasts and can show a loading dialog, while the two-argument
 * form passes those cases to OnHttpNetWork and OnHttpFailure. In both forms, type reaches
 * OnHttpTaskComplete unchanged, so one handler can tell which request answered.
 */
package com.talvitra.qiao.client.root;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.sign.Constant;
import com.talvitra.qiao.client.utils.DebugLog;
import com.talvitra.qiao.client.utils.LoadingDialog;
import com.talvitra.qiao.client.utils.NetWorkUtil;
import com.talvitra.qiao.client.utils.ResultUitl;
import com.talvitra.qiao.client.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

public abstract class RootActivity extends FragmentActivity implements IRoot {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setView must run before ViewUtils.inject so the layout exists when annotated fields are
		// bound, and initDatas comes last so it can use them.
		setView();
		ViewUtils.inject(this);
		RootApp.getApp().registerActivity(this);
		initDatas();
	}

	/**
	 * Static, so it is created on the first call and then reused by every RootActivity subclass.
	 */
	private static HttpUtils mHttpUtils = null;

	@Override
	public HttpUtils getHttpInstance() {
		if (mHttpUtils == null) {
			mHttpUtils = new HttpUtils();
		}
		return mHttpUtils;
	}
	/**
	 * msg is only the loading dialog text; inside onFailure that name refers to the library's
	 * error message instead.
	 */
	public void doRequest(RequestParams params,final String msg,final int type,final boolean isDialog) {
		if (!NetWorkUtil.checkNet(this)) {
			ToastUtil.show(this, getResources().getString(R.string
				.check_network));
		} else {
			if (isDialog) {
				createDialog(msg);
			}
			getHttpInstance().send(HttpRequest.HttpMethod.POST,
					Constant.ROOT_URL,params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (isDialog) {
								closeDialog();
							}
							OnHttpTaskComplete(responseInfo.result, type);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							if (isDialog) {
								closeDialog();
							}
							ToastUtil.show(RootActivity.this, getString(R.string.request_wrong));
						}
					});
		}
	}

	@Override
	public void doRequest(RequestParams params, final int type) {
		if (!NetWorkUtil.checkNet(this)) {
			OnHttpNetWork(getResources().getString(R.string
					.check_network));
		} else {
			getHttpInstance().send(HttpRequest.HttpMethod.POST,
					Constant.ROOT_URL, params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							OnHttpTaskComplete(responseInfo.result, type);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							OnHttpFailure(getString(R.string.request_wrong));

						}
					});
		}
	}

	@Override
	public Map<String,String> getContent(String result) {
		return ResultUitl.getContent(result);
	}

	@Override
	public List<Map> getLists(String result) {
		return ResultUitl.getLists(result);
	}

	@Override
	public boolean isSuccess(String result) {
		return ResultUitl.isSuccess(result);
	}

	/**
	 * One dialog serves every request of this activity, so the first request with isDialog to
	 * finish dismisses it even while others are still pending.
	 */
	private LoadingDialog mDialog = null;

	public void createDialog(String msg) {
		// An existing dialog is reused, so msg only takes effect when none exists; closeDialog
		// nulls the field so the next call builds a new one with new text.
		if (mDialog == null)
			mDialog = new LoadingDialog(this, msg);
		mDialog.show();
	}
	public void closeDialog() {
		// If dismissing fails, the error is swallowed and the reference is dropped, so the next
		// createDialog starts fresh.
		try {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
				mDialog = null;
			}
		} catch (Exception e) {
			mDialog = null;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking runs only when DebugLog.deMode() returns true; onPause uses the
		// same check so the calls stay paired.
		if (DebugLog.deMode()) {
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (DebugLog.deMode()) {
			MobclickAgent.onPause(this);
		}
	}

}
