// Stand-in for the WeChat SDK's ConstantsAPI, written from the app's calls (WXPayEntryActivity1 compares with 5).
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
	int COMMAND_PAY_BY_WX = 5;
}
