/*
 * Shows a WebView that loads a fixed login page. Once that page finishes loading, it calls the
 * page's JavaScript function getLoginParam with the user's stored login parameter, escaped into a
 * JavaScript string literal. The "mapkey" intent extra decides whether leaving the screen also
 * opens MainActivity, whether by the title bar's left button or by the back key.
 */
package com.talvitra.qiao.client.homepage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.talvitra.qiao.client.MainActivity;
import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.root.RootActivity;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.UserUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 网页登录页面，加载完成后传入登录参数
 */
public class WebActivity extends RootActivity {
	@ViewInject(R.id.btnLeft) private Button btnLeft;
	@ViewInject(R.id.btnRight) private Button btnRight;
	@ViewInject(R.id.tvMiddleTitle) private TextView tvMiddleTitle;
	@ViewInject(R.id.mWebView) private WebView mWebView;
	
	/**
	 * Read from UserUtil in initDatas and sent to the page only after that page has loaded.
	 */
	private String loginParam = null;
	private static final String LOGINURL = "https://203.0.113.10:8080/main/sp/201561/android-app-login.jsp";
	/**
	 * Copied from the "mapkey" intent extra; the value 1 makes back() open MainActivity before
	 * finishing.
	 */
	private int type = 0;
	
	@Override
	public void setView() {
		setContentView(R.layout.activity_web);
	}

	@Override
	public void initDatas() {
		btnLeft.setBackgroundResource(R.drawable.back);
		tvMiddleTitle.setText("晒手艺");
		btnRight.setVisibility(View.GONE);

		type = getIntent().getIntExtra("mapkey", 0);
		
		loginParam = UserUtil.getLoginParam(WebActivity.this);
		
		final Activity activity = this;
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// WebView progress runs from 0 to 100 while the activity's progress scale runs
				// from 0 to 10000, so 45 becomes 4500.
				activity.setProgress(progress * 100);
			}
		});

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		mWebView.loadUrl(LOGINURL);
		mWebView.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// the login parameter goes only to the login page itself
				if (url == null || !url.startsWith(LOGINURL))
					return;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// String.valueOf turns a null loginParam into the text "null". The escaped
						// value is wrapped in single quotes so it arrives as one string argument.
						mWebView.loadUrl("javascript:getLoginParam('" + toJsString(String.valueOf(loginParam)) + "')");
					}
				});
			}
		});
	}

	private static String toJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int j = hex.length(); j < 4; j++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		return sb.toString();
	}

	@Override
	public void OnHttpTaskComplete(String result, int type) {}

	@OnClick({R.id.btnLeft})
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			back();
			break;
		}
	}

	@Override
	public void OnHttpNetWork(String msg) {
	}

	@Override
	public void OnHttpFailure(String msg) {
	}

	private void back(){
		if(type == 1)
			IntentUtil.jump(WebActivity.this,MainActivity.class);
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
