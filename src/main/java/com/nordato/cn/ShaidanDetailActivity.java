/*
 * Shows the pictures of one shared post in a ListView. It splits the comma-separated "stringUrl"
 * extra into one map per entry under key "bimg" and feeds those maps to ShaidanPictureAdapter.
 */
package com.nordato.cn;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.nordato.cn.adapter.ShaidanPictureAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShaidanDetailActivity extends Activity{
	private ImageView iv_back;
	private ListView lv_shaidan_pictures;
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private ShaidanPictureAdapter picturecontentAdapter;
	private String goods_img;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shaidan_detail);
		initView();
		// The starting intent must carry extras with "stringUrl".
		goods_img = getIntent().getExtras().getString("stringUrl");
		// For example "a.jpg,b.jpg" gives two rows; a string with no comma gives one row, and
		// trailing empty parts such as in "a.jpg," are dropped by split.
		String[] goods_bimg = goods_img.split(",");
		for(int k=0;k<goods_bimg.length;k++){
			String bimg = goods_bimg[k];
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("bimg", bimg);
			data.add(map);
		}
		picturecontentAdapter = new ShaidanPictureAdapter(data, ShaidanDetailActivity.this);
		lv_shaidan_pictures.setAdapter(picturecontentAdapter);
//		返回键
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	private void initView() {
		lv_shaidan_pictures = (ListView) findViewById(R.id.lv_shaidan_pictures);
		iv_back = (ImageView) findViewById(R.id.iv_back);
	}
}
