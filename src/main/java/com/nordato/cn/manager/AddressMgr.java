/*
 * Sends one address record (uid, nickname, phone, address) to the server as URL-encoded query
 * parameters. When a reply arrives, it appends one map to the caller's list, holding the reply's
 * "result" string under the key "status". No adapter is notified, so the caller must read the list
 * after the callback has run.
 */
package com.nordato.cn.manager;

import android.content.Context;

import com.nordato.cn.util.HttpUtil;
import com.nordato.cn.util.IHandlerBack;
import com.nordato.cn.util.RequestTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.nordato.cn.util.HttpUrlConstant;

public class AddressMgr {
	private List<Map<String, Object>> data;
	private Context context;
	public AddressMgr(Context context, List<Map<String, Object>> data) {
		this.context = context;
		this.data = data;
	}
	
	public void AddressData(int uid, String usernickname, String phone, String address){
		// Without network access the method returns silently: no request is sent and nothing is
		// added to data.
		boolean netWorkAccess = HttpUtil.getInstance().isNetWorkAccess(context);
		if (netWorkAccess) {
			try {
				String encodedUid = 	URLEncoder.encode(Integer.toString(uid), "UTF-8");
				String encodedNickname = 	URLEncoder.encode(usernickname, "UTF-8");
				String encodedPhone = 	URLEncoder.encode(phone, "UTF-8");
				String encodedAddress = 	URLEncoder.encode(address, "UTF-8");
				// The parameters are appended directly to HttpUrlConstant.ADDRESS; no "?"
				// separator is added here.
				String params = 	"uid="+encodedUid+"&usernickname="+encodedNickname+"&phone="+encodedPhone+"&address="+encodedAddress;
				String url = HttpUrlConstant.ADDRESS + params;
				RequestTask.getInstance().requestBase(url, null, new IHandlerBack() {
					@Override
					public void iHandlerBack(String json) {
						if (json == null) {
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(json);
							// A reply without a "result" key throws JSONException, which is caught
							// below, so nothing is added to data.
							String rusult = jsonObject.getString("result");
							
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("status", rusult);
							data.add(map);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}
	}
}
