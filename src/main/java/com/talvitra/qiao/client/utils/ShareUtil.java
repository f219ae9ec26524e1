/*
 * Shows the ShareSDK one-key share panel for a lesson. getIntance creates one shared instance,
 * which initialises the SDK and the static OnekeyShare. shared then fills that panel with the
 * lesson link, title, text and image and shows it.
 */
package com.talvitra.qiao.client.utils;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.talvitra.qiao.client.R;

public class ShareUtil {

	private static ShareUtil mShareUtil = null;
	private Context mContext = null;
	
	private static final String APP_NAME = "七巧";
	/**
	 * The lesson id is appended as is, so id "42" gives the URL ending in lessonId=42. That URL is
	 * used as the title, page and site URL.
	 */
	private static final String URL = "http://www.lessons.example/lesson.dhtml?lessonId=";

	private static OnekeyShare oks = null;

	public ShareUtil(Context mContext) {
		this.mContext = mContext;
		ShareSDK.initSDK(mContext);
		oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
	}

	/**
	 * Only the first call's Context is kept; later calls return the same instance and ignore their
	 * argument.
	 */
	public static ShareUtil getIntance(Context mContext) {
		if (null == mShareUtil) {
			mShareUtil = new ShareUtil(mContext);
		}
		return mShareUtil;
	}

	public void shared(String id, String title, String content, String imageUrl) {
		String url = URL + id;
		oks.setNotification(R.drawable.logo, APP_NAME);
		oks.setTitle(title);
		oks.setTitleUrl(url);
		oks.setText(content);
		oks.setImageUrl(imageUrl);
		oks.setUrl(url);
		oks.setComment("");
		oks.setSite(APP_NAME);
		oks.setSiteUrl(url);
		oks.show(mContext);
	}
}
