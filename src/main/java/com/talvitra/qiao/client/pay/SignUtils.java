/*
 * Joins each order entry as key="value" with & between entries, in the map's iteration order, so
 * passing a LinkedHashMap keeps the field order.
 */
package com.talvitra.qiao.client.pay;

import java.util.Map;

/**
 * 由服务器的订单字段拼出支付宝订单串 key="value"&...（签名方式不明，不签名）
 */
public class SignUtils {

	public static String getPayInfo(Map<String, String> order) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : order.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append("=\"").append(e.getValue()).append('"');
		}
		return sb.toString();
	}
}
