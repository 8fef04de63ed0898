/*
 * Lists the purchase records for one period of one goods item, 20 at a time. The adapter and
 * GoodsBuyRecordMgr share the same data list, so records the manager adds become the rows shown.
 * Page 1 is requested at start, and each pull asks for the next page only when every page so far
 * came back full.
 */
package com.nordato.cn;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nordato.cn.adapter.AlljoinRecoredAdapter;
import com.nordato.cn.manager.GoodsBuyRecordMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 所有参与记录：商品一期的全部购买记录，下拉加载下一页
 */
public class AllJoinRecordActivity extends Activity {

	private ImageView iv_back;
	private PullToRefreshListView lv_all_join_record;
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private AlljoinRecoredAdapter alljoinRecoredAdapter;
	private GoodsBuyRecordMgr goodsBuyRecordMgr;
	/**
	 * Taken from the "goods_id" and "goods_qishu" extras; getInt gives 0 when a key is missing.
	 */
	private int goodsid, goodsqishu;
	private int pageindex = 1;
	private int pagesize = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_all_join_record);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		lv_all_join_record = (PullToRefreshListView) findViewById(R.id.lv_all_join_record);

		Bundle bundle = getIntent().getExtras();
		goodsid = bundle.getInt("goods_id");
		goodsqishu = bundle.getInt("goods_qishu");

		alljoinRecoredAdapter = new AlljoinRecoredAdapter(data, this);
		lv_all_join_record.setAdapter(alljoinRecoredAdapter);
		goodsBuyRecordMgr = new GoodsBuyRecordMgr(this, alljoinRecoredAdapter, data);
		goodsBuyRecordMgr.getGoodsBuyRecordData(goodsid, goodsqishu, pageindex, pagesize);

		lv_all_join_record.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上一页满了才有下一页
				if (data.size() == pageindex * pagesize) {
					pageindex += 1;
					goodsBuyRecordMgr.getGoodsBuyRecordData(goodsid, goodsqishu, pageindex, pagesize);
				}
				// The refresh indicator is ended right away, not when the page arrives.
				lv_all_join_record.onRefreshComplete();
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
