/*
 * Posts a purchase of a single item to the buy-goods URL. It wraps one JSON object of order fields
 * in a one-element array, the same body shape HttpCartClientUtil sends for a cart. The request
 * runs on a new thread. An HTTP 200 reply whose JSON code is 200 opens PaySuccessActivity through
 * the constructor's context. A non-200 status, another code, or a protocol, IO or JSON error shows
 * a failure toast instead.
 */
package com.nordato.cn.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.nordato.cn.PaySuccessActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 自定义 WebServices 请求工具类
 *
 */
public class HttpClientUtil {
	private Context context;
	/**
	 * Filled on the background thread from a 200 reply body. buyGoods returns the field's value at
	 * the moment start() returns, which may come before this request's reply lands here.
	 */
	private String responseData;

	public HttpClientUtil(Context context) {
		super();
		this.context = context;
	}

	public String buyGoods(final float join_person, int join_qishu, int goods_id, int good_qishu, int user_id, int zhifu_type, String buy_ip, String buy_city) {

		final String path = HttpUrlConstant.BUY_GOODS;

		final HttpPost request = new HttpPost(path);
		JSONObject jsonParam = new JSONObject();
		try {
			jsonParam.put("in_joinPerson", join_person);
			jsonParam.put("in_joinQishu", join_qishu);
			jsonParam.put("in_goodId", goods_id);
			jsonParam.put("in_goodQishu", good_qishu);
			jsonParam.put("in_userId", user_id);
			jsonParam.put("in_zhifuType", zhifu_type);
			jsonParam.put("in_buyip", buy_ip);
			jsonParam.put("in_buycity", buy_city);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The one-element array matches the per-item array body that HttpCartClientUtil builds.
		JSONArray jaonArray = new JSONArray();
		jaonArray.put(jsonParam);

		StringEntity entity = null;
		try {
			entity = new StringEntity(jaonArray.toString(), "utf-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		entity.setContentEncoding("UTF-8");
		entity.setContentType("application/json");
		request.setEntity(entity);

		// 声明HttpClient对象
		final HttpClient client = new DefaultHttpClient();
		// Android does not allow network calls on the main thread, so each call to buyGoods starts
		// its own thread to run execute.
		new Thread() {
			@Override
			public void run() {
				// 服务器端返回的消息
				try {
					// 发起请求并等待响应
					HttpResponse response = client.execute(request);
					// 判断请求是否成功
					if (response.getStatusLine().getStatusCode() == 200) {
						responseData = EntityUtils.toString(response
								.getEntity());
						System.out.println("data=responseData===="
								+ responseData);
						JSONObject resultJsonObject = new JSONObject(responseData);
						int code = resultJsonObject.getInt("code");
						// Success needs both an HTTP 200 status and a JSON code of 200. Returning
						// here skips the failure toast, which a 200 reply with a different code
						// still reaches.
						if(code==200){
							// 跳转到购买成功界面
							Intent intent = new Intent(context,PaySuccessActivity.class);
							context.startActivity(intent);
							return;
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 购买被拒、服务器出错、没有应答或应答不是 JSON 时都告诉用户；Toast 只能在主线程显示
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context,"购买失败！！",Toast.LENGTH_LONG).show();
					}
				});
			}
		}.start();

		return responseData;
	}

}
