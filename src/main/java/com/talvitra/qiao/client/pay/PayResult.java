/*
 * Takes the text between the braces after resultStatus= in the raw result string. If that pattern
 * is absent, the status stays null.
 */
package com.talvitra.qiao.client.pay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝结果 "resultStatus={..};memo={..};result={..}"
 */
public class PayResult {

	private String resultStatus;

	public PayResult(String rawResult) {
		Matcher m = Pattern.compile("resultStatus=\\{([^}]*)\\}").matcher(rawResult);
		if (m.find()) {
			resultStatus = m.group(1);
		}
	}

	// "9000" 成功，"8000" 确认中，其余失败
	public String getResultStatus() {
		return resultStatus;
	}
}
