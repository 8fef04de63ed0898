/*
 * Shows and edits a user's delivery name, phone and address. onCreate reads the user id and stored
 * phone from the "test" preferences and prefills the phone field. It then asks the server for
 * saved values, which overwrite the fields when the reply arrives. Saving passes the three current
 * field texts and the id to AddressMgr and closes the screen at once, without waiting for any
 * reply.
 */
package com.nordato.cn;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.nordato.cn.manager.AddressMgr;
import com.nordato.cn.util.HttpUrlConstant;
import com.nordato.cn.util.HttpUtil;
import com.nordato.cn.util.IHandlerBack;
import com.nordato.cn.util.RequestTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址
 */
public class AddressDetailsActivity extends Activity {

	private ImageView iv_back;
	private EditText et_nickname;
	private EditText et_address_phone;
	private EditText et_address;
	private Button btn_save;
	/**
	 * User id from the "test" preferences; it is 0 when no "user_id" is stored, and that 0 is
	 * still sent in the query.
	 */
	private int uid;
	/**
	 * List handed to AddressMgr on save; nothing in this class reads or fills it.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_address_details);
		initView();
		// Must run after initView, because the stored phone is written into et_address_phone.
		SharedPreferences sp = getSharedPreferences("test", MODE_PRIVATE);
		uid = sp.getInt("user_id", 0);
		et_address_phone.setText(sp.getString("phone", ""));
		// The stored phone shown above holds only until this reply is parsed; a successful parse
		// replaces it with "address_phone".
		queryAddress(uid);
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//保存收货地址
		btn_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = et_nickname.getText().toString();
				String phone = et_address_phone.getText().toString();
				String address = et_address.getText().toString();
				// The toast and finish run straight after this call, so the message appears
				// whatever the outcome of the submission.
				new AddressMgr(AddressDetailsActivity.this, data).AddressData(uid, name, phone, address);
				Toast.makeText(AddressDetailsActivity.this, "收货地址已提交", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}

	/**查询用户已保存的收货地址*/
	private void queryAddress(int userid) {
		// Without network access nothing is requested, and only the stored phone is shown.
		if (HttpUtil.getInstance().isNetWorkAccess(AddressDetailsActivity.this)) {
			try {
				String params = "uid=" + URLEncoder.encode(Integer.toString(userid), "UTF-8");
				RequestTask.getInstance().requestBase(HttpUrlConstant.GET_BALANCE + params, null, new IHandlerBack() {
					@Override
					public void iHandlerBack(String result) {
						if (result == null) {
							return;
						}
						try {
							// getString throws if a key is absent, and fields set before the
							// failing key keep their new text. For example, a reply with
							// user_nickname but no address_phone updates the nickname and leaves
							// the phone and address as they were.
							JSONObject jsonObject = new JSONObject(result);
							et_nickname.setText(jsonObject.getString("user_nickname"));
							et_address_phone.setText(jsonObject.getString("address_phone"));
							et_address.setText(jsonObject.getString("default_address"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_address_phone = (EditText) findViewById(R.id.et_address_phone);
		et_address = (EditText) findViewById(R.id.et_address);
		btn_save = (Button) findViewById(R.id.btn_save);
	}

}
