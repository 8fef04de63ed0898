/*
 * Lists the signed-in user's records fetched from the TB_RECORD endpoint and opens a goods detail
 * screen when a row is tapped. onCreateView reads the user id from the "test" preferences (0 if
 * absent) and creates the adapter and Tb_JinxingzhongMgr over the same `data` list. It then
 * requests page 1 with 100 rows under condition 2. getGoodsData rebuilds `data` from the response,
 * derives joined counts and a percentage, and notifies the adapter. A row tap stores the goods id
 * and issue in the "buy" preferences and passes the row's fields to GoodsDetailActivity. The buy
 * button opens MainActivity.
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
import com.nordato.cn.GoodsDetailActivity;
import com.nordato.cn.MainActivity;
import com.nordato.cn.R;
import com.nordato.cn.adapter.Tb_jinxingzhongAdapter;
import com.nordato.cn.manager.Tb_JinxingzhongMgr;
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

public class Tb_JinxingzhongFragment extends Fragment {

    /**
     * Shared by reference with the adapter and the manager, so it is cleared and refilled in place
     * rather than replaced.
     */
    private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
    private int userid;
    private int condition = 2;
    private int pageindex = 1;
    /**
     * A single large page; this screen never requests further pages.
     */
    private int pagesize = 100;
    private PullToRefreshListView lv_tb_jixingzhong_goods;
    private Tb_JinxingzhongMgr tb_jinxingzhongMgr;
    private Tb_jinxingzhongAdapter tb_jinxingzhongAdapter;
    private LinearLayout lay_db_empty;
    private Intent intent;
    private Button btn_goBuy;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tb_jinxingzhong, null);
        InitView(rootView);
        // The adapter and manager are created before the first request because the response
        // callback uses the adapter.
        userid = getActivity().getSharedPreferences("test", Context.MODE_PRIVATE).getInt("user_id", 0);
        tb_jinxingzhongAdapter = new Tb_jinxingzhongAdapter(data, getActivity());
        tb_jinxingzhongMgr = new Tb_JinxingzhongMgr(getActivity(), tb_jinxingzhongAdapter, data);

        // Passes null for the list view, so the first load signals no refresh completion.
        getGoodsData(userid, condition, pageindex, pagesize, null);
        lv_tb_jixingzhong_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // 列表带有下拉刷新的头部，数据下标需减一
                int goodsqishu= (int) data.get(position-1).get("goods_qishu");
                String goodsname= data.get(position-1).get("goods_name").toString();
                String goodsmoney= data.get(position-1).get("goods_money").toString();
                String goods_img = data.get(position-1).get("goods_img").toString();
                String goods_smimg = data.get(position-1).get("goods_smimg").toString();
                String goods_introduce = data.get(position-1).get("goods_introduce").toString();

                int join_times = (int) data.get(position-1).get("join_times");
                // The detail screen's "leave" is the row's synum.
                int leave = (int) data.get(position-1).get("synum");
                int percent = (int) data.get(position-1).get("percent");

                int goods_id = (int) data.get(position-1).get("goods_id");
                int goods_isone = (int) data.get(position-1).get("goods_isone");

                // These two values are written to storage as well as put in the extras; commit()
                // writes synchronously before the activity starts.
                SharedPreferences sp = getActivity().getSharedPreferences("buy", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putInt("good_id", goods_id);
                edit.putInt("good_qishu",goodsqishu);
                edit.commit();

                Intent intent = new Intent(getActivity(),
                        GoodsDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("goods_id",  goods_id );
                bundle.putInt("goods_qishu", goodsqishu);
                bundle.putString("goods_name", goodsname);
                bundle.putString("goods_money", goodsmoney);
                bundle.putString("goods_img", goods_img);
                bundle.putString("goods_smimg", goods_smimg);
                bundle.putString("goods_introduce", goods_introduce);

                bundle.putInt("join_times", join_times);
                bundle.putInt("leave", leave);
                bundle.putInt("percent", percent);
                bundle.putInt("goods_isone", goods_isone);

                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        btn_goBuy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Starts MainActivity and then sets its static jump flag to 1.
                Intent intent = new Intent(getActivity(),
                        MainActivity.class);
                startActivity(intent);
                MainActivity.jump = 1;
            }
        });
        return rootView;
    }

    private void InitView(View rootView) {
        lv_tb_jixingzhong_goods = (PullToRefreshListView) rootView.findViewById(R.id.lv_tb_jixingzhong_goods);
        lay_db_empty = (LinearLayout) rootView.findViewById(R.id.lay_db_empty);

        btn_goBuy = (Button) rootView.findViewById(R.id.btn_goBuy);
    }

    /**
     * Sends userId, condition, pageIndex and pageSize in that order, appended straight onto
     * TB_RECORD. Nothing is sent when the network check fails.
     */
    public void getGoodsData(int userid, int condition, int pageindex, int pagesize, final PullToRefreshListView pullListView) {
        if (HttpUtil.getInstance().isNetWorkAccess(getActivity())) {
            String params = null;
            try {
                params = "userId=" + URLEncoder.encode(Integer.toString(userid), "UTF-8")
                        + "&condition=" + URLEncoder.encode(Integer.toString(condition), "UTF-8")
                        + "&pageIndex=" + URLEncoder.encode(Integer.toString(pageindex), "UTF-8")
                        + "&pageSize=" + URLEncoder.encode(Integer.toString(pagesize), "UTF-8");

                RequestTask.getInstance().requestBase(HttpUrlConstant.TB_RECORD + params, null, new IHandlerBack() {
                    // These are fields of the callback, not locals. Each item starts them at 0,
                    // which an item whose goods_money is "null" keeps.
                    private int join_times;
                    private int percent;

                    @Override
                    public void iHandlerBack(String result) {
                        if (result == null) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);

                            JSONArray list = jsonObject.getJSONArray("list");
                            // Cleared only after the response parses as an object with a "list"
                            // array, so a malformed reply keeps the previous rows.
                            data.clear();
                            for (int i = 0; i < list.length(); i++) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                int goods_qishu =list.getJSONObject(i).getInt("goods_qishu");
                                String goods_name = list.getJSONObject(i).getString("goods_name");
                                String goods_money = list.getJSONObject(i).getString("goods_money");

                                int synum = list.getJSONObject(i).getInt("synum");
                                int canyucishu = list.getJSONObject(i).getInt("canyucishu");
                                String goods_smimg = list.getJSONObject(i).getString("goods_smimg");
                                String canyunum = list.getJSONObject(i).getString("canyunum");
                                int goods_id = list.getJSONObject(i).getInt("goodsId");
                                int goods_isone = list.getJSONObject(i).getInt("goods_isone");
                                String goods_img = list.getJSONObject(i).getString("goods_img");
                                String goods_introduce = list.getJSONObject(i).getString("goods_introduce");

                                // goods_money is both the total and the divisor. For "200" with
                                // synum 50: join_times is 150, the ratio 0.75 formats to "0.75",
                                // and the percentage is 75.
                                join_times = percent = 0;
                                if (!"null".equals(goods_money)) {
                                    int alls = Integer.parseInt(goods_money);
                                    join_times = alls - synum;
                                    float num= (float) join_times/alls;
                                    // Locale.US keeps '.' as the decimal separator so
                                    // Double.valueOf can parse the formatted text. Rounding to two
                                    // places first turns 1/3 into "0.33" and then 33.
                                    DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                                    percent= (int) Math.round(Double.valueOf(df.format(num)) * 100);
                                }

                                String simg = goods_smimg.split(",")[0];

                                map.put("goods_id", goods_id);
                                map.put("goods_isone", goods_isone);
                                map.put("goods_qishu", goods_qishu);
                                map.put("goods_name", goods_name);
                                map.put("goods_money", goods_money);
                                map.put("synum", synum);
                                map.put("canyucishu", canyucishu);
                                map.put("simg", simg);
                                map.put("goods_smimg", goods_smimg);
                                map.put("canyunum", canyunum);
                                map.put("percent", percent);
                                map.put("goods_img", goods_img);
                                map.put("goods_introduce", goods_introduce);

                                map.put("join_times", join_times);
                                data.add(map);
                            }
                            // An empty list shows the empty-state layout in place of the list.
                            if (data.size() <= 0) {
                                lay_db_empty.setVisibility(View.VISIBLE);
                                lv_tb_jixingzhong_goods.setVisibility(View.GONE);
                            }
                            // The adapter is re-set on every response, then notified.
                            lv_tb_jixingzhong_goods.setAdapter(tb_jinxingzhongAdapter);
                            if (null != pullListView) {
                                pullListView.onRefreshComplete();
                            }
                            tb_jinxingzhongAdapter.notifyDataSetChanged();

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
