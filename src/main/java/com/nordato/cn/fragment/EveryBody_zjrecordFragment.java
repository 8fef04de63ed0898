/*
 * Lists records for the user id held in a static field of Everybody_centerActivity, asking
 * HttpUrlConstant.ZJ_RECORD for page 1 with up to 100 entries. Each record comes with nested
 * "goods" and "userinfo" objects; the callback flattens those fields and the record's own fields
 * into one map per record in the shared data list. When the response list is empty, an empty-state
 * layout is shown and lay_much is hidden. The adapter built in onCreateView reads data and is
 * notified after parsing. If HttpUtil reports no network, no request is made.
 */
package com.nordato.cn.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nordato.cn.Everybody_centerActivity;
import com.nordato.cn.R;
import com.nordato.cn.adapter.EveryBodyZjRecordAdapter;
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

public class EveryBody_zjrecordFragment extends Fragment{
    private EveryBodyZjRecordAdapter zjRecordAdapter;
    /**
     * Shared by reference with zjRecordAdapter; the callback clears it and adds to it in place.
     */
    private List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
    private PullToRefreshListView lv_zjrecord;
    /**
     * lay_much and lay_zj_empty swap visibility when a response has an empty list; no code here
     * switches them back.
     */
    private LinearLayout lay_much;
    private LinearLayout lay_zj_empty;
    /**
     * Only page 1 with up to 100 entries is requested; nothing here changes these values.
     */
    private int pageindex = 1;
    private int pagesize = 100;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_everybody_zjrecord,null);
        InitView(view);

        // Built before the request so the callback can set and notify it.
        zjRecordAdapter = new EveryBodyZjRecordAdapter(data,getActivity());
        int userId = Everybody_centerActivity.everybody_userid;
        // Starts the only load this fragment makes; there is no refresh listener.
        getzjRecordData(userId,pageindex,pagesize);
        return view;
    }
    private void InitView(View view) {
        lv_zjrecord = (PullToRefreshListView)view.findViewById(R.id.lv_zjrecord);
        lay_much = (LinearLayout)view.findViewById(R.id.lay_much);
        lay_zj_empty = (LinearLayout)view.findViewById(R.id.lay_zj_empty);
    }

    /**
     * Encodes userId, pageindex and pagesize as UTF-8 query parameters, appends them to ZJ_RECORD
     * and sends the request through RequestTask. The callback does all parsing and view updates.
     */
    public void getzjRecordData(int userId,int pageindex,int pagesize) {
        if(HttpUtil.getInstance().isNetWorkAccess(getActivity())) {
            try {
                String parms = "userId=" + URLEncoder.encode(Integer.toString(userId), "UTF-8")
                        + "&pageIndex=" + URLEncoder.encode(Integer.toString(pageindex), "UTF-8")
                        + "&pageSize=" + URLEncoder.encode(Integer.toString(pagesize), "UTF-8");
                RequestTask.getInstance().requestBase(HttpUrlConstant.ZJ_RECORD+parms, null, new IHandlerBack() {
                    @Override
                    public void iHandlerBack(String result) {
                        System.out.println("-------result----TA 的zhongjiangjilu----"+result);
                        // A null result leaves data and the views unchanged.
                        if (result == null) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONArray list = jsonObject.getJSONArray("list");
                            // An empty "list" array switches to the empty-state layout; the code
                            // after it still runs, clearing data and notifying the adapter.
                            if(list.length() == 0){
                                lay_zj_empty.setVisibility(View.VISIBLE);
                                lay_much.setVisibility(View.GONE);

                            }
                            // Cleared so each response replaces earlier records.
                            data.clear();
                            for (int i = 0; i< list.length(); i++) {
                                Map map = new HashMap<String, Object>();
                                int goods_qishu = list.getJSONObject(i).getInt("goods_qishu");
                                // Reads through nested objects; a record missing "goods" or
                                // "userinfo" throws JSONException, which ends parsing at that
                                // record. Maps added before it stay in data, and the adapter is
                                // not notified.
                                String goods_name = list.getJSONObject(i).getJSONObject("goods").getString("goods_name");
                                String user_nickname = list.getJSONObject(i).getJSONObject("userinfo").getString("user_nickname");
                                String phone = list.getJSONObject(i).getJSONObject("userinfo").getString("phone");
                                String goods_smimg = list.getJSONObject(i).getJSONObject("goods").getString("goods_smimg");//缩略图集
                                String getPersonName = list.getJSONObject(i).getString("getPersonName");
                                String win_num = list.getJSONObject(i).getString("win_num");
                                int win_id = list.getJSONObject(i).getInt("win_id");
                                // join_times and winnPersonTimes are kept as strings, as the
                                // server sends them, and are not converted to numbers.
                                String join_times = list.getJSONObject(i).getString("join_times");
                                String winnPersonTimes = list.getJSONObject(i).getString("winnPersonTimes");
                                String open_time = list.getJSONObject(i).getString("open_time");
                                // Only the first entry of the comma-separated thumbnail list is
                                // stored, under "simg"; the full list is not kept in the map.
                                String simg = goods_smimg.split(",")[0];
                                map.put("goods_qishu", goods_qishu);
                                map.put("goods_name",goods_name);
                                map.put("user_nickname",user_nickname);
                                map.put("phone",phone);
                                map.put("simg",simg);
                                map.put("getPersonName",getPersonName);
                                map.put("win_num",win_num);
                                map.put("win_id",win_id);
                                map.put("join_times",join_times);
                                map.put("winnPersonTimes",winnPersonTimes);
                                map.put("open_time",open_time);
                                data.add(map);
                                if(data.size() <= 0){
                                    lay_zj_empty.setVisibility(View.VISIBLE);
                                    lay_much.setVisibility(View.GONE);
                                }
                                lv_zjrecord.setAdapter(zjRecordAdapter);
                            }
                            // Runs once after every record has been parsed, including when the
                            // list was empty.
                            zjRecordAdapter.notifyDataSetChanged();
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
