/*
 * Lists past draws in a pull-to-refresh grid, loading them ten per page from
 * HttpUrlConstant.QUERY_DAOJISHI and appending each page's rows to the shared data list that
 * JiexiaoMoreAdapter displays. getGoodsData issues the request through RequestTask. Its callback
 * parses the JSON into one map per row, records count for paging, then notifies the adapter.
 * Pulling to refresh requests the next page while pageindex is below the page count derived from
 * count. Tapping a row copies its map values into a Bundle and opens
 * Tb_yijiexiaoGoodsDetailActivity with winner fields, or JiexiaoMoreDetailActivity with kjtime,
 * depending on win_num.
 */
package com.nordato.cn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nordato.cn.adapter.JiexiaoMoreAdapter;
import com.nordato.cn.util.HttpUtil;
import com.nordato.cn.util.IHandlerBack;
import com.nordato.cn.util.RequestTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.nordato.cn.util.HttpUrlConstant;

/**
 * 中间页面 往期查询更多 点击进入商品详情页面
 */
public class JiexiaoMoreActivity extends Activity {
	private ImageView iv_back;
	/**
	 * 1-based index of the last page requested; only the refresh listener increments it after the
	 * first load.
	 */
	private int pageindex;
	private int pagesize = 10;
	/**
	 * Total row count reported by the server, which drives the page count in onRefresh; it stays 0
	 * until the first response is parsed.
	 */
	private int count;
	private int total;
	private boolean next;
	private PullToRefreshGridView gv_jiexiao_goods;
	/**
	 * Grows across pages and is not trimmed after the initial clear; the adapter holds this same
	 * list, so rows added here appear after notifyDataSetChanged.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private JiexiaoMoreAdapter jiexiaoMoreAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_jiexiao_more);
		initView();

		jiexiaoMoreAdapter = new JiexiaoMoreAdapter(data, this);
		// The request is started before setAdapter, which works because the adapter already holds
		// data and the callback only appends to it and then notifies.
		data.clear();
		pageindex = 1;
		getGoodsData(pageindex, pagesize, null);

		gv_jiexiao_goods.setAdapter(jiexiaoMoreAdapter);
		/**
		 * 点击进入商品详情页面
		 */
		gv_jiexiao_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private String buy_city = null;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The casts rely on getGoodsData having stored these keys as boxed ints; a missing
				// key or a value of another type throws here.
				int goodsqishu = (Integer) data.get(position)
						.get("goods_qishu");
				String goodsname = data.get(position).get("goods_name")
						.toString();
				String goods_img = data.get(position).get("goods_img")
						.toString();
				String goods_smimg = data.get(position).get("goods_smimg")
						.toString();
				String img1 = data.get(position).get("img1").toString();
				String goods_introduce = data.get(position).get("goods_introduce").toString();
				String goods_money = data.get(position).get("goods_money")
						.toString();
				int goods_id = (Integer) data.get(position).get("goods_id");
				int user_id = (Integer) data.get(position).get("user_id");
				int isnowqi = (Integer) data.get(position).get("isnowqi");
				String num_a = data.get(position).get("num_a").toString();
				String ticket_times = data.get(position).get("ticket_times").toString();
				int goods_isone = (Integer) data.get(position).get("goods_isone");
				String win_num = data.get(position).get("win_num").toString();
				// The first branch forwards the winner's code, nickname, photo, city, IP, times
				// and draw numbers; the second forwards only kjtime along with the goods fields.
				if (win_num != "null") {
					buy_city = (String) data.get(position).get("buy_city");
					String user_ip = (String)data.get(position).get("user_ip");
					String user_nickname = data.get(position)
							.get("user_nickname").toString();
					String user_pho = data.get(position).get("user_pho")
							.toString();
					String user_code = data.get(position).get("user_code")
							.toString();
					int join_times = (Integer) data.get(position)
							.get("join_times");
					String winnPersonTimes = data.get(position)
							.get("winnPersonTimes").toString();
					String open_time = data.get(position).get("open_time")
							.toString();
					String num_b = data.get(position).get("num_b").toString();
					String buyall_time = data.get(position).get("buyall_time").toString();
					Intent intent = new Intent(JiexiaoMoreActivity.this,
							Tb_yijiexiaoGoodsDetailActivity.class);
					Bundle bundle1 = new Bundle();
					bundle1.putString("num_a", num_a);
					bundle1.putString("ticket_times", ticket_times);
					bundle1.putInt("goods_qishu", goodsqishu);
					bundle1.putInt("goods_id", goods_id);
					bundle1.putString("goods_name", goodsname);
					bundle1.putString("win_num", win_num);
					bundle1.putString("goods_img", goods_img);
					bundle1.putString("goods_smimg", goods_smimg);
					bundle1.putString("simg", img1);
					bundle1.putString("goods_introduce", goods_introduce);
					bundle1.putString("user_nickname", user_nickname);
					bundle1.putString("user_code", user_code);
					bundle1.putString("user_pho", user_pho);
					bundle1.putString("open_time", open_time);
					bundle1.putInt("win_canyucishu", join_times);
					bundle1.putInt("user_id", user_id);
					bundle1.putInt("isnowqi", isnowqi);
					bundle1.putString("goods_money", goods_money);
					bundle1.putString("buy_city", buy_city);
					bundle1.putString("user_ip", user_ip);
					bundle1.putString("winnPersonTimes", winnPersonTimes);
					bundle1.putString("num_b", num_b);
					bundle1.putString("buyall_time", buyall_time);
					bundle1.putInt("goods_isone", goods_isone);
					intent.putExtras(bundle1);
					startActivity(intent);
				} else {
					String kjtime = data.get(position)
							.get("kjtime").toString();
					Intent intent = new Intent(JiexiaoMoreActivity.this,
							JiexiaoMoreDetailActivity.class);
					Bundle bundle2 = new Bundle();
					bundle2.putInt("goods_qishu", goodsqishu);
					bundle2.putInt("goods_id", goods_id);
					bundle2.putString("goods_name", goodsname);
					bundle2.putString("goods_money", goods_money);
					bundle2.putString("goods_img", goods_img);
					bundle2.putString("goods_smimg", goods_smimg);
					bundle2.putString("simg", img1);
					bundle2.putString("goods_introduce", goods_introduce);
					bundle2.putString("kjtime", kjtime);
					bundle2.putInt("goods_isone", goods_isone);
					intent.putExtras(bundle2);
					startActivity(intent);
				}
			}
		});

		/**
		 * 刷新监听
		 */
		gv_jiexiao_goods
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<GridView> refreshView) {
						System.out.println("----------onRefresh------------");
						int pages;
						// Ceiling of count/pagesize, e.g. count 25 and pagesize 10 give 25%10 = 5,
						// so pages = 2+1 = 3, while count 20 gives exactly 2. If count is still 0,
						// pages is 0 and only the toast appears.
						if (count % pagesize == 0) {
							pages = count / pagesize;
						} else {
							pages = (count / pagesize) + 1;
						}
						if (pageindex < pages) {
							pageindex += 1;
							getGoodsData(pageindex, pagesize, null);
						} else {
							Toast.makeText(JiexiaoMoreActivity.this, "已加载所有数据了",
									Toast.LENGTH_LONG).show();
						}
						// Runs right after the request is issued, not when the response arrives,
						// so the refresh indicator stops at once.
						gv_jiexiao_goods.onRefreshComplete();

					}

				});
		/**
		 * 点击返回
		 */
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	private void initView() {
		gv_jiexiao_goods = (PullToRefreshGridView) findViewById(R.id.gv_jiexiao_goods);
		iv_back = (ImageView) findViewById(R.id.iv_back);
	}

	/**
	 * 获取数据
	 * 
	 * @param pageindex
	 * @param pagesize
	 * @param mPullRefreshListView
	 */
	public void getGoodsData(int pageindex, int pagesize,
			PullToRefreshGridView mPullRefreshListView) {
		// Without network access nothing is requested and no message is shown.
		if (HttpUtil.getInstance().isNetWorkAccess(JiexiaoMoreActivity.this)) {
			String params = null;
			try {
				// e.g. page 2 with size 10 yields "PageIndex=2&PageSize=10", appended directly to
				// QUERY_DAOJISHI.
				params = "PageIndex=" + URLEncoder.encode(Integer.toString(pageindex), "UTF-8") + "&PageSize="
						+ URLEncoder.encode(Integer.toString(pagesize), "UTF-8");
				String url = HttpUrlConstant.QUERY_DAOJISHI + params;
				RequestTask.getInstance().requestBase(url, null,
						new IHandlerBack() {

							// These are held on the callback rather than per row, so a row's map
							// receives the last value assigned by this row or an earlier row in
							// the same response.
							private int goods_isone;
							private int user_id;
							private String user_code;
							private String user_pho;
							private String user_nickname;
							private String winnPersonTimes;
							private String open_time;
							private String user_ip;
							private String buy_city;
							private String kjtime;

							@Override
							public void iHandlerBack(String result) {
								// A null result is dropped without touching data.
								if (result == null) {
									return;
								}
								try {
									JSONObject jsonObject = new JSONObject(result);
									// These locals shadow the method parameters and are only
									// copied into each row's map.
									int pagesize=jsonObject.getInt("pagesize");
									int pageindex=jsonObject.getInt("pageindex");
									// count, total and next are stored on the activity; of these,
									// only count is read again, by onRefresh.
									count=jsonObject.getInt("count");
									total=jsonObject.getInt("total");
									next=jsonObject.getBoolean("next");
									JSONArray list = jsonObject.getJSONArray("list");
									for (int i = 0; i < list.length(); i++) {
										Map<String, Object> map = new HashMap<String, Object>();
										String win_num = list.getJSONObject(i).getString("win_num");
										System.out.println("win_num----" + win_num);
										//是否已有中奖号码
										if (win_num!= "null") {
											buy_city = list.getJSONObject(i).getString("buy_city");
											user_ip = list.getJSONObject(i).getString("user_ip");
											open_time = list.getJSONObject(i).getString("open_time");
											user_code = list.getJSONObject(i).getJSONObject("userinfo").getString("user_code");
											user_nickname = list.getJSONObject(i).getJSONObject("userinfo").getString("user_nickname");
											user_pho = list.getJSONObject(i).getJSONObject("userinfo").getString("user_pho");
											winnPersonTimes = list.getJSONObject(i).getString("winnPersonTimes");
											user_id = list.getJSONObject(i).getJSONObject("userinfo").getInt("user_id");
										}else{
											kjtime = list.getJSONObject(i).getString("kjtime");
										}
										// Goods fields come from the nested "goods" object and the
										// rest from the row itself. Any missing key throws
										// JSONException, which ends the loop and skips
										// notifyDataSetChanged, leaving rows already appended in
										// data but not yet redrawn.
										goods_isone = list.getJSONObject(i).getJSONObject("goods").getInt("goods_isone");
										int goods_qishu = list.getJSONObject(i).getInt("goods_qishu");
										String goods_name = list.getJSONObject(i).getJSONObject("goods").getString("goods_name");
										String goods_smimg = list.getJSONObject(i).getJSONObject("goods").getString("goods_smimg");
										String goods_img = list.getJSONObject(i).getJSONObject("goods").getString("goods_img");
										//次数
										int join_times = list.getJSONObject(i).getInt("join_times");
										int isnowqi = list.getJSONObject(i).getInt("isnowqi");
										String num_a = list.getJSONObject(i).getString("num_a");
										String ticket_times = list.getJSONObject(i).getString("ticket_times");
										String goods_introduce = list.getJSONObject(i).getJSONObject("goods").getString("goods_introduce");
										String goods_money = list.getJSONObject(i).getJSONObject("goods").getString("goods_money");
										int goods_id = list.getJSONObject(i).getJSONObject("goods").getInt("goods_id");
										String num_b = list.getJSONObject(i).getString("num_b");
										String buyall_time = list.getJSONObject(i).getString("buyall_time");
										//图片
										String img1 = goods_smimg.split(",")[0];
										map.put("pageindex", pageindex);
										map.put("pagesize", pagesize);
										map.put("next", next);
										map.put("buy_city", buy_city);
										map.put("user_ip", user_ip);
										map.put("goods_qishu",goods_qishu);
										map.put("join_times", join_times);
										map.put("win_num", win_num);
										map.put("open_time", open_time);
										map.put("isnowqi", isnowqi);
										map.put("user_code", user_code);
										map.put("user_pho", user_pho);
										map.put("goods_name", goods_name);
										map.put("img1", img1);
										map.put("goods_img", goods_img);
										map.put("goods_smimg", goods_smimg);
										map.put("user_id", user_id);
										map.put("goods_introduce", goods_introduce);
										map.put("goods_money", goods_money);
										map.put("goods_id", goods_id);
										map.put("user_nickname", user_nickname);
										map.put("num_a", num_a);
										map.put("ticket_times", ticket_times);
										map.put("winnPersonTimes", winnPersonTimes);
										map.put("num_b", num_b);
										map.put("buyall_time", buyall_time);
										map.put("goods_isone", goods_isone);
										map.put("kjtime", kjtime);
										map.put("win_num", win_num);
										System.out.println("");
										// Appended rather than replaced, so pages accumulate in
										// the order their responses arrive.
										data.add(map);
									}
									jiexiaoMoreAdapter.notifyDataSetChanged();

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

}
