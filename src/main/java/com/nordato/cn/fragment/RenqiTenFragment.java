/*
 * Shows a pull-to-refresh grid of goods for the zone held in ZhuanquActivity.zhuanqu, fetching
 * pages through its own getGoodsData. That method builds the request URL, sends it with
 * RequestTask, and in the callback parses each list entry into a row map appended to the shared
 * list before notifying the adapter; it also stores the server's count, which onRefresh turns into
 * a page limit. A tap on a row records it in the "buy" preferences and opens GoodsDetailActivity
 * with the row's fields and a computed percent.
 */
package com.nordato.cn.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nordato.cn.GoodsDetailActivity;
import com.nordato.cn.R;
import com.nordato.cn.ZhuanquActivity;
import com.nordato.cn.adapter.RenqiAdapter;
import com.nordato.cn.manager.RenqiGoodsMgr;
import com.nordato.cn.util.HttpUtil;
import com.nordato.cn.util.IHandlerBack;
import com.nordato.cn.util.RequestTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.nordato.cn.util.HttpUrlConstant;

@SuppressLint("NewApi")
public class RenqiTenFragment extends Fragment {

	private PullToRefreshGridView gv_renqi_goods;
	private RenqiAdapter renqiAdapter;
	/**
	 * Rows appended by getGoodsData and read by both the adapter and the click handler; list
	 * positions match grid positions.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private int pageindex = 1;
	private int pagesize = 10;
	private RenqiGoodsMgr renqiGoodsMgr;

	public Button next;
	public Button forword;
	private boolean flag = true;
	private int total;
	/**
	 * Total item count from the last response; 0 until the first response is parsed.
	 */
	private int count;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_zhuanqu_renqi, null);

		initView(view);

		// Reset because fields outlive the view: a second onCreateView would otherwise append page
		// one to the old rows.
		data.clear();
		pageindex = 1;
		renqiAdapter = new RenqiAdapter(data, getActivity());
		renqiGoodsMgr = new RenqiGoodsMgr(getActivity(), renqiAdapter, data);
		// Page one is requested before the adapter is attached; rows are added in the request
		// callback, which then notifies the adapter.
		getGoodsData(pageindex, pagesize, gv_renqi_goods);
		gv_renqi_goods.setAdapter(renqiAdapter);

		gv_renqi_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				int goodsqishu = (Integer) data.get(position).get("goods_qishu");
				String goodsname = data.get(position).get("goods_name")
						.toString();
				String goodsmoney = data.get(position).get("goods_money")
						.toString();
				String goods_img = data.get(position).get("goods_img")
						.toString();
				String goods_smimg = data.get(position).get("goods_smimg")
						.toString();
				String simg = data.get(position).get("simg").toString();
				String goods_introduce = data.get(position)
						.get("goods_introduce").toString();
				int join_times = (Integer) data.get(position).get("join_times");
				int leave = (Integer) data.get(position).get("leave");
				int goods_id = (Integer) data.get(position).get("goods_id");

				// Records the chosen goods id and issue with buyFlag set; commit writes
				// synchronously before the detail screen starts.
				SharedPreferences sp = getActivity().getSharedPreferences(
						"buy", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putInt("good_id", goods_id);
				edit.putInt("good_qishu", goodsqishu);
				edit.putBoolean("buyFlag", true);
				edit.commit();

				// goods_money was already parsed as an int when the row was built; e.g. 50 joined
				// of "150" gives 0.3333, formatted "0.33", so percent is 33.
				int alls = Integer.parseInt(goodsmoney);
				float num = join_times * 1f / (alls);
				DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
				Double s = Double.valueOf(df.format(num));
				int percent = (int) Math.round(s * 100);

				Bundle bundle = new Bundle();
				bundle.putInt("goods_qishu", goodsqishu);
				bundle.putString("goods_name", goodsname);
				bundle.putString("goods_money", goodsmoney);
				bundle.putString("goods_img", goods_img);
				bundle.putString("goods_smimg", goods_smimg);
				bundle.putString("simg", simg);
				bundle.putString("goods_introduce", goods_introduce);
				bundle.putInt("join_times", join_times);
				bundle.putInt("leave", leave);
				bundle.putInt("goods_id", goods_id);
				bundle.putInt("percent", percent);
				bundle.putInt("goods_isone", (Integer) data.get(position).get("goods_isone"));
				Intent intent = new Intent(getActivity(),
						GoodsDetailActivity.class);
				intent.putExtras(bundle);
				getActivity().startActivity(intent);

			}

		});

		gv_renqi_goods
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Stamps the pull header with the current date and time in abbreviated
						// form.
						String label = DateUtils.formatDateTime(getActivity()
								.getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// Its only effect is to notify the adapter again about two seconds later;
						// it fetches nothing.
						new GetDataTask().execute();

						// Pages from the last response's count rounded up with pagesize 10: count
						// 35 gives 4, so pulls fetch pages 2 to 4 and then only show the toast;
						// before any response count is 0, pages is 0, and a pull fetches nothing.
						int pages = 0;
						if (count % pagesize == 0) {
							pages = count / pagesize;
						} else {
							pages = count / pagesize + 1;
						}

						if (pageindex < pages) {
							pageindex++;
							// getGoodsData does not read its third argument.
							getGoodsData(pageindex, pagesize, null);
						} else {
							Toast.makeText(getActivity(), "已加载所有数据了",
									Toast.LENGTH_LONG).show();
						}

						// Closes the pull indicator at once, before the requested page has come
						// back.
						gv_renqi_goods.onRefreshComplete();
					}
				});

		return view;

	}

	private void initView(View view) {
		gv_renqi_goods = (PullToRefreshGridView) view
				.findViewById(R.id.gv_renqi_goods);

	}

	public static void setGridViewHeightBasedOnChildren(GridView gridView) {

		// 获取GridView对应的Adapter
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, gridView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight
				+ (gridView.getHeight() * (listAdapter.getCount() - 1));
		// listAdapter.getCount()返回数据项的数目
		gridView.setLayoutParams(params);
	}

	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			renqiAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Does nothing when HttpUtil reports no network access; the refreshView parameter is not read.
	 */
	public void getGoodsData(int pageIndex, int pageSize,
			PullToRefreshGridView refreshView) {
		HttpUtil mHttpUtil = HttpUtil.getInstance();

		if (mHttpUtil.isNetWorkAccess(getActivity())) {
			try {
				// Index and size are URL-encoded, which leaves plain digits unchanged; condition
				// is fixed at 1 and the zone value is appended as it is. E.g. page 2, size 10
				// gives ?pageIndex=2&pageSize=10&condition=1&zq= followed by the zone.
				String param = "?pageIndex="
						+ URLEncoder.encode(Integer.toString(pageIndex),
								"UTF-8")
						+ "&pageSize="
						+ URLEncoder
								.encode(Integer.toString(pageSize), "UTF-8")
						+ "&condition=1&zq=" + ZhuanquActivity.zhuanqu;

				String url = HttpUrlConstant.RENQI_GOODS_ACCESS + param;
				RequestTask requestTask = RequestTask.getInstance();
				requestTask
						.requestBase(
								url,
								null,
								new IHandlerBack() {
									@Override
									public void iHandlerBack(String result) {
										// A null result leaves the rows and counts as they were.
										if (result == null) {
											return;
										}
										try {
											JSONObject jsonObject = new JSONObject(
													result);
											// total and count go to the fields; count is what
											// onRefresh pages against.
											total = jsonObject.getInt("total");
											count = jsonObject.getInt("count");
											// These locals shadow the fields of the same name, so
											// the server's page size and index are only copied
											// into each row and never change the paging state.
											int pagesize = jsonObject
													.getInt("pagesize");
											int pageindex = jsonObject
													.getInt("pageindex");
											boolean next = jsonObject
													.getBoolean("next");
											JSONArray list = jsonObject
													.getJSONArray("list");
											for (int i = 0; i < list.length(); i++) {
												Map<String, Object> map = new HashMap<String, Object>();

												int goods_qishu = list
														.getJSONObject(i)
														.getInt("goods_qishu");
												int join_times = list
														.getJSONObject(i)
														.getInt("join_times");
												String goods_name = list
														.getJSONObject(i)
														.getJSONObject("goods")
														.getString("goods_name");
												String goods_smimg = list
														.getJSONObject(i)
														.getJSONObject("goods")
														.getString("goods_smimg");
												String goods_img = list
														.getJSONObject(i)
														.getJSONObject("goods")
														.getString("goods_img");
												String goods_introduce = list
														.getJSONObject(i)
														.getJSONObject("goods")
														.getString(
																"goods_introduce");
												String goods_money = list
														.getJSONObject(i)
														.getJSONObject("goods")
														.getString(
																"goods_money");
												int goods_id = list
														.getJSONObject(i)
														.getJSONObject("goods")
														.getInt("goods_id");

												// simg is the first comma-separated entry of
												// goods_smimg, e.g. "a.jpg,b.jpg" gives "a.jpg";
												// leave is goods_money minus join_times, e.g. "200"
												// and 37 give 163.
												String simg = goods_smimg
														.split(",")[0];
												int leave = (Integer
														.valueOf(goods_money))
														- join_times;

												map.put("total", total);
												map.put("count", count);
												map.put("pageindex", pageindex);
												map.put("pagesize", pagesize);
												map.put("next", next);
												map.put("goods_qishu",
														goods_qishu);
												map.put("join_times",
														join_times);
												map.put("goods_name",
														goods_name);
												map.put("goods_smimg",
														goods_smimg);
												map.put("simg", simg);
												map.put("goods_introduce",
														goods_introduce);
												map.put("goods_money",
														goods_money);
												map.put("goods_img", goods_img);
												map.put("goods_id", goods_id);
												map.put("goods_isone", list.getJSONObject(i)
														.getJSONObject("goods").getInt("goods_isone"));
												map.put("leave", leave);
												// Rows are appended, never replaced, so each page
												// extends the list.
												data.add(map);
											}
											// Runs once per response, after every row in the list
											// array has been added.
											renqiAdapter.notifyDataSetChanged();
										} catch (JSONException e) {
											// On a parse error, rows already added for this
											// response stay in the list, but the adapter is not
											// notified.
											e.printStackTrace();
										}
									}
								});
			} catch (UnsupportedEncodingException e) {
				// Java always supports UTF-8, so this branch is not expected to run.
				e.printStackTrace();
			}
		}
	}
}
