/*
 * Lists the numbers a user holds for one product round. It splits a comma-separated "canyunum"
 * extra into one map per number under key "num" and shows them in a grid through NumberAdapter. A
 * title shows the round and the product name.
 */
package com.nordato.cn;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nordato.cn.adapter.NumberAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查找我的号码
 * 
 */
public class MyNumDetailsActivity extends Activity {

	private NumberAdapter numberAdapter;
	private ImageView iv_back;
	private PullToRefreshGridView gv_num;
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private TextView tv_qishu;
	private TextView tv_goodsname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_num_details);
		initView();

		numberAdapter = new NumberAdapter(data, MyNumDetailsActivity.this);

		// 获取从上一个Activity传过来的数据
		Bundle bundle = getIntent().getExtras();
		// The starting Intent must carry extras with a "canyunum" string. "12,15,20" gives three
		// grid items, and split drops trailing empty pieces.
		String[] num_arr = bundle.getString("canyunum").split(",");

		for (int i = 0; i < num_arr.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("num", num_arr[i]);
			data.add(map);
		}

		// The title reads "(第5期)" followed by the name; goods_qishu is 0 when that extra is
		// absent.
		String goods_name = bundle.getString("goods_name");
		int goods_qishu = bundle.getInt("goods_qishu");
		int goods_canyurenci = bundle.getInt("canyurenci");

		// 显示产品期数和名称
		tv_qishu.setText("(第" + goods_qishu + "期)" + goods_name);

		// data is filled before the adapter is attached to the grid.
		gv_num.setAdapter(numberAdapter);

		// 关闭
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		gv_num = (PullToRefreshGridView) findViewById(R.id.gv_num);
		tv_qishu = (TextView) findViewById(R.id.tv_qishu);
		tv_goodsname = (TextView) findViewById(R.id.tv_goodsname);

	}

}
