/*
 * Writes a map as flat request XML, turns a flat XML reply into a map from tag to text, and copies
 * fields from the reply into a PayReq for the payment SDK.
 */
package com.talvitra.qiao.client.payweixin;

import android.util.Xml;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 微信支付：统一下单的 XML、解析应答、生成 PayReq（不签名）
 */
public class WeiXinSignUtils {

	public static String genProductArgs(Map<String, String> order) {
		StringBuilder sb = new StringBuilder("<xml>");
		for (Map.Entry<String, String> e : order.entrySet()) {
			// Values are inserted without escaping, so callers must pass text that contains no <
			// or &.
			sb.append('<').append(e.getKey()).append('>').append(e.getValue())
					.append("</").append(e.getKey()).append('>');
		}
		return sb.append("</xml>").toString();
	}

	public static Map<String, String> decodeXml(String content) {
		Map<String, String> xml = new HashMap<String, String>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(content));
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				// Every start tag except the root xml becomes a key holding its text. A repeated
				// tag keeps the last value, and a parse error returns whatever was read up to that
				// point.
				if (parser.getEventType() == XmlPullParser.START_TAG && !"xml".equals(parser.getName())) {
					xml.put(parser.getName(), parser.nextText());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xml;
	}

	public static BaseReq getPayReq(Map<String, String> map) {
		PayReq req = new PayReq();
		req.appId = map.get("appid");
		req.partnerId = map.get("mch_id");
		req.prepayId = map.get("prepay_id");
		req.nonceStr = map.get("nonce_str");
		// The timestamp is in Unix seconds, taken when the request is built.
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.packageValue = "Sign=WXPay";
		req.sign = map.get("sign");
		return req;
	}
}
