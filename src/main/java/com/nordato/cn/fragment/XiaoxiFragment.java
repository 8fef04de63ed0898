/*
 * Lists activities fetched from GET_FAXIAN_XIAOXI and opens a detail screen for the one tapped.
 * onCreateView builds the adapter over the shared data list and calls getXiaoData. Its callback
 * parses a top-level JSON array into one map per activity, picks the empty or filled layout, and
 * binds the adapter. Tapping a row copies that map's fields into a Bundle for
 * XiaoxiDetailActivity. The button switches MainActivity's tab host to tab 0.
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
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nordato.cn.MainActivity;
import com.nordato.cn.R;
import com.nordato.cn.XiaoxiDetailActivity;
import com.nordato.cn.adapter.XiaoxiAdapter;
import com.nordato.cn.util.HttpUtil;
import com.nordato.cn.util.IHandlerBack;
import com.nordato.cn.util.RequestTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import com.nordato.cn.util.HttpUrlConstant;

public class XiaoxiFragment extends Fragment {

    private PullToRefreshListView lv_xiaoxi;
    private XiaoxiAdapter xiaoxiAdapter;
    /**
     * One map per activity, filled by getXiaoData and read back by position in the item click
     * handler.
     */
    private List<Map<String,Object>> data = new ArrayList<>();
    private Button btn_faxian;
    private LinearLayout lay_empty;//没有内容时所显示的布局
    private LinearLayout lay_much;//有活动时显示的布局

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xiaoxi, null);
        initView(view);

        xiaoxiAdapter = new XiaoxiAdapter(data,getActivity());
        // Data arrives later through the callback. Until then the list has no adapter, since
        // setAdapter is only called there.
        getXiaoData();

        lv_xiaoxi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(),XiaoxiDetailActivity.class);
                // The pull-to-refresh list counts its header as position 0, so the first activity
                // is at position 1 and maps to data index 0.
                Map<String, Object> map = data.get(position - 1);
                // getXiaoData stored these values as boxed Integers, so the casts unbox them. The
                // keys read here must match the keys put there.
                int act_id = (int) map.get("act_id");
                int act_status = (int) map.get("act_status");
                String act_firtitle = (String) map.get("act_firtitle");
                String act_sectitle = (String) map.get("act_sectitle");
                String act_imgurl = (String) map.get("act_imgurl");
                String act_create_date = (String) map.get("act_create_date");
                // act_icon_url is kept in the map but not passed on; the detail screen receives
                // the full act_imgurl string.
                Bundle bundle = new Bundle();
                bundle.putInt("act_id",act_id);
                bundle.putInt("act_status",act_status);
                bundle.putString("act_firtitle",act_firtitle);
                bundle.putString("act_sectitle",act_sectitle);
                bundle.putString("act_imgurl",act_imgurl);
                bundle.putString("act_create_date",act_create_date);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        btn_faxian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on MainActivity having set its static mTabHost before this button is
                // pressed.
                MainActivity.mTabHost.setCurrentTab(0);
            }
        });
        return view;
    }

    private void initView(View view){
        lv_xiaoxi = (PullToRefreshListView) view.findViewById(R.id.lv_xiaoxi);
        btn_faxian = (Button) view.findViewById(R.id.btn_faxian);
        lay_empty = (LinearLayout) view.findViewById(R.id.lay_empty);
        lay_much = (LinearLayout) view.findViewById(R.id.lay_much);
    }

    //获取活动数据
    public void getXiaoData(){
        // Without network access nothing is requested and the list keeps whatever it showed.
        if(HttpUtil.getInstance().isNetWorkAccess(getActivity())){
            RequestTask.getInstance().requestBase(HttpUrlConstant.GET_FAXIAN_XIAOXI, null,
                    new IHandlerBack() {
                        @Override
                        public void iHandlerBack(String result) {
                            // A null result is ignored, leaving data and both layouts unchanged.
                            if (result == null) {
                                return;
                            }
                            System.out.println("-------result----faxianxiaoxi----"+result);
                            try {
                                // The body must be a bare JSON array. A malformed body throws
                                // before data is cleared and keeps the old rows. A bad field
                                // inside an item stops the loop with data partly refilled and the
                                // adapter not bound.
                                JSONArray jsonArray = new JSONArray(result);
                                data.clear();
                                for (int i = 0;i<jsonArray.length();i++){
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    // act_id and act_status must be integers, which getInt also
                                    // accepts as numeric strings; the other fields are read as
                                    // strings.
                                    int act_id = jsonArray.getJSONObject(i).getInt("act_id");
                                    int act_status = jsonArray.getJSONObject(i).getInt("act_status");
                                    String act_icon_url = jsonArray.getJSONObject(i).getString("act_icon_url");
                                    String act_firtitle = jsonArray.getJSONObject(i).getString("act_firtitle");
                                    String act_sectitle = jsonArray.getJSONObject(i).getString("act_sectitle");
                                    String act_imgurl = jsonArray.getJSONObject(i).getString("act_imgurl");
                                    String act_create_date = jsonArray.getJSONObject(i).getString("act_create_date");
                                    String s = act_imgurl.split(",")[0];
                                    map.put("act_id",act_id);
                                    map.put("act_firtitle",act_firtitle);
                                    map.put("act_sectitle",act_sectitle);
                                    map.put("act_status",act_status);
                                    map.put("act_icon_url",act_icon_url);
                                    map.put("act_imgurl",act_imgurl);
                                    map.put("act_create_date",act_create_date);

                                    data.add(map);
                                }
                                // Exactly one of the two layouts is made visible here; the other
                                // is not touched.
                                if(data.size() <= 0){
                                    lay_empty.setVisibility(View.VISIBLE);
                                }else{
                                    lay_much.setVisibility(View.VISIBLE);
                                }
                                // Bound here on each successful response and then notified, so the
                                // list first gets its adapter only once data has loaded.
                                lv_xiaoxi.setAdapter(xiaoxiAdapter);
                                xiaoxiAdapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }
}
