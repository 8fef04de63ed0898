/*
 * Loads pages of 10 records from HttpUrlConstant.NEW_JIEXIAO into a pull-to-refresh grid. Each
 * record's nested "goods" and "userinfo" fields are flattened into a map in the shared data list.
 * onCreateView loads page 1; each pull asks for the next page and adds it to the list, until the
 * page count worked out from the server's count is reached. Tapping an item copies that map's
 * fields into a Bundle and opens Tb_yijiexiaoGoodsDetailActivity. The go-buy button opens
 * MainActivity with extra zjrecordtotaobao set to 1. When no record has been loaded, an
 * empty-state layout replaces the grid.
 */
package com.nordato.cn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nordato.cn.MainActivity;
import com.nordato.cn.R;
import com.nordato.cn.Tb_yijiexiaoGoodsDetailActivity;
import com.nordato.cn.adapter.FaxianAdapter;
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

public class FaxianFragment extends Fragment{
    private FaxianAdapter faxianAdapter;
    /**
     * Grows page by page: the callback only adds to it, and it is cleared only in onCreateView.
     * Positions in the grid index straight into it.
     */
    private List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
    private PullToRefreshGridView gv_faxian_goods;
    /**
     * The page last requested; set to 1 in onCreateView and raised by one for each pull that still
     * has pages left.
     */
    private int pageindex;
    private int pagesize = 10;
    /**
     * count, total and next are copied from each response; only count is used, to work out the
     * number of pages.
     */
    private int total;
    private int count;
    private boolean next;
    private boolean flag = true;
    private LinearLayout lay_db_empty;
    private Button btn_goBuy;
    private int goods_id;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_faxian,null);
        initView(view);
        faxianAdapter = new FaxianAdapter(data,getActivity());
        // Cleared before the first page is loaded, because a fragment instance can create its view
        // again while keeping this list, which would otherwise show duplicate records.
        data.clear();
        pageindex = 1;
        getGoodsData(pageindex,pagesize,null);
        // Tapping an item reads its map by position and passes each field to the detail screen.
        gv_faxian_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keys and casts must match what getGoodsData stores: goods_qishu, goods_money,
                // join_times, goods_id, user_id and isnowqi are Integers. win_num is a Long, so it
                // is passed on as text.
                int goodsqishu =  (Integer)data.get(position).get("goods_qishu");
                String goodsname =  data.get(position).get("goods_name").toString();
                String win_num =  data.get(position).get("win_num").toString();
                String goods_img =  data.get(position).get("goods_img").toString();
                String goods_smimg =  data.get(position).get("goods_smimg").toString();
                String img1 =  data.get(position).get("img1").toString();
                String goods_introduce =  data.get(position).get("goods_introduce").toString();
                int goods_money =  (int)data.get(position).get("goods_money");
                // Cast rather than toString, so a missing key gives null here instead of a
                // NullPointerException.
                String buy_city = (String)data.get(position).get("buy_city");//购买的城市
                String user_ip = (String)data.get(position).get("user_ip");//ip地址
                String user_nickname =  data.get(position).get("user_nickname").toString();
                String phone =  data.get(position).get("phone").toString();
                String user_pho =  data.get(position).get("user_pho").toString();
                String user_code =  data.get(position).get("user_code").toString();
                String open_time =   data.get(position).get("open_time").toString();
                int join_times =  (int)data.get(position).get("join_times");
                // Also stored in the goods_id field, which keeps the id of the item tapped last.
                goods_id = (Integer) data.get(position).get("goods_id");
                int user_id = (Integer)data.get(position).get("user_id");
                int isnowqi = (Integer)data.get(position).get("isnowqi");
                String num_a = data.get(position).get("num_a").toString();
                String ticket_times =  data.get(position).get("ticket_times").toString();
                String winnPersonTimes =  data.get(position).get("winnPersonTimes").toString();
                Bundle bundle = new Bundle();
                bundle.putInt("goods_qishu",goodsqishu);
                bundle.putString("goods_name",goodsname);
                bundle.putString("win_num",win_num);
                bundle.putString("goods_img",goods_img);
                bundle.putString("goods_smimg",goods_smimg);
                bundle.putString("img1",img1);
                bundle.putString("goods_introduce",goods_introduce);
                bundle.putString("user_nickname",user_nickname);
                bundle.putString("phone",phone);
                bundle.putString("user_pho",user_pho);
                bundle.putString("user_code",user_code);
                bundle.putString("open_time",open_time);
                // The stored join_times value is passed under the key win_canyucishu.
                bundle.putInt("win_canyucishu",join_times);//参与的次数
                bundle.putInt("goods_id", goods_id);
                bundle.putInt("user_id",user_id);
                bundle.putInt("isnowqi",isnowqi);//是否是当期
                bundle.putInt("goods_money",goods_money);//商品价格

                bundle.putString("num_a",num_a);
                bundle.putString("ticket_times",ticket_times);
                bundle.putString("buy_city",buy_city);//购买的城市
                bundle.putString("user_ip",user_ip);//ip地址
                bundle.putString("winnPersonTimes",winnPersonTimes);
                Intent intent = new Intent(getActivity(), Tb_yijiexiaoGoodsDetailActivity.class);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        });
        btn_goBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                // Starts MainActivity with this extra set to 1; the extra has no other value here.
                intent.putExtra("zjrecordtotaobao",1);
                startActivity(intent);
            }
        });
        // Each pull loads the next page if one is left; otherwise it shows a toast saying
        // everything has been loaded.
        gv_faxian_goods.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                System.out.println("----------onRefresh------------");
                int pages;
                // Rounds up to whole pages: count 25 with pagesize 10 gives 3 pages, count 20
                // gives 2, count 0 gives 0.
                if (count % pagesize == 0) {
                    pages = count/pagesize;
                } else {
                    pages = count/pagesize + 1;
                }
                // With count 25 and pageindex 1, the next two pulls load pages 2 and 3; after that
                // every pull shows the toast. The toast also shows until a response has set count.
                if (pageindex < pages) {
                    pageindex++;
                    // Passes null for the view, so the callback does not complete the refresh; the
                    // line after this one does.
                    getGoodsData(pageindex,pagesize,null);
                } else {
                    Toast.makeText(getActivity(),"已加载所有数据了",Toast.LENGTH_LONG).show();
                }
                // Completes the pull at once; the request runs asynchronously, and its records are
                // added when the callback fires.
                gv_faxian_goods.onRefreshComplete();
            }
        });
        return view;
    }

    private void initView(View view) {

        gv_faxian_goods = (PullToRefreshGridView)view.findViewById(R.id.gv_faxian_goods);
        lay_db_empty = (LinearLayout)view.findViewById(R.id.lay_db_empty);
        btn_goBuy = (Button)view.findViewById(R.id.btn_goBuy);
    }
    /**
     * Sends the page number and page size to NEW_JIEXIAO through RequestTask and adds the returned
     * records to data. It does nothing when HttpUtil reports no network. The view argument, if not
     * null, has its refresh completed after binding.
     */
    public void getGoodsData(int pageindex, int pagesize, final PullToRefreshGridView view) {
        if(HttpUtil.getInstance().isNetWorkAccess(getActivity())) {
            try {
                String parms = "pageIndex=" + URLEncoder.encode(Integer.toString(pageindex), "UTF-8")
                        + "&pageSize=" + URLEncoder.encode(Integer.toString(pagesize), "UTF-8");
                RequestTask.getInstance().requestBase(HttpUrlConstant.NEW_JIEXIAO+parms, null, new IHandlerBack() {
                    @Override
                    public void iHandlerBack(String result) {
                        if (result == null) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // These locals hide the fields of the same names; the server's values
                            // are copied into each map but do not change the fragment's pageindex
                            // or pagesize.
                            int pagesize = jsonObject.getInt("pagesize");
                            int pageindex = jsonObject.getInt("pageindex");
                            // The server's record count, which onRefresh divides by pagesize to
                            // know when to stop.
                            count = jsonObject.getInt("count");
                            total = jsonObject.getInt("total");
                            next = jsonObject.getBoolean("next");
                            JSONArray list = jsonObject.getJSONArray("list");
                            // Adds to data without clearing it, so each page is appended after
                            // those already shown.
                            for (int i = 0; i< list.length(); i++) {
                                Map map = new HashMap<String, Object>();
                                String buy_city = list.getJSONObject(i).getString("buy_city");//购买的城市
                                String user_ip  = list.getJSONObject(i).getString("user_ip");//ip地址
                                String winnPersonTimes = list.getJSONObject(i).getString("winnPersonTimes");
                                int goods_qishu = list.getJSONObject(i).getInt("goods_qishu");
                                int join_times = list.getJSONObject(i).getInt("join_times");
                                // Read as a long and stored as a Long, which is why the click
                                // handler passes it on as text.
                                long win_num = list.getJSONObject(i).getLong("win_num");
                                String open_time = list.getJSONObject(i).getString("open_time");
                                int isnowqi = list.getJSONObject(i).getInt("isnowqi");
                                String num_a = list.getJSONObject(i).getString("num_a");
                                String ticket_times = list.getJSONObject(i).getString("ticket_times");
                                String phone = list.getJSONObject(i).getJSONObject("userinfo").getString("phone");
                                String user_code = list.getJSONObject(i).getJSONObject("userinfo").getString("user_code");
                                String user_pho = list.getJSONObject(i).getJSONObject("userinfo").getString("user_pho");
                                String goods_name = list.getJSONObject(i).getJSONObject("goods").getString("goods_name");
                                String goods_smimg = list.getJSONObject(i).getJSONObject("goods").getString("goods_smimg");//缩略图集
                                String goods_img = list.getJSONObject(i).getJSONObject("goods").getString("goods_img");
                                String goods_introduce = list.getJSONObject(i).getJSONObject("goods").getString("goods_introduce");
                                int goods_money = list.getJSONObject(i).getJSONObject("goods").getInt("goods_money");//商品价格
                                int user_id = list.getJSONObject(i).getJSONObject("userinfo").getInt("user_id");
                                String user_nickname = list.getJSONObject(i).getJSONObject("userinfo").getString("user_nickname");
                                int goods_id = list.getJSONObject(i).getJSONObject("goods").getInt("goods_id");
                                // The first entry of the comma-separated thumbnail list, stored as
                                // img1 for the grid and the detail screen.
                                String img1 = goods_smimg.split(",")[0];
                                map.put("pageindex",pageindex);
                                map.put("pagesize",pagesize);
                                map.put("next",next);
                                map.put("buy_city",buy_city);//购买的城市
                                map.put("user_ip",user_ip);//ip地址
                                map.put("goods_qishu",goods_qishu);
                                map.put("join_times",join_times);
                                map.put("win_num",win_num);
                                map.put("open_time",open_time);
                                map.put("isnowqi",isnowqi);
                                map.put("phone",phone);
                                map.put("user_code",user_code);
                                map.put("user_pho",user_pho);
                                map.put("goods_name",goods_name);
                                map.put("img1",img1);
                                map.put("goods_img",goods_img);
                                map.put("goods_smimg",goods_smimg);
                                map.put("user_id",user_id);
                                map.put("goods_introduce",goods_introduce);
                                map.put("goods_money",goods_money);
                                map.put("goods_id",goods_id);
                                map.put("user_nickname",user_nickname);
                                map.put("num_a",num_a);
                                map.put("ticket_times",ticket_times);
                                map.put("winnPersonTimes",winnPersonTimes);
                                data.add(map);
                            }
                            // Only shows the empty state when no page has added any record; the
                            // grid is not shown again here.
                            if(data.size() <= 0){
                                lay_db_empty.setVisibility(View.VISIBLE);//显示信息为空的界面
                                gv_faxian_goods.setVisibility(View.GONE);
                            }
                            // Set again on every page; notifyDataSetChanged then redraws with the
                            // appended records.
                            gv_faxian_goods.setAdapter(faxianAdapter);
                            if(view != null){
                                view.onRefreshComplete();
                            }
                            faxianAdapter.notifyDataSetChanged();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
}
