/*
 * Shows a pull-to-refresh grid of goods for the zone held in ZhuanquActivity.zhuanqu, 10 per page,
 * and fetches the pages itself in getGoodsData. Each response appends parsed rows to the list the
 * adapter shows. Each response also stores the total in the static ZuixinGoodsMgr.count, which the
 * refresh listener divides by the page size to decide whether another page exists. Each pull also
 * starts a task that redraws the grid two seconds later. Tapping a row stores its id and period in
 * the "buy" preferences and opens GoodsDetailActivity with the row's fields and a computed
 * percent.
 */
package com.nordato.cn.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.nordato.cn.adapter.ZuixinAdapter;
import com.nordato.cn.manager.ZuixinGoodsMgr;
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

public class ZuixinTenFragment extends Fragment {
	private ZuixinAdapter zuixinadapter;
	private Context context;

	public Button forword, next;
	private PullToRefreshGridView gv_zuixin_goods;

	private ZuixinGoodsMgr zuixinGoodsMgr;
	/**
	 * Rows appended by getGoodsData and read by the adapter and onItemClick.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private int pageindex = 1;
	private int pagesize = 10;
	private int condition = 2;
	private boolean flag = true;
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_zhuanqu_zuixin, null);
		initView(view);
		// The fields survive when the view is recreated, so the list and page are reset before
		// page 1 is fetched again; without this, old rows would stay and paging would resume
		// mid-list.
		data.clear();
		pageindex = 1;
		zuixinadapter = new ZuixinAdapter(data, getActivity());
		zuixinGoodsMgr = new ZuixinGoodsMgr(getActivity(), zuixinadapter, data);
		getGoodsData(pageindex, pagesize, condition,gv_zuixin_goods);
		gv_zuixin_goods.setAdapter(zuixinadapter);

		gv_zuixin_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows need these keys with the types cast here.
				int goodsqishu = (int) data.get(position).get("goods_qishu");
				String goodsname = data.get(position).get("goods_name").toString();
				String goodsmoney = data.get(position).get("goods_money").toString();
				String goods_img = data.get(position).get("goods_img").toString();
				String goods_smimg = data.get(position).get("goods_smimg").toString();
				String goods_introduce = data.get(position).get("goods_introduce").toString();
				int join_times = (int) data.get(position).get("join_times");
				int leave = (int) data.get(position).get("leave");
				int goods_id = (int) data.get(position).get("goods_id");
				//获取跳转保存buy的值
				SharedPreferences sp = getActivity().getSharedPreferences("buy", Context.MODE_PRIVATE);
				// commit() stores the id, period and flag synchronously, before the detail screen
				// starts.
				SharedPreferences.Editor edit = sp.edit();
				edit.putInt("good_id",goods_id);
				edit.putInt("good_qishu",goodsqishu);
				edit.putBoolean("buyFlag",true);
				edit.commit();

				  // Percent joined: 60 joins of a price of 150 gives 0.4, formatted as "0.40",
				  // then 40. A price that is not a whole number makes parseInt throw
				  // NumberFormatException.
				  int alls=Integer.parseInt(goodsmoney);
				  float num=(float) join_times/alls;
				  // US symbols keep the dot decimal separator that Double.valueOf expects.
				  DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));//格式化小数
				  Double s=Double.valueOf(df.format(num));
				  int percent=(int) Math.round(s * 100);
				Bundle bundle = new Bundle();
				bundle.putInt("goods_qishu", goodsqishu);
				bundle.putString("goods_name", goodsname);
				bundle.putString("goods_money", goodsmoney);
				bundle.putString("goods_img", goods_img);
				bundle.putString("goods_smimg", goods_smimg);
				bundle.putString("goods_introduce", goods_introduce);
				bundle.putInt("join_times", join_times);
				bundle.putInt("leave", leave);
				bundle.putInt("goods_id", goods_id);
				bundle.putInt("percent", percent);
				bundle.putInt("goods_isone", (int) data.get(position).get("goods_isone"));
				bundle.putString("simg", data.get(position).get("simg").toString());
				Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}
		});

		//下拉刷新上拉加载
		gv_zuixin_goods.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
					@Override
					public void onRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
						// Current date and time in the device's abbreviated format, shown as the
						// loading layout's last-updated text.
						String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						pullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						// 正在加载数据...
						new GetDataTask().execute();
						// The total comes from the static ZuixinGoodsMgr.count, which this
						// fragment's own requests set.
						int count = ZuixinGoodsMgr.count;
						// Pages round up: 25 rows give 3 pages and 20 give 2. A count of 0 gives 0
						// pages, so the toast appears on every pull until a response has set the
						// count.
						int pages;
						if (count % pagesize == 0) {//总页数
							pages = count / pagesize;
						} else {
							pages = count / pagesize + 1;
						}
						// Each pull appends one more page rather than reloading; the page number
						// is raised before the request is made.
						if (pageindex < pages) {
							pageindex = pageindex + 1;
							getGoodsData(pageindex, pagesize, condition, gv_zuixin_goods);
						} else {
							Toast.makeText(getActivity(), "已加载所有数据了", Toast.LENGTH_LONG).show();
						}
						// Closes the indicator on both branches right away; the GetDataTask
						// started above still redraws the grid two seconds later.
						gv_zuixin_goods.onRefreshComplete();
					}

				});
		return view;
	}
	private void initView(View view) {
		gv_zuixin_goods = (PullToRefreshGridView) view.findViewById(R.id.gv_zuixin_goods);
	}
	/**
	 * Adds up the measured height of every adapter item, each built fresh from a null convertView
	 * and measured unconstrained, and writes the result into the grid's existing layout params. It
	 * returns early if the grid has no adapter, and needs the grid to have a parent so that
	 * getLayoutParams() is not null.
	 */
	public static void setGridViewHeightBasedOnChildren(GridView gridView) {
		// 获取GridView对应的Adapter
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, gridView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight + ((gridView.getHeight()) * (listAdapter.getCount() - 1));
		gridView.setLayoutParams(params);
	}

