// Stand-in for ShareSDK's QQ platform, written from the app's calls: only its name is used.
package cn.sharesdk.tencent.qq;

public class QQ {
	public static final String NAME = "QQ";
}
