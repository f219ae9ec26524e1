// Stand-in for the WeChat SDK's WXAPIFactory, written from the app's calls: there is no WeChat here,
// so no payment completes. Each pay request is answered as WeChat answers an app, unpaid: sendReq
// starts the activity that made the IWXAPI again (single top, so it gets the answer in onNewIntent)
// with the answer in the intent, and handleIntent turns that intent into onResp with ERR_USER_CANCEL.
// Only test code may hand the app an answer with another code. Keeps the Context without touching it
// until a request is sent (the app calls createWXAPI from field initialisers).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
	/** The extras of an answer: the command it answers and its error code. */
	private static final String COMMAND = "wxapi_command", ERR_CODE = "wxapi_errcode";

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(COMMAND)) {
					return false;
				}
				final int command = intent.getIntExtra(COMMAND, 0);
				BaseResp resp = new BaseResp() {
					@Override
					public int getType() {
						return command;
					}
				};
				resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_COMM);
				handler.onResp(resp);
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq)) {
					return false;
				}
				context.startActivity(new Intent(context, context.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
						.putExtra(COMMAND, ConstantsAPI.COMMAND_PAY_BY_WX)
						.putExtra(ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL));
				return true;
			}
		};
	}
}