	/**
	 * Sleeps two seconds on a background thread, then redraws the grid from the current list on
	 * the UI thread; an interrupt only ends the wait early.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {//休眠一下
				Thread.sleep(2000);
			} catch (InterruptedException e) {}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {

			zuixinadapter.notifyDataSetChanged();
		}
	}
	/**
	 * Appends one page of goods to data and then refreshes the adapter. It does nothing when
	 * HttpUtil reports no network, and a null response leaves the list unchanged.
	 */
	public void getGoodsData(int pageindex, int pagesize, int condition, PullToRefreshGridView view) {
		if (HttpUtil.getInstance().isNetWorkAccess(getActivity())) {//是否有网络存在
			try {//接口名称  请求参数 返回对象
				// For page 2 of 10 this gives "?pageIndex=2&pageSize=10&condition=2&zq=" followed
				// by the zone value, which is appended without encoding.
				String params = "?pageIndex=" + URLEncoder.encode(Integer.toString(pageindex), "UTF-8") + "&pageSize=" + URLEncoder.encode(Integer.toString(pagesize), "UTF-8") + "&condition=2&zq=" + ZhuanquActivity.zhuanqu;
				RequestTask.getInstance().requestBase(HttpUrlConstant.ZUIXIN_GOODS_ACCESS + params, null, new IHandlerBack() {
					@Override
					public void iHandlerBack(String result) {
						if (result == null) {
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(result);
							// A missing top-level field throws JSONException, so the whole page is
							// dropped; the local pagesize and pageindex are the server's values
							// and shadow the parameters.
							int total = jsonObject.getInt("total");
							int count = jsonObject.getInt("count");
							// Read by the refresh listener to work out how many pages exist.
							ZuixinGoodsMgr.count = count;
							int pagesize = jsonObject.getInt("pagesize");
							int pageindex = jsonObject.getInt("pageindex");
							boolean next = jsonObject.getBoolean("next");
							JSONArray list = jsonObject.getJSONArray("list");// 商品数组
							for (int i = 0; i < list.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								int goods_qishu = list.getJSONObject(i).getInt("goods_qishu");   //期数
								int join_times = list.getJSONObject(i).getInt("join_times");//参与人数（已购）
								//goods部分属性
								String goods_name = list.getJSONObject(i).getJSONObject("goods").getString("goods_name");//商品名称
								String goods_smimg = list.getJSONObject(i).getJSONObject("goods").getString("goods_smimg");//商品小图
								String goods_img = list.getJSONObject(i).getJSONObject("goods").getString("goods_img");//商品大图
								String goods_introduce = list.getJSONObject(i).getJSONObject("goods").getString("goods_introduce");//简介
								String goods_money = list.getJSONObject(i).getJSONObject("goods").getString("goods_money");//价格
								int goods_id = list.getJSONObject(i).getJSONObject("goods").getInt("goods_id");//商品id
								// First entry of the comma-separated small-image list:
								// "a.jpg,b.jpg" gives "a.jpg", and a value with no comma is kept
								// whole.
								String simg = goods_smimg.split(",")[0];
								// Remaining amount: a price of "120" with 37 joins leaves 83. A
								// non-numeric price throws NumberFormatException, which the
								// JSONException handler below does not catch.
								int leave = Integer.valueOf(goods_money)- join_times;
								// The page metadata is copied into every row of the page.
								map.put("total",total );
								map.put("count",count);
								map.put("pageindex",pageindex);
								map.put("pagesize",pagesize);
								map.put("next", next);
								map.put("goods_qishu",goods_qishu);
								map.put("goods_name", goods_name);
								map.put("simg",simg);
								map.put("goods_smimg", goods_smimg);
								map.put("goods_introduce", goods_introduce);
								map.put("join_times", join_times);
								map.put("goods_money",goods_money );
								map.put("goods_img", goods_img);
								map.put("goods_id",goods_id);
								map.put("goods_isone", list.getJSONObject(i).getJSONObject("goods").getInt("goods_isone"));
								//剩余数量
								map.put("leave", leave);
								// Rows are appended, so pages accumulate in the order their
								// responses arrive.
								data.add(map);
							}
							// Runs once per page. If parsing fails mid-list, the rows added before
							// the failure stay in data, but this refresh is skipped.
							zuixinadapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (UnsupportedEncodingException e) {
				// Cannot happen for "UTF-8", a charset every Java runtime must support; if it did,
				// no request would be sent.
				e.printStackTrace();
			}
		}
	}
}
