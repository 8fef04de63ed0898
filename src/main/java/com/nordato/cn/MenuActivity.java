/*
 * Shows goods categories in a grid and opens CityListActivity for the tapped category.
 * MenuCategoryMgr fills the data list shared with the adapter, and the click handler reads that
 * same list by position, so grid cells and list entries line up.
 */
package com.nordato.cn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;

import com.nordato.cn.adapter.MenuCategoryAdapter;
import com.nordato.cn.manager.MenuCategoryMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 商品分类菜单：点击一级分类进入该分类的商品
 */
public class MenuActivity extends Activity {

	private ImageView iv_back;
	private GridView gv_menu_category;
	private MenuCategoryAdapter menuCategoryAdapter;
	private MenuCategoryMgr menuCategoryMgr;
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_menu);
		initView();
		menuCategoryAdapter = new MenuCategoryAdapter(this, data);
		// The manager gets the same list object the adapter renders, so whatever it adds becomes
		// grid cells.
		menuCategoryMgr = new MenuCategoryMgr(this, menuCategoryAdapter, data);
		menuCategoryMgr.getGoodsCategory();
		gv_menu_category.setAdapter(menuCategoryAdapter);
		gv_menu_category.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes data directly because the grid has no header row, unlike the
				// pull-to-refresh lists.
				Bundle bundle = new Bundle();
				// Each map needs "category_name" and an Integer "category_id"; a missing name
				// throws NullPointerException, and a non-Integer id fails the cast.
				bundle.putString("category_name", data.get(position).get("category_name").toString());
				bundle.putInt("category_id", (Integer) data.get(position).get("category_id"));
				Intent intent = new Intent(MenuActivity.this, CityListActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		//返回键
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		gv_menu_category = (GridView) findViewById(R.id.gv_menu_category);
	}
}
