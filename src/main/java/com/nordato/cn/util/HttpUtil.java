/*
 * Lazily created singleton offering a connectivity check and a blocking POST helper. The helper
 * returns the response body as a UTF-8 string, or null when an IOException occurs.
 */
package com.nordato.cn.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 *
 * 网络请求工具类
 *
 */
public class HttpUtil {

	private static HttpUtil instance;

	public static HttpUtil getInstance() {
		if (instance == null) {
			instance = new HttpUtil();
		}
		return instance;
	}

	private HttpUtil() {

	}

	// 是否有可用网络
	public boolean isNetWorkAccess(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, which counts as
		// offline.
		return info != null && info.isConnected();
	}

	// POST 请求，url 已带参数，param 不为空时作为请求体
	public String postAccessServer(String url, String param) {
		// Blocks until the response arrives, so it must not be called on the main thread; a new
		// client is created for each call.
		HttpPost request = new HttpPost(url);
		HttpClient client = new DefaultHttpClient();
		try {
			// With a null param the POST is sent without a body, and the parameters travel only in
			// the URL.
			if (param != null) {
				request.setEntity(new StringEntity(param, "utf-8"));
			}
			HttpResponse response = client.execute(request);
			return EntityUtils.toString(response.getEntity(), "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
