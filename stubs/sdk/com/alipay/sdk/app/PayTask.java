// Stand-in for Alipay's PayTask, written from the app's calls: there is no Alipay here, so every
// payment answers cancelled/unpaid (resultStatus 6001), which pay.PayResult reads as not paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
