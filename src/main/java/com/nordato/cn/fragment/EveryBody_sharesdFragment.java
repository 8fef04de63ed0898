/*
 * Shows share posts for the user whose id is held in Everybody_centerActivity.everybody_userid,
 * fetched in one request when the view is created. getMyShaidanData builds a URL-encoded query,
 * passes it to RequestTask and, in the callback, parses the JSON response into one map per post.
 * The maps go into the data list, which the adapter was given at creation. A null response or an
 * empty post list shows the placeholder layout. When a PullToRefreshListView is passed in, its
 * refresh indicator is ended after parsing; onCreateView passes null.
 */
package com.nordato.cn.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nordato.cn.Everybody_centerActivity;
import com.nordato.cn.R;
import com.nordato.cn.adapter.ShareShaidanAdapter;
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

public class EveryBody_sharesdFragment extends Fragment {
    private PullToRefreshListView lv_share_shaidan;
    private ImageView iv_back;
    private ShareShaidanAdapter shareShaidanAdapter;
    /**
     * Shared with shareShaidanAdapter; cleared and refilled on each response that parses.
     */
    List<Map<String, Object>> data = new ArrayList<>();
    private int pageindex = 1;//获取第几页
    /**
     * 100 posts per page; only the first page is requested.
     */
    private int pagesize = 100;//每页的条数
    private LinearLayout lay_db_empty;//暂无晒单
    private Button btn_goBuy;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_everybody_sharesd, null);
        InitView(view);
        shareShaidanAdapter = new ShareShaidanAdapter(data, getActivity());
        // Requests page 1 with no refresh view to complete.
        getMyShaidanData( Everybody_centerActivity.everybody_userid, pageindex, pagesize,null);

        return view;
    }

    private void InitView(View view) {

        lv_share_shaidan = (PullToRefreshListView) view.findViewById(R.id.lv_share_shaidan);
        iv_back = (ImageView) view.findViewById(R.id.iv_back);//返回按钮
        lay_db_empty = (LinearLayout) view.findViewById(R.id.lay_db_empty);

    }
    //请求晒单的数据
    public void getMyShaidanData(int userid, int pageindex, int pagesize, final PullToRefreshListView view) {

        // Without network access nothing is requested, the list stays empty and the placeholder is
        // not shown.
        if (HttpUtil.getInstance().isNetWorkAccess(this.getActivity())) {
            String params = null;
            try {
                // Each number is URL-encoded as its decimal text; user 42, page 1 and size 100
                // give "userId=42&pageIndex=1&pageSize=100", which is appended directly to
                // SHARE_SHAIDAN.
                params = "userId=" + URLEncoder.encode(Integer.toString(userid), "UTF-8")
                        + "&pageIndex=" + URLEncoder.encode(Integer.toString(pageindex), "UTF-8")
                        + "&pageSize=" + URLEncoder.encode(Integer.toString(pagesize), "UTF-8");
                RequestTask.getInstance().requestBase(HttpUrlConstant.SHARE_SHAIDAN + params,
                        null, new IHandlerBack() {
                            @Override
                            public void iHandlerBack(String result) {
                                // A null result is treated as no data: the placeholder is shown
                                // and the list is left unchanged.
                                if (result == null) {
                                    lay_db_empty.setVisibility(View.VISIBLE);

                                } else {

                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        // These locals, read from the response, shadow the method
                                        // parameters and fields of the same names, and are copied
                                        // into every item map below.
                                        int pagesize = jsonObject.getInt("pagesize");
                                        int pageindex = jsonObject.getInt("pageindex");
                                        boolean next = jsonObject.getBoolean("next");//是否有下一页
                                        JSONArray listArray = jsonObject.getJSONArray("list");

                                        // Clearing first makes each response replace the list
                                        // instead of appending to it.
                                        data.clear();
                                        for (int i = 0; i < listArray.length(); i++) {
                                            // A new map per post; its keys reuse the JSON field
                                            // names.
                                            Map<String, Object> map = new HashMap<>();
                                            // A missing or mistyped field throws JSONException,
                                            // which stops the loop; data then holds only the posts
                                            // parsed so far, and the adapter is not attached.
                                            String goods_name = listArray.getJSONObject(i).getString("goods_name");
                                            String time = listArray.getJSONObject(i).getString("time");
                                            String address = listArray.getJSONObject(i).getString("address");
                                            int goods_id = listArray.getJSONObject(i).getInt("goods_id");
                                            int goods_qishu = listArray.getJSONObject(i).getInt("goods_qishu");
                                            String open_time = listArray.getJSONObject(i).getString("open_time");
                                            int user_id = listArray.getJSONObject(i).getInt("user_id");
                                            int bill_id = listArray.getJSONObject(i).getInt("bill_id");
                                            String winbill_content = listArray.getJSONObject(i).getString("winbill_content");
                                            int winn_num = listArray.getJSONObject(i).getInt("winn_num");
                                            String winbill_title = listArray.getJSONObject(i).getString("winbill_title");
                                            String user_nickname = listArray.getJSONObject(i).getString("user_nickname");
                                            int join_times = listArray.getJSONObject(i).getInt("join_times");
                                            String user_photo = listArray.getJSONObject(i).getString("user_photo");

                                            String winnbill_photot_url = listArray.getJSONObject(i).getString("winnbill_photot_url");//晒单的图片


                                            map.put("pageindex", pageindex);//页码
                                            map.put("pagesize", pagesize);//每页要获取的条数
                                            map.put("next", next);

                                            map.put("address", address);
                                            map.put("time", time);

                                            map.put("goods_name", goods_name);//商品的名字
                                            map.put("goods_id", goods_id);//商品的id
                                            map.put("goods_qishu", goods_qishu);//第几期
                                            map.put("open_time", open_time);

                                            map.put("user_id", user_id);
                                            map.put("bill_id", bill_id);
                                            map.put("winbill_content", winbill_content);
                                            map.put("winn_num", winn_num);//获奖号码
                                            map.put("winbill_title", winbill_title);
                                            map.put("user_nickname", user_nickname);
                                            map.put("join_times", join_times);//参与多少次
                                            map.put("user_photo", user_photo);
                                            map.put("winnbill_photot_url", winnbill_photot_url);//晒单的图片

                                            data.add(map);

                                        }

                                        System.out.println("data==Myshaidan===" + data.size());

                                        // An empty list shows the placeholder and hides the list
                                        // view; the adapter is still attached below.
                                        if (data.size() <= 0) {
                                            lay_db_empty.setVisibility(View.VISIBLE);
                                            lv_share_shaidan.setVisibility(View.GONE);

                                        }
                                        lv_share_shaidan.setAdapter(shareShaidanAdapter);
                                        // Ends the pull-to-refresh indicator only when a refresh
                                        // view was passed in.
                                        if (view != null) {
                                            view.onRefreshComplete();
                                        }

                                        shareShaidanAdapter.notifyDataSetChanged();


                                    } catch (JSONException e) {
                                        // Parse errors are only printed; the view is not changed.
                                        e.printStackTrace();
                                    }

                                }
                            }

                        });
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support.
                e.printStackTrace();
            }
        }
    }
}
