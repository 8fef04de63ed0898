/*
 * Requests a prepay order from the app's server for the current user and passes it to the WeChat
 * SDK as a signed PayReq. onCreate creates the API handle and request object, starts a background
 * lookup that fills the static user_ip and city, and converts the passed amount to fen. The pay
 * button sends user_ip, the amount, uid and isinsert 0 through RequestTask. The callback parses
 * the XML reply with decodeXml, fills req from mch_id and prepay_id, signs it with an MD5 over the
 * sorted fields plus the key, and calls sendReq.
 */
package com.nordato.cn;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.nordato.cn.util.HttpUtil;
import com.nordato.cn.util.IHandlerBack;
import com.nordato.cn.util.MD5;
import com.nordato.cn.util.RequestTask;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import com.nordato.cn.util.HttpUrlConstant;

public class WXPayActivity extends Activity {
	private IWXAPI api;
	PayReq req;
	/**
	 * Debug text of signing strings; every payment attempt appends to it and nothing clears it.
	 */
	StringBuffer sb;
	/**
	 * Static so it can be set in onCreate and read inside genAppSign in the callback.
	 */
	private static String key;// 用于签名的key
	/**
	 * Set by the lookup thread and null until that request finishes, so a quick tap puts the text
	 * "null" into the query.
	 */
	public static String user_ip;// 用户ip
	public static String city;// 城市
	public static final String sGetAddrUrl = System.getProperty("nordato.addr", "http://pv.sohu.com/cityjson?ie=utf-8");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxpay);

		api = WXAPIFactory.createWXAPI(this, null);

		req = new PayReq();
		sb = new StringBuffer();
		key = "YOUR_API_KEY";// 商户号的key值
		getLocateCityNameAndIp();// 获取ip和城市

		Bundle bundle = getIntent().getExtras();
		final int uid = bundle.getInt("userid");// 用户id
		// num is multiplied by 100, so 5 becomes 500 fen; a missing num reads as 0.
		final int total_money = bundle.getInt("num") * 100;// 总钱数（单位为分）
		// 微信支付点击
		Button appay_btn = (Button) findViewById(R.id.appay_btn);
		appay_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("user_ip----" + user_ip);
				System.out.println("total_money----" + total_money);
				System.out.println("uid----" + uid);
				System.out.println("isinsert----" + 0);
				getPrePayData(user_ip, total_money, uid, 0);// 发送微信预支付订单请求
				Toast.makeText(WXPayActivity.this, "获取订单中...",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 发送微信预支付订单请求
	 * 
	 * @param user_ip
	 * @param total_money
	 * @param uid
	 * @param isinsert
	 */
	public void getPrePayData(String user_ip, int total_money, int uid,
			int isinsert) {
		// Without network access no request is sent, though the button's toast still shows.
		if (!HttpUtil.getInstance().isNetWorkAccess(this)) {
			return;
		} else {
			try {
				String parameter = "user_ip=" + user_ip + "&total_money="
						+ URLEncoder.encode(Integer.toString(total_money), "UTF-8")
						+ "&uid="
						+ URLEncoder.encode(Integer.toString(uid), "UTF-8")
						+ "&isinsert="
						+ URLEncoder.encode(Integer.toString(isinsert),
								"UTF-8");

				RequestTask.getInstance().requestBase(
						HttpUrlConstant.WEIXIN_PAY + parameter, null,
						new IHandlerBack() {
							// Kept as callback fields so genPayReq can read the values
							// iHandlerBack extracted.
							private String partnerid;
							private String prepayid;

							@Override
							public void iHandlerBack(String result) {
								System.out.println("-------result----weixinData----"
												+ result);
								// 解析服务器返回的xml字符串
								Map<String, String> weixinData = decodeXml(result);

								System.out.println("mch_id---------"
										+ weixinData.get("mch_id"));
								System.out.println("nonce_str---------"
										+ weixinData.get("nonce_str"));
								System.out.println("prepay_id---------"
										+ weixinData.get("prepay_id"));
								System.out.println("appid---------"
										+ "YOUR_WX_APP_ID");
								// 商家中心id
								partnerid = weixinData.get("mch_id");
								// 预订单id
								prepayid = weixinData.get("prepay_id");
								String noncestr = weixinData.get("nonce_str");
								String timeStamp = String.valueOf(System
										.currentTimeMillis());
								System.out.println("timeStamp---->" + timeStamp);
								// 发起支付
								genPayReq();
								startPay();
							}

							// 生成支付请求
							private void genPayReq() {
								req.appId = "YOUR_WX_APP_ID";
								req.partnerId = partnerid;
								req.prepayId = prepayid;
								// The package field holds "prepay_id=" followed by the id, and it
								// is signed in that form.
								req.packageValue = "prepay_id=" + prepayid;
								req.nonceStr = genNonceStr();
								req.timeStamp = String.valueOf(genTimeStamp());
								// 生成签名参数列表
								List<NameValuePair> signParams = new LinkedList<NameValuePair>();
								signParams.add(new BasicNameValuePair("appid",
										req.appId));
								signParams.add(new BasicNameValuePair(
										"noncestr", req.nonceStr));
								signParams.add(new BasicNameValuePair("package",
										req.packageValue));
								signParams
										.add(new BasicNameValuePair("partnerid",
												req.partnerId));
								signParams.add(new BasicNameValuePair(
										"prepayid", req.prepayId));
								signParams.add(new BasicNameValuePair(
										"timestamp", req.timeStamp));
								// 生成签名
								req.sign = genAppSign(signParams);
								sb.append("sign\n" + req.sign + "\n\n");
								// 测试用
								Log.e("orion", signParams.toString());
							}

							// 生成微信支付签名
							private String genAppSign(
									List<NameValuePair> params) {
								// Builds a string such as
								// "appid=A&noncestr=N&package=prepay_id=P&partnerid=M&prepayid=P&timestamp=T&key=K"
								// and returns the MD5 digest of its bytes; this local sb hides the
								// field, which is reached below through WXPayActivity.this.sb.
								StringBuilder sb = new StringBuilder();
								for (int i = 0; i < params.size(); i++) {
									sb.append(params.get(i).getName());
									sb.append('=');
									sb.append(params.get(i).getValue());
									sb.append('&');
								}
								sb.append("key=");
								sb.append(key);
								WXPayActivity.this.sb.append("sign str\n" + sb.toString()
										+ "\n\n");
								// getBytes uses the platform's default charset.
								String appSign = MD5.getMessageDigest(sb
										.toString().getBytes());
								Log.e("orion", appSign);
								return appSign;
							}

							// 生成时间戳
							private long genTimeStamp() {
								// Seconds since the epoch; for example, 1500000000123 ms becomes
								// 1500000000.
								return System.currentTimeMillis() / 1000;
							}

							// 生成随机串
							private String genNonceStr() {
								// Hashes a random number below 10000, so there are at most 10000
								// distinct nonce strings.
								Random random = new Random();
								return MD5.getMessageDigest(String.valueOf(
										random.nextInt(10000)).getBytes());
							}

							// 发起支付
							private void startPay() {
								// The app id is registered again before each send.
								api.registerApp("YOUR_WX_APP_ID");
								api.sendReq(req);
							}
						});

			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

		}
	}

	/**
	 * 解析服务器返回的xml字符串
	 * 
	 * @param xmlString
	 * @return Map<String, String>
	 */
	public Map<String, String> decodeXml(String xmlString) {
		// Flattens a one-level XML reply into a map from element name to text and skips the root
		// "xml" element; a later element with the same name overwrites an earlier one. Any
		// exception, including nested elements that nextText rejects, makes the method return null
		// rather than a partial map.
		Map<String, String> xml = null;
		try {
			xml = new HashMap<String, String>();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xmlString));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				String nodeName = parser.getName();
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if ("xml".equals(nodeName) == false) {
						// nextText leaves the parser on the element's end tag, so the next() below
						// continues after it.
						xml.put(nodeName, parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				event = parser.next();
			}
		} catch (Exception e) {
			Log.e("orion", e.toString());
			xml = null;
		}
		return xml;
	}

	/**
	 * 获取本地ip和城市
	 */
	public void getLocateCityNameAndIp() {
		// Runs the HTTP GET off the UI thread; onCreate does not wait for it.
		new Thread() {
			@Override
			public void run() {
				try {
					HttpClient httpClient = new DefaultHttpClient();
					HttpGet httpRequest = new HttpGet(sGetAddrUrl);
					HttpResponse httpResponse = httpClient
							.execute(httpRequest);
					// Any response other than 200 leaves city and user_ip unchanged.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String strResult = EntityUtils.toString(httpResponse
								.getEntity());
						System.out.println("result====" + strResult);
						// Drops the first 19 characters of the body and parses the rest as a JSON
						// object that must hold cname and cip.
						String json = strResult.substring(19, strResult.length());
						JSONObject jsonObj = new JSONObject(json); // 由网站返回的信息构造一个JSONObject对象
						city = jsonObj.getString("cname");//当前城市
						user_ip = jsonObj.getString("cip");//当前ip
						System.out.println("当前城市为：-----" + city);
						System.out.println("当前ip为：-----" + user_ip);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
