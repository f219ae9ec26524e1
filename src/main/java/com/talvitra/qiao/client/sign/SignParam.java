/*
 * Collects string key-value pairs as body parameters of an xUtils RequestParams, which is handed
 * out as is for building a request.
 */
package com.talvitra.qiao.client.sign;

import com.lidroid.xutils.http.RequestParams;

/**
 * 请求参数：每个 put 都作为 body 参数，按顺序
 */
public class SignParam {

	private RequestParams params = new RequestParams();

	public void put(String key, String value) {
		params.addBodyParameter(key, value);
	}

	public RequestParams getParams() {
		return params;
	}
}
