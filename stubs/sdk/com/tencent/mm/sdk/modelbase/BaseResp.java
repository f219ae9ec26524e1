// Stand-in for the WeChat SDK's BaseResp, written from the app's calls (WXPayEntryActivity1 switches on 0, -1, -2).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;

	public abstract int getType();
}
