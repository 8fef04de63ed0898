/*
 * Lists past periods of one goods item with their winners, ten per page, and opens
 * OldJiexiaoGoodsDetailActivity for a tapped period. OldJieXiaoMgr fills the data list shared with
 * the adapter. The pull handler reads the static OldJieXiaoMgr.count as the total number of
 * records to decide whether another page exists. The list view is passed to the manager on later
 * pages, but not on the first load.
 */
package com.nordato.cn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nordato.cn.adapter.OldJieXiaoAdapter;
import com.nordato.cn.manager.OldJieXiaoMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 往期揭晓：一件商品以往各期的获得者，点击进入该期的揭晓详情
 */
public class OldJiexiaoActivity extends Activity {

	/**
	 * Static reference set to the most recently created instance of this screen, so other classes
	 * can reach it.
	 */
	public static OldJiexiaoActivity instance = null;
	private ImageView iv_back;
	private PullToRefreshListView lv_old_jiexiao;
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private OldJieXiaoAdapter oldJieXiaoAdapter;
	private OldJieXiaoMgr oldJieXiaoMgr;
	private int goodsid, goods_isone;
	private int pageindex = 1;
	private int pagesize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_old_jiexiao);
		instance = this;
		iv_back = (ImageView) findViewById(R.id.iv_back);
		lv_old_jiexiao = (PullToRefreshListView) findViewById(R.id.lv_old_jiexiao);

		Bundle bundle = getIntent().getExtras();
		goodsid = bundle.getInt("goods_id");
		goods_isone = bundle.getInt("goods_isone");

		oldJieXiaoAdapter = new OldJieXiaoAdapter(data, this);
		lv_old_jiexiao.setAdapter(oldJieXiaoAdapter);
		oldJieXiaoMgr = new OldJieXiaoMgr(this, oldJieXiaoAdapter, data);
		oldJieXiaoMgr.getGoodsData(goodsid, pageindex, pagesize, null);

		/**
		 * 点击进入该期的揭晓详情（列表第0行是下拉提示）
		 */
		lv_old_jiexiao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is the pull-to-refresh header, so list position n maps to data index n-1.
				Map<String, Object> map = data.get(position - 1);
				Intent intent = new Intent(OldJiexiaoActivity.this, OldJiexiaoGoodsDetailActivity.class);
				Bundle bundle = new Bundle();
				// The map must hold goods_qishu as an Integer for this cast, and user_nickname,
				// num_a and ticket_times must be non-null.
				bundle.putInt("goods_qishu", (Integer) map.get("goods_qishu"));
				bundle.putInt("goods_id", goodsid);
				bundle.putInt("goods_isone", goods_isone);
				bundle.putString("user_nickname", map.get("user_nickname").toString());
				bundle.putString("num_a", map.get("num_a").toString());
				bundle.putString("ticket_times", map.get("ticket_times").toString());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		/**
		 * 刷新监听：加载下一页
		 */
		lv_old_jiexiao.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Ceiling division: a count of 25 with pages of 10 gives (25+9)/10 = 3 pages, and
				// a count of 0 gives 0, so nothing more is fetched.
				int pages = (OldJieXiaoMgr.count + pagesize - 1) / pagesize;
				if (pageindex < pages) {
					pageindex += 1;
					// Only this branch hands the list view to the manager; the else branch ends
					// the refresh itself.
					oldJieXiaoMgr.getGoodsData(goodsid, pageindex, pagesize, lv_old_jiexiao);
				} else {
					Toast.makeText(OldJiexiaoActivity.this, "已加载所有数据了", Toast.LENGTH_LONG).show();
					lv_old_jiexiao.onRefreshComplete();
				}
			}
		});

		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
