/*
 * Shows one user's records in a pull-to-refresh list, using the user id held in a static field of
 * Everybody_centerActivity. onCreateView inflates the layout, creates the adapter over the shared
 * data list and requests the first page of up to 100 records with condition 1. The response
 * callback clears and refills that list with one map per record, sets the adapter on the list and
 * notifies it. Each map also carries a progress percentage and joined count worked out from
 * goods_money and synum. If HttpUtil reports no network, no request is made and the list stays
 * empty.
 */
package com.nordato.cn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nordato.cn.Everybody_centerActivity;
import com.nordato.cn.R;
import com.nordato.cn.adapter.Everybody_tbrecordAdapter;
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

public class EveryBody_tbrecordFragment extends Fragment{
    /**
     * The adapter holds this same list instance, so the callback fills it in place and then calls
     * notifyDataSetChanged.
     */
    private List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
    private Everybody_tbrecordAdapter everybody_tbrecordAdapter;
    private PullToRefreshListView lv_everybody_tbrecord;
    private Intent intent;
    private int userid;
    /**
     * Query values for the single request made in onCreateView; nothing in this class changes
     * them, so only page 1 with up to 100 records is ever asked for.
     */
    private int condition = 1;
    private int pageindex = 1;
    private int pagesize = 100;
    /**
     * 初始化view
     * @param savedInstanceState
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters from the container are not applied to
        // the root view.
        View view = inflater.inflate(R.layout.fragment_everybody_tbrecord,null);
        InitView(view);
        // Created before the request is sent, because the response callback sets and notifies this
        // adapter.
        everybody_tbrecordAdapter = new Everybody_tbrecordAdapter(data,getActivity());
        // This local copy is what gets passed to the request; the userid field declared above is
        // not assigned anywhere here.
        int userid = Everybody_centerActivity.everybody_userid;
        // A null view means no pull-to-refresh widget has its refresh state completed when the
        // response arrives.
        getGoodsData(userid,condition,pageindex,pagesize,null);

        return view;
    }


    /**
     * 用于初始化fragment的View
     */
    private void InitView(View view) {
        lv_everybody_tbrecord = (PullToRefreshListView)view.findViewById(R.id.lv_everybody_tbrecord);

    }
    /**
     * Builds a query string from the four values, appends it to HttpUrlConstant.TB_RECORD and
     * sends it through RequestTask; the callback turns the JSON "list" array into maps in data.
     * When view is not null, its refresh state is completed after the data is bound.
     */
    public void getGoodsData(int userid, int condition, int pageindex, int pagesize, final PullToRefreshListView view) {
        if(HttpUtil.getInstance().isNetWorkAccess(getActivity())) {
            try {
                // Each value is URL-encoded as UTF-8; the checked UnsupportedEncodingException
                // must still be caught, although UTF-8 is a charset every Java platform supports.
                String parms = "userId=" + URLEncoder.encode(Integer.toString(userid), "UTF-8")
                        + "&condition=" + URLEncoder.encode(Integer.toString(condition), "UTF-8")
                        + "&pageIndex=" + URLEncoder.encode(Integer.toString(pageindex), "UTF-8")
                        + "&pageSize=" + URLEncoder.encode(Integer.toString(pagesize), "UTF-8");
                RequestTask.getInstance().requestBase(HttpUrlConstant.TB_RECORD+parms, null, new IHandlerBack() {

                    // These live on the callback object, not in the loop, so they keep their
                    // values from one record to the next and from one response to the next.
                    private String open_time;
                    private int join_times;
                    private String win_username ;
                    private int win_canyucishu ;
                    private int percent;

                    @Override
                    public void iHandlerBack(String result) {
                        // On a null result the list and adapter keep what they had.
                        if (result == null) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONArray list = jsonObject.getJSONArray("list");
                            // Cleared before parsing, so each response replaces the previous
                            // records instead of being added to them.
                            data.clear();
                            for (int i = 0; i < list.length(); i++) {
                                Map map = new HashMap<String, Object>();
                                int goods_qishu = list.getJSONObject(i).getInt("goods_qishu");
                                String goods_name = list.getJSONObject(i).getString("goods_name");
                                String goods_money = list.getJSONObject(i).getString("goods_money");
                                int synum = list.getJSONObject(i).getInt("synum");
                                int canyucishu = list.getJSONObject(i).getInt("canyucishu");
                                String goods_smimg = list.getJSONObject(i).getString("goods_smimg");//缩略图集
                                String canyunum = list.getJSONObject(i).getString("canyunum");
                                int goods_id = list.getJSONObject(i).getInt("goodsId");
                                String goods_img = list.getJSONObject(i).getString("goods_img");
                                String goods_introduce = list.getJSONObject(i).getString("goods_introduce");
                                String win_num = list.getJSONObject(i).getString("win_num");
                                // org.json getString returns a JSON null as the text "null", so
                                // the winner fields are read only when win_num holds a real value.
                                if(!"null".equals(win_num)){
                                    win_username = list.getJSONObject(i).getString("win_username");
                                    win_canyucishu = list.getJSONObject(i).getInt("win_canyucishu");
                                    open_time = list.getJSONObject(i).getString("open_time");
                                }
                                // Reset for every record so a record without a usable price shows
                                // 0 joined and 0 percent.
                                join_times = percent = 0;
                                if(!"null".equals(goods_money)){
                                    int alls = Integer.parseInt(goods_money);
                                    // Joined count is the price minus the remaining count:
                                    // goods_money "200" and synum 50 give join_times 150.
                                    join_times = alls-synum;
                                    float num = (float)join_times / alls;
                                    // Locale.US fixes the decimal separator to '.', which
                                    // Double.valueOf needs in order to parse the formatted text
                                    // back.
                                    DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));//格式化小数
                                    // The ratio is rounded to two decimals, then turned into a
                                    // whole percent: 150/200 = 0.75 gives "0.75" and 75; 1/3 gives
                                    // "0.33" and 33.
                                    percent = (int) Math.round(Double.valueOf(df.format(num)) * 100);
                                }
                                // The first entry of the comma-separated image list; a value
                                // without commas is used whole.
                                String simg = goods_smimg.split(",")[0];
                                map.put("goods_id", goods_id);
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
                                map.put("win_num", win_num);
                                map.put("win_username", win_username);
                                map.put("win_canyucishu", win_canyucishu);
                                map.put("open_time", open_time);
                                data.add(map);
                            }

                            // The adapter is set again on every response, after data has been
                            // refilled.
                            lv_everybody_tbrecord.setAdapter(everybody_tbrecordAdapter);
                            if(view != null){
                                view.onRefreshComplete();
                            }
                            everybody_tbrecordAdapter.notifyDataSetChanged();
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
