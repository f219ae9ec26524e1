/*
 * Immutable holder for one notification link, its shown text and its herf target, as built by
 * UnitUtil.parseHerf.
 */
package com.talvitra.qiao.client.utils;

/**
 * 通知中的一个链接：文字和 herf（"类型/id"）
 */
public class HerfUtil {
	private String content;
	private String herf;

	public HerfUtil(String content, String herf) {
		this.content = content;
		this.herf = herf;
	}

	public String getContent() {
		return content;
	}

	public String getHerf() {
		return herf;
	}
}
