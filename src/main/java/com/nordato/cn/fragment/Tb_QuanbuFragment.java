/*
 * Shows the signed-in user's participation records with condition 1 in a pull-to-refresh list.
 * onCreateView reads user_id from the "test" preferences and builds the adapter and the manager
 * over one shared data list. It then starts the first load through getGoodsData with no list to
 * finish. getGoodsData sends the query to TB_RECORD, and its callback refills data with one map
 * per record, adding a rounded progress percent, then binds the adapter and finishes any refresh
 * in progress. A button reopens MainActivity with the zjrecordtotaobao extra set to 1.
 */
package com.nordato.cn.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nordato.cn.MainActivity;
import com.nordato.cn.R;
import com.nordato.cn.adapter.Tb_quanbuAdapter;
import com.nordato.cn.manager.Tb_quanbuMgr;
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

public class Tb_QuanbuFragment extends Fragment {

	private PullToRefreshListView lv_tb_quanbu_goods;
	private LinearLayout lay_db_empty;//数据为空的时候
	/**
	 * Rows shown by the adapter. The adapter and the manager both receive this same list, so it is
	 * cleared and refilled in place rather than replaced.
	 */
	private List<Map<String,Object>> data = new ArrayList<>();
	private int condition =1 ;//订单状态1:全部;2:分享;3:成功揭晓
	/**
	 * Each load asks for page 1 of 100 records and replaces data with whatever that page returns.
	 */
	private int pageindex = 1;
	private int pagesize = 100;
	private int userid;
	private Tb_quanbuAdapter tb_quanbuAdapter;
	private Tb_quanbuMgr tb_quanbuMgr;
	private Button btn_goBuy;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_tb_quanbu,null);
		InitView(view);
		SharedPreferences sp = getActivity().getSharedPreferences("test", Context.MODE_PRIVATE);
		// Falls back to 0 when no user_id has been stored, and that 0 is then sent as userId.
		userid = sp.getInt("user_id", 0);
		tb_quanbuAdapter = new Tb_quanbuAdapter(data, getActivity());
		tb_quanbuMgr = new Tb_quanbuMgr(getActivity(), tb_quanbuAdapter, data);
		// Passing null for lv means no pull-to-refresh completion is signalled for this first
		// load.
		getGoodsData(userid,condition,pageindex,pagesize,null);
		lv_tb_quanbu_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		btn_goBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),MainActivity.class);
				intent.putExtra("zjrecordtotaobao",1);
				startActivity(intent);
			}
		});
		return view;
	}

	//初始化控件
	private void InitView(View view) {
		lv_tb_quanbu_goods = (PullToRefreshListView) view.findViewById(R.id.lv_tb_quanbu_goods);
		lay_db_empty = (LinearLayout) view.findViewById(R.id.lay_db_empty);
		btn_goBuy = (Button) view.findViewById(R.id.btn_goBuy);
	}

	//获取参与订单数据
	public void getGoodsData(int userid,int condition,int pageindex,int pagesize,final PullToRefreshListView lv) {
		// Without network access the method does nothing, so a pending refresh on lv is not
		// completed.
		if(HttpUtil.getInstance().isNetWorkAccess(getActivity())){
			try {
				// Integer strings contain only digits and an optional minus sign, so URLEncoder
				// leaves these values unchanged.
				String params = "userId=" + URLEncoder.encode(Integer.toString(userid), "UTF-8")
						+ "&condition=" + URLEncoder.encode(Integer.toString(condition), "UTF-8")
						+ "&pageIndex=" + URLEncoder.encode(Integer.toString(pageindex), "UTF-8")
						+ "&pageSize=" + URLEncoder.encode(Integer.toString(pagesize), "UTF-8");

				RequestTask.getInstance().requestBase(HttpUrlConstant.TB_RECORD + params, null,
						new IHandlerBack() {
							@Override
							public void iHandlerBack(String result) {
								// A null result is ignored, leaving data and the view as they
								// were.
								if (result == null) {
									return;
								}
								try {
									JSONObject jsonObject = new JSONObject(result);
									JSONArray list = jsonObject.getJSONArray("list");
									// getJSONArray runs before this clear, so a response without
									// list throws and keeps the old rows. An empty list empties
									// the view.
									data.clear();
									for(int i = 0;i<list.length();i++){
										Map<String, Object> map = new HashMap<String, Object>();
										int goods_qishu = list.getJSONObject(i).getInt("goods_qishu");//商品第几期
										String goods_name = list.getJSONObject(i).getString("goods_name");//商品名称
										String goods_money = list.getJSONObject(i).getString("goods_money");//商品所需价值
										String synum = list.getJSONObject(i).getString("synum");//商品剩余价值
										int canyucishu = list.getJSONObject(i).getInt("canyucishu");//参与次数
										String goods_smimg = list.getJSONObject(i).getString("goods_smimg");//商品小图
										String canyunum= list.getJSONObject(i).getString("canyunum");//参与号
										String win_username= list.getJSONObject(i).getString("win_username");//中奖者
										String phone= list.getJSONObject(i).getString("phone");//中奖者手机号
										String win_canyucishu= list.getJSONObject(i).getString("win_canyucishu");//中奖者购买次数
										String win_num= list.getJSONObject(i).getString("win_num");//中奖号
										String open_time= list.getJSONObject(i).getString("open_time");//开奖时间

										// goods_money and synum arrive as strings and must hold
										// integers; anything else throws NumberFormatException,
										// which the JSONException handler does not catch.
										int alls= Integer.parseInt(goods_money);
										int sy =Integer.parseInt(synum);
										int join_times = alls-sy;
										// Share of the total already taken; for example,
										// goods_money 200 and synum 50 give 150/200 = 0.75.
										float num = (float)join_times/alls;
										// Locale.US symbols keep '.' as the decimal separator so
										// Double.valueOf can parse the formatted text. With two
										// places, 0.75 becomes 75 percent, while 1 of 300 (0.0033)
										// becomes 0.00 and so 0.
										DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
										Double s = Double.valueOf(df.format(num));
										int percent = (int) Math.round(s * 100);
										// Only the first of the comma-separated image paths is
										// kept for the thumbnail.
										String simg = goods_smimg.split(",")[0];
										map.put("goods_qishu",goods_qishu);
										map.put("goods_name",goods_name);
										map.put("goods_money",goods_money);
										map.put("synum",synum);
										map.put("canyucishu",canyucishu);
										map.put("win_username",win_username);
										map.put("phone",phone);
										map.put("win_canyucishu",win_canyucishu);
										map.put("simg",simg);
										map.put("canyunum",canyunum);
										map.put("win_num",win_num);
										map.put("open_time",open_time);
										map.put("percent",percent);

										data.add(map);

									}
									// Only the empty case changes visibility: the empty layout is
									// shown and the list hidden. A non-empty result leaves
									// visibility as it was.
									if (data.size()<=0){
										lay_db_empty.setVisibility(View.VISIBLE);
										lv_tb_quanbu_goods.setVisibility(View.GONE);
									}
									// The adapter is bound on every response and then notified, so
									// the list picks up the refilled rows.
									lv_tb_quanbu_goods.setAdapter(tb_quanbuAdapter);
									if (lv != null) {
										lv.onRefreshComplete();
									}
									tb_quanbuAdapter.notifyDataSetChanged();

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
