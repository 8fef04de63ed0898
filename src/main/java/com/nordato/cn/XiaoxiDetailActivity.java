/*
 * Lists the pictures named in the comma-separated act_imgurl extra, one row per URL under the key
 * "bimg", and closes when the back icon is tapped.
 */
package com.nordato.cn;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.nordato.cn.adapter.XiaoxiDetailAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XiaoxiDetailActivity extends Activity {
	private ListView lv_pictures;
	private XiaoxiDetailAdapter adapter;
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();// 集合来存放数据
	private String act_img;
	private ImageView iv_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xiaoxi_detail);
		initView();
		Bundle extras = getIntent().getExtras();// 从一级页面传递过来的数据
		act_img = extras.getString("act_imgurl");
		// "a.jpg,b.jpg" gives two rows; split drops trailing empty pieces, so "a.jpg," gives one.
		// If the extra is missing, act_img is null and this line throws NullPointerException.
		String[] act_imgArray = act_img.split(",");
		for (int k = 0; k < act_imgArray.length; k++) {
			String bimg = act_imgArray[k];
			System.out.println("bimg---" + bimg);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("bimg", bimg);
			data.add(map);
		}
		// The adapter is built after the loop, so it starts with every row.
		adapter = new XiaoxiDetailAdapter(data, this);
		lv_pictures.setAdapter(adapter);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XiaoxiDetailActivity.this.finish();
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		lv_pictures = (ListView) findViewById(R.id.lv_pictures);
		iv_back = (ImageView) findViewById(R.id.iv_back);
	}
}
