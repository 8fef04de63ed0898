/*
 * Shows the user's records with condition 3 in a pull-to-refresh list, keeping more fields per
 * record than Tb_QuanbuFragment does. onCreateView reads user_id from the "test" preferences,
 * starts getGoodsData, then binds the adapter once over the shared data list. The request callback
 * refills data in place and only notifies the adapter, relying on that earlier binding. A button
 * starts MainActivity and sets its static jump field to 1.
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
import android.widget.Button;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nordato.cn.MainActivity;
import com.nordato.cn.R;
import com.nordato.cn.adapter.Tb_yijiexiaoAdapter;
import com.nordato.cn.manager.Tb_YijiexiaoMgr;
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

public class Tb_YijiexiaoFragment extends Fragment {

	private PullToRefreshListView lv_tb_yijiexiao_goods;
	private LinearLayout lay_db_empty;//数据为空的时候
	/**
	 * The adapter holds this same list, so it is cleared and refilled in place to keep the binding
	 * made in onCreateView pointing at current rows.
	 */
	private List<Map<String,Object>> data = new ArrayList<>();
	private int condition = 3;//订单状态1:全部;2:分享;3:成功揭晓
	private int pageindex = 1;
	private int pagesize = 100;
	private int userid;
	private Tb_yijiexiaoAdapter tb_yijiexiaoAdapter;
	private Tb_YijiexiaoMgr tb_YijiexiaoMgr;
	private Intent intent;
	private Button btn_goBuy;


	@Override
		public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_tb_yijiexiao, null);
		InitView(view);
		SharedPreferences sp = getActivity().getSharedPreferences("test", Context.MODE_PRIVATE);
		// 0 is used when no user_id is stored and is sent to the server as is.
		userid = sp.getInt("user_id", 0);
		tb_yijiexiaoAdapter = new Tb_yijiexiaoAdapter(data, getActivity());
		// The adapter is bound on the next line, after the request has been started. The callback
		// only notifies it, so rows appear through this binding.
		getGoodsData(userid,condition,pageindex,pagesize,null);
		lv_tb_yijiexiao_goods.setAdapter(tb_yijiexiaoAdapter);
		btn_goBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MainActivity.class);
				startActivity(intent);
				// jump is a static field on MainActivity, so the value 1 reaches it directly
				// rather than as an intent extra.
				MainActivity.jump = 1;
			}
		});
		return view;
		}

		//初始化控件
		private void InitView(View view){
		lv_tb_yijiexiao_goods = (PullToRefreshListView) view.findViewById(R.id.lv_tb_yijiexiao_goods);
		lay_db_empty = (LinearLayout) view.findViewById(R.id.lay_db_empty);
		btn_goBuy = (Button) view.findViewById(R.id.btn_goBuy);
	}

	//获取已揭晓订单数据
	public void getGoodsData(int userid,int condition,int pageindex,int pagesize,final PullToRefreshListView lv) {
		// With no network the method returns without requesting, and lv is never told to finish
		// refreshing.
		if(HttpUtil.getInstance().isNetWorkAccess(getActivity())){
			try {
				// Same query format as the condition 1 list; only the condition value differs,
				// here 3.
				String params = "userId=" + URLEncoder.encode(Integer.toString(userid), "UTF-8")
						+ "&condition=" + URLEncoder.encode(Integer.toString(condition), "UTF-8")
						+ "&pageIndex=" + URLEncoder.encode(Integer.toString(pageindex), "UTF-8")
						+ "&pageSize=" + URLEncoder.encode(Integer.toString(pagesize), "UTF-8");

				RequestTask.getInstance().requestBase(HttpUrlConstant.TB_RECORD + params, null,
						new IHandlerBack() {
							@Override
							public void iHandlerBack(String result) {
								if (result == null) {
									return;
								}
								System.out.println("-------result-----yijiexiao---"+result);
								try {
									JSONObject jsonObject = new JSONObject(result);
									JSONArray list = jsonObject.getJSONArray("list");
									// A response missing list throws before this clear, so the
									// previous rows stay. An empty list empties data.
									data.clear();
									for(int i = 0;i<list.length();i++){
										Map<String, Object> map = new HashMap<String, Object>();
										int goods_qishu = list.getJSONObject(i).getInt("goods_qishu");//商品第几期
										int goodsId = list.getJSONObject(i).getInt("goodsId");//商品id
										String goods_name = list.getJSONObject(i).getString("goods_name");//商品名称
										// goods_money, synum, win_canyucishu, win_num and user_id
										// are read with getInt, which also accepts numeric
										// strings. Other text throws JSONException and abandons
										// the rest of this response, leaving data partly refilled
										// and the adapter not notified.
										int goods_money = list.getJSONObject(i).getInt("goods_money");//商品所需价值
										int synum = list.getJSONObject(i).getInt("synum");//商品剩余价值
										// Amount already taken; for example, goods_money 200 and
										// synum 50 give join_times 150. This list stores the count
										// for the adapter instead of a percent.
										int join_times = goods_money-synum;
										int canyucishu= list.getJSONObject(i).getInt("canyucishu");//参与次数
										String win_username= list.getJSONObject(i).getString("win_username");//中奖者
										int win_canyucishu= list.getJSONObject(i).getInt("win_canyucishu");//中奖者购买次数
										int win_num= list.getJSONObject(i).getInt("win_num");//中奖号
										String open_time= list.getJSONObject(i).getString("open_time");//开奖时间
										String goods_smimg = list.getJSONObject(i).getString("goods_smimg");//商品小图
										String canyunum= list.getJSONObject(i).getString("canyunum");//参与号
										String phone= list.getJSONObject(i).getString("phone");//中奖者手机号
										String goods_introduce = list.getJSONObject(i).getString("goods_introduce");//商品介绍
										String user_code= list.getJSONObject(i).getString("user_code");
										String user_pho= list.getJSONObject(i).getString("user_pho");//预留号码
										int user_id= list.getJSONObject(i).getInt("user_id");//用户id
										String num_a= list.getJSONObject(i).getString("num_a");//唯一特征码
										String ticket_times= list.getJSONObject(i).getString("ticket_times");//唯一码出现百分比
										String buy_city= list.getJSONObject(i).getString("buy_city");//购买城市
										String user_ip= list.getJSONObject(i).getString("user_ip");//用户IP
										// Only the first comma-separated image path is kept for
										// the thumbnail, while the full string is also stored
										// under goods_smimg.
										String simg = goods_smimg.split(",")[0];
										map.put("goods_qishu",goods_qishu);
										map.put("goodsId",goodsId);
										map.put("goods_name",goods_name);
										map.put("goods_money",goods_money);
										map.put("synum",synum);
										map.put("canyucishu",canyucishu);
										map.put("win_username",win_username);
										map.put("win_canyucishu",win_canyucishu);
										map.put("win_num",win_num);
										map.put("simg",simg);
										map.put("open_time",open_time);
										map.put("goods_smimg",goods_smimg);
										map.put("canyunum",canyunum);
										map.put("phone",phone);
										map.put("join_times",join_times);
										map.put("goods_introduce", goods_introduce);
										map.put("user_code", user_code);
										map.put("user_pho", user_pho);
										map.put("user_id", user_id);
										map.put("num_a", num_a);
										map.put("ticket_times", ticket_times);
										map.put("buy_city", buy_city);
										map.put("user_ip", user_ip);

										data.add(map);

									}
									System.out.println("data==yijiexiao==="+data.size());
									// Only an empty result switches to the empty layout and hides
									// the list; non-empty results do not touch visibility.
									if (data.size()<=0){
										lay_db_empty.setVisibility(View.VISIBLE);
										lv_tb_yijiexiao_goods.setVisibility(View.GONE);
									}
									if (lv != null) {
										lv.onRefreshComplete();
									}
									// There is no setAdapter here: the binding from onCreateView
									// is reused and only notified.
									tb_yijiexiaoAdapter.notifyDataSetChanged();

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
