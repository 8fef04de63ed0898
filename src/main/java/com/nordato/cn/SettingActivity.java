/*
 * Settings screen that shows the app cache size, clears the cache and logs out. onCreate reads the
 * session id from the "sessionid" preferences and the user id from "test". It then wires every row
 * to the single onClick switch. When there is no session id the logout entry is hidden.
 */
package com.nordato.cn;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;

public class SettingActivity extends Activity implements OnClickListener{

	private Intent intent;
	private ImageView iv_back;
	private LinearLayout lay_address;
	private SharedPreferences sp;
	private int uid;
	private String sessionid;
	private TextView tv_exit;
	private LinearLayout lay_normal_problem;
	private LinearLayout lay_cleardata;
	private TextView tv_data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		// Read before initView, because initView uses sessionid to decide whether the logout entry
		// is shown.
		sp = getSharedPreferences("sessionid", MODE_PRIVATE);
		sessionid = sp.getString("sessionid", "");
		initView();
		//从同一个文件中取值
		SharedPreferences sharedPreferences = getSharedPreferences("test", MODE_PRIVATE);
		uid = sharedPreferences.getInt("user_id", 0);
		showCacheSize();
	}

	//显示缓存目录的大小
	private void showCacheSize() {
		// Bytes divided by 1024 twice; for example 1572864 bytes gives "1.5MB", and "0.##" prints
		// 0 bytes as "0MB".
		tv_data.setText(new DecimalFormat("0.##").format(cacheSize(getCacheDir(), false) / 1024.0 / 1024) + "MB");
	}

	//统计目录中文件的大小，clear为true时同时删除
	private long cacheSize(File dir, boolean clear) {
		long size = 0;
		for (File f : dir.listFiles()) {
			size += f.isDirectory() ? cacheSize(f, clear) : f.length();
			if (clear) {
				f.delete();
			}
		}
		return size;
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_exit = (TextView) findViewById(R.id.tv_exit);
		tv_data = (TextView) findViewById(R.id.tv_data);
		lay_normal_problem = (LinearLayout) findViewById(R.id.lay_normal_problem);
		lay_cleardata = (LinearLayout) findViewById(R.id.lay_cleardata);
		lay_normal_problem.setOnClickListener(this);
		lay_cleardata.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		if(sessionid.equals(null) || sessionid.length()==0){
			tv_exit.setVisibility(View.GONE);
		}else {
			tv_exit.setOnClickListener(this);
		}
	}
	@Override
	public void onResume(){
		super.onResume();
		// Uses the sessionid read in onCreate, not a fresh read of the preferences.
		if(sessionid.equals(null) || sessionid.length()==0){
			tv_exit.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.lay_normal_problem:
			intent = new Intent(this,NormalProblemActivity.class);
			startActivity(intent);
			break;
		case R.id.lay_cleardata:
			//清除缓存目录中的数据
			cacheSize(getCacheDir(), true);
			showCacheSize();
			Toast.makeText(SettingActivity.this, "清除成功", Toast.LENGTH_LONG).show();
			break;
			//退出登录
		case R.id.tv_exit:
			SharedPreferences sp = getSharedPreferences("sessionid", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// Removes every key in the "sessionid" file, not only the session id.
			editor.clear();
			editor.commit();
			finish();
			break;
		default:
			break;
		}
	}

}
