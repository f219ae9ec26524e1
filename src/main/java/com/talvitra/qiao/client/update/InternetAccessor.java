/*
 * Wraps Apache HttpClient for the update code. getConnect builds a client with one-minute
 * timeouts, and the request methods issue GET or POST calls on a caller-supplied client. Responses
 * come back as strings, streams or a bitmap. Failures are logged and swallowed, so callers get an
 * empty string, null, or an array with null slots instead of an exception. convertStreamToString
 * is the shared text decoder and closes the stream it reads.
 */
package com.talvitra.qiao.client.update;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;

/**
 * 网络访问
 */
public class InternetAccessor {

	// 移动网络接入点
	public static Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");

	/** 重新设置连接超时 */
	public HttpClient getConnect(Context ctx) {
		// Builds a new client on every call; callers pass it to one of the request methods below.
		// Timeouts are in milliseconds, so 60000 allows one minute to connect and one minute of
		// silence between reads.
		HttpClient httpClient = new DefaultHttpClient();

		// 设置连接超时和 Socket 超时
		httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);
		httpClient.getParams().setParameter(HttpConnectionParams.TCP_NODELAY,
				true);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				60000);
		// Browser-compatible cookie handling lets cookies from one response be sent again on later
		// calls made with the same client.
		httpClient.getParams()
				.setParameter(ClientPNames.COOKIE_POLICY,
						CookiePolicy.BROWSER_COMPATIBILITY);
		return httpClient;
	}

	/**
	 * 获取网络类型
	 * 
	 * @param ctx
	 * @return 1 WIFI, 2 移动网络, -1 无网络
	 */
	public static int getNetType(Context ctx) {
		// Stays -1 when there is no connectivity service, no active network, or an active network
		// whose type name is neither WIFI nor MOBILE, such as ethernet.
		int nType = -1;
		ConnectivityManager conn = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (conn != null) {
			NetworkInfo netInfo = conn.getActiveNetworkInfo();
			if (netInfo != null) {
				String nName = netInfo.getTypeName();
				// Names are upper-cased before comparing, so "wifi" and "WIFI" both give 1.
				if (nName.toUpperCase().equals("WIFI")) {
					nType = 1;
				} else if (nName.toUpperCase().equals("MOBILE")) {
					nType = 2;
				}

			}
		}

		return nType;
	}

	

	/**
	 * @param httpClient
	 * @param urlPath
	 *            请求地址
	 * @return Object[] 图片和 Set-Cookie 头
	 */
	public Object[] getCheckCode(HttpClient httpClient, String urlPath) {
		// Slot 0 receives the decoded Bitmap and slot 1 the Set-Cookie header array. Both stay
		// null if the request throws, so callers must check before casting.
		Object[] objs = new Object[2];
		// 建立HttpGet对象
		HttpUriRequest httpRequest = new HttpGet(urlPath);
		try {
			// 取得HttpResponse
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			Header cookie[] = httpResponse.getHeaders("Set-Cookie");
			InputStream is = httpResponse.getEntity().getContent();
			// The body is fully buffered by readStream before decoding. BitmapFactory returns null
			// for bytes that are not an image, and a null buffer makes the stream constructor
			// throw, which the catch below absorbs.
			Bitmap bit = BitmapFactory
					.decodeStream(new ByteArrayInputStream(readStream(is)));
			objs[0] = bit;
			objs[1] = cookie;

			System.out.println(cookie);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Log.e("InternetAccessor", e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("InternetAccessor", "byte:" + objs);
		return objs;

	}

	/**
	 * 输入流 转 字节
	 * 
	 * @param inStream
	 * @return
	 * @throws Exception
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		// Copies in 1024-byte chunks until read returns -1. A read error is logged and yields null
		// rather than an exception. inStream stays open; only the byte buffer is closed here.
		ByteArrayOutputStream outStream = null;
		byte[] data = null;
		try {
			outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			data = outStream.toByteArray();
		} catch (Exception e) {
			Log.e("InternetAccessor", e.getMessage(), e);
		} finally {
			if (outStream != null)
				try {
					outStream.close();
				} catch (Exception e) {
				}
		}
		return data;
	}

	/**
	 * 网络 发送数据
	 * 
	 * @param httpClient
	 * @param parame
	 * @param urlPath
	 * @return
	 */
	public String requestData(HttpClient httpClient, List<NameValuePair> parame,
			String urlPath, Header[] headers, String code) {
		// 建立HttpPost对象
		HttpUriRequest httpRequest = new HttpPost(urlPath);
		// Stays empty unless the server answers 200, so an empty result cannot tell an HTTP error
		// from an empty body.
		String strResult = "";
		try {
			if (headers != null && headers.length > 0)
				httpRequest.setHeaders(headers);
			// A UTF-8 form body is attached only for a non-empty list; a null or empty parame
			// sends a POST with no body.
			if (parame != null && parame.size() > 0)
				((HttpPost) httpRequest).setEntity(new UrlEncodedFormEntity(
						parame, HTTP.UTF_8));
			// 取得HttpResponse
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// 若状态码为200 ok
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				InputStream is = httpResponse.getEntity().getContent();
				// code names the charset used to decode the reply, for example "GBK" as used by
				// UpdateApplication.
				strResult = convertStreamToString(is, code);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 取出回应字串
		return strResult;
	}

	/**
	 * 网络 发送数据
	 * 
	 * @param httpClient
	 * @param requestStr
	 * @param urlPath
	 * @return
	 */
	public String requestWebServiceData(HttpClient httpClient,
			String requestStr, String urlPath, String code) {
		// 建立HttpPost对象
		HttpUriRequest httpRequest = new HttpPost(urlPath);
		String strResult = "";
		try {
			// The request text is encoded as UTF-8 and sent with its exact byte length under a
			// SOAP 1.2 content type. A null requestStr sends a POST with no body and no content
			// type.
			if (requestStr != null) {
				byte[] b = requestStr.getBytes("utf-8");
				InputStream is = new ByteArrayInputStream(b, 0, b.length);
				HttpEntity resEntity = new InputStreamEntity(is, b.length);
				httpRequest.setHeader("Content-Type",
						"application/soap+xml; charset=utf-8");
				((HttpPost) httpRequest).setEntity(resEntity);
			}
			// 取得HttpResponse
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// Unlike requestData, the body is read whatever the status code, so error pages come
			// back as text.
			InputStream is = httpResponse.getEntity().getContent();
			strResult = convertStreamToString(is, code);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 取出回应字串
		return strResult;
	}

	/**
	 * 网络 GET 请求数据
	 * 
	 * @param httpClient
	 * @param urlPath
	 * @param code
	 * @return
	 */
	public String requestGetDate(HttpClient httpClient, String urlPath,
			String code) {
		// 空字符串
		String content = "";
		// 建立HttpGet对象
		HttpUriRequest httpRequest = new HttpGet(urlPath);
		// Reads the body regardless of status; on any exception content keeps its initial empty
		// string.
		try {
			// 取得HttpResponse
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			InputStream is = httpResponse.getEntity().getContent();
			// convertStreamToString can still return null here if closing the stream fails.
			content = convertStreamToString(is, code);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Log.e("InternetAccessor", e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("InternetAccessor", "byte:" + content);
		return content;
	}

	/**
	 * 请求数据 返回输入流
	 * 
	 * @param httpClient
	 * @param urlPath
	 * @return
	 */
	public InputStream requestGetData(HttpClient httpClient, String urlPath) {
		// 输入流
		InputStream is = null;
		// 建立HttpGet对象
		HttpUriRequest httpRequest = new HttpGet(urlPath);
		// Returns the open response stream only on status 200, otherwise null. The caller must
		// read and close it.
		try {
			// 取得HttpResponse
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// 若状态码为200 ok
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				is = httpResponse.getEntity().getContent();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Log.e("InternetAccessor", e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}

	/**
	 * 站点返回 信息 转 字符串方法
	 * 
	 * @param is
	 * @param code
	 * @return
	 */
	public static String convertStreamToString(InputStream is, String code) {
		// Reads line by line through an 8192-character buffer and appends "\n" after each line, so
		// "a\r\nb" becomes "a\nb\n" with a trailing newline.
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, code), 8192);
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			// On a read error, including an unknown charset name, the partial text is discarded
			// and an empty string is returned.
			sb.delete(0, sb.length());
		} finally {
			try {
				// The stream is closed after reading or failure. If closing throws, null is
				// returned even when text was read.
				is.close();
			} catch (IOException e) {
				return null;
			}
		}
		return sb.toString();
	}

}
