/*
 * Shows one goods item and lets the user join it, add it to a local list or share it. onCreate
 * binds the views, builds the share popup, reads the goods values from the intent extras and fills
 * the header from them. It then starts two network requests: one appends join records to the list,
 * and one sets the user's buy-state label. The image carousel is built from the comma-separated
 * goods_smimg paths. A scheduled task, started in onStart and shut down in onStop, advances the
 * pager through a main-thread Handler. The buy button opens one of three quantity dialogs, chosen
 * by goods_isone; each dialog checks the quantity against leave before opening OrderActivity.
 */
package com.nordato.cn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.nordato.cn.adapter.AlljoinRecoredAdapter;
import com.nordato.cn.dao.GoodsDao;
import com.nordato.cn.domain.Goods;
import com.nordato.cn.fragment.TaobaoFragment;
import com.nordato.cn.shaidanutil.Res;
import com.nordato.cn.util.GetImage;
import com.nordato.cn.util.HttpUtil;
import com.nordato.cn.util.IHandlerBack;
import com.nordato.cn.util.ImageLoader;
import com.nordato.cn.util.RequestTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.nordato.cn.util.HttpUrlConstant;

/**
 * @类描述：商品详情类
 */

public class GoodsDetailActivity extends Activity implements
        ViewPager.OnPageChangeListener {

    /**
     * The three quantity-dialog fields are reassigned each time the buy dialog opens, so they
     * always point at the views of the most recently opened dialog.
     */
    private Button btn_buy, btn_add_renci, btn_decrease_renci, btn_date, btn_addlist;
    /**
     * The first join-record request sends pageindex (1) with AlljoinRecordPagesize (20).
     * goodsqishu and goodsid come from the extras and are reused by the record request, the state
     * request and the buttons that open other screens.
     */
    private int goodsid, pageindex = 1, pagesize = 10, goodsqishu, percent, join_times, AlljoinRecordPagesize = 20;
    /**
     * Remaining count taken from the extras. It is the upper limit every buy dialog checks the
     * chosen quantity against, and it is passed on to OrderActivity.
     */
    private int leave;
    /**
     * Current quantity of the dialog that steps by 10 (goods_isone 10). It is reset to 10 when the
     * dialog opens and never stepped below 10.
     */
    private int countBy10 = 10;
    /**
     * Current quantity of the dialog that steps by 100 (goods_isone 100). Its floor is 100.
     */
    private int countBy100 = 100;
    /**
     * Current quantity of the step-1 dialog used for every other goods_isone value. Its floor is
     * 1.
     */
    private int countBy1 = 1;
    /**
     * goods_money must hold a whole number, because adding to the list parses it with
     * Integer.parseInt. goods_introduce must not be null, because onCreate calls equals on it.
     */
    private String goods_name, goods_money, goods_introduce, bimg, goods_img,imageUrl;
    private LinearLayout ll_allRecord;
    private TextView tv_qishu, tv_name, tv_money, tv_leave, tv_introduce, tv_win_time,tv_yicanyu;
    private TextView tv_cishu;
    private RelativeLayout ff;
    private ProgressBar my_progress;
    private EditText et_num_renci;
    private LinearLayout background;
    private GoodsDao goodsDao;
    private LinearLayout ll_popup;
    private LinearLayout lay_pic_content_detail, lay_old_jiexiao, lay_share_shaidan;
    private ViewPager viewPager;
    /**
     * goods_smimg holds a comma-separated list of image paths for the carousel. simg is the single
     * image path stored with a list entry.
     */
    private String num_a, goods_smimg, simg,ticket_times;
    private ImageLoader mImageLoader;
    /**
     * Sized to the number of paths in goods_smimg. Here only its length is read: it sets the
     * number of indicator dots and the wrap-around count in ViewPagerTask.
     */
    private String[] imgIdArray;
    ViewGroup group;
    private ImageView iv_back, iv_share;
    private ImageView[] tips;
    /**
     * One ImageView per carousel image. The pager adapter hands these same instances out by
     * position modulo their count.
     */
    private ImageView[] mImageViews;
    /**
     * A new executor is created in every onStart and shut down in onStop, so the auto-advance runs
     * only while the activity is started.
     */
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * currentItem is written by the page listener on the main thread and by ViewPagerTask on the
     * executor thread. The Handler reads it to choose the page to show.
     */
    private int oldPosition = 0;
    private int currentItem,goods_isone;

    /**
     * Static reference set in onCreate, so it holds the most recently created instance.
     */
    public static GoodsDetailActivity instance = null;
    /**
     * Static bitmap decoded from a drawable resource in every onCreate.
     */
    public static Bitmap bimap;
    /**
     * Kept because the share popup needs a parent view for showAtLocation.
     */
    private View parentView;
    private PopupWindow pop;
    private Intent intent;
    /**
     * Join-record rows, each a map keyed by the JSON field names. The adapter is built on this
     * same list, so rows appended by the request show up after notifyDataSetChanged.
     */
    private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
    private MyListView lv_alljoin_records;
    private AlljoinRecoredAdapter alljoinRecoredAdapter;
    /**
     * List handed to the GoodsDao constructor when adding to the list. It is cleared before each
     * use.
     */
    private List<Goods> goods = new ArrayList<Goods>();
    private TextView tv_buyState;


    /**
     * The extras must be present, and must include goods_smimg and goods_introduce, because split
     * and equals are called on them without null checks. initView and Init run before any view is
     * filled or any listener is attached.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Res.init(this);
        instance = this;
        bimap = BitmapFactory.decodeResource(GoodsDetailActivity.this.getResources(),
                R.drawable.icon_addpic_unfocused);

        // The layout is inflated into a kept view rather than set by resource id, so that the
        // share popup can later be anchored to it.
        parentView = getLayoutInflater().inflate(R.layout.activity_goods_detail, null);
        setContentView(parentView);
        mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);

        my_progress = (ProgressBar) findViewById(R.id.my_progress);
        //引导原点
        group = (ViewGroup) findViewById(R.id.viewGroup);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The pager is given focus so it holds it when the screen opens.
        viewPager.setFocusable(true);
        viewPager.setFocusableInTouchMode(true);
        viewPager.requestFocus();
        //初始化组件
        initView();
        // Builds the share popup. Its share handlers read goodsid when they are clicked, so
        // building the popup before the extras are read still shares the right id.
        Init();

        Bundle bundle = this.getIntent().getExtras();
        // Missing int extras fall back to 0. A goods_isone of 0 selects the step-1 dialog below.
        goodsqishu = bundle.getInt("goods_qishu", 0);
        goodsid = bundle.getInt("goods_id", 0);
        goods_isone = bundle.getInt("goods_isone", 0);
        System.out.println("----------goods_isone-------" + goods_isone);
        goods_name = bundle.getString("goods_name");
        goods_money = bundle.getString("goods_money");
        goods_img=bundle.getString("goods_img");
        goods_smimg = bundle.getString("goods_smimg");
        simg = bundle.getString("simg");
        goods_introduce = bundle.getString("goods_introduce");
        join_times = bundle.getInt("join_times");
        leave = bundle.getInt("leave");
        percent = bundle.getInt("percent");
        // The count is turned into a String so that setText shows the number; setText(int) would
        // look it up as a string resource id.
        String leave_v = String.valueOf(leave);


        // Loads the first 20 join records. The reply is handled in a callback that calls
        // notifyDataSetChanged on alljoinRecoredAdapter, so that adapter, created a few lines
        // below, must be in place when the reply arrives.
        this.getGoodsBuyRecordData(goodsid, goodsqishu, pageindex,
                AlljoinRecordPagesize);

       
        // The user id is read from the "test" preferences, with 0 when none is stored. The state
        // request is sent even for 0.
        SharedPreferences indexSharedPreferences =GoodsDetailActivity.this.getSharedPreferences("test", MODE_PRIVATE);
        int uid = indexSharedPreferences.getInt("user_id", 0);
        getUserBuyState(uid,goodsid,goodsqishu);

        // The adapter wraps this.data, the same list the record request appends to.
        alljoinRecoredAdapter = new AlljoinRecoredAdapter(this.data,
                GoodsDetailActivity.this);
        lv_alljoin_records.setAdapter(alljoinRecoredAdapter);
        lv_alljoin_records
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                    	// The row maps store user_id as an Integer (autoboxed from getInt), so
                    	// this cast matches what the record parser puts in.
                    	int everybody_userid = (Integer) (data.get(position).get("user_id"));
                        String everybody_usernickname = (String) (data.get(position).get("user_nickname"));
                        String everybody_userphoto = (String) (data.get(position).get("user_photo"));
                        Intent intent = new Intent(GoodsDetailActivity.this,
                                Everybody_centerActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("everybody_userid", everybody_userid);
                        bundle.putString("everybody_usernickname",
                                everybody_usernickname);
                        bundle.putString("everybody_userphoto", everybody_userphoto);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });

        // percent comes straight from the extras and is used as the bar's progress value.
        my_progress.setProgress(percent);

        tv_money.setText("总需 " + goods_money + " 人次");
        
        // Appending "" makes this the String overload of setText rather than a resource id lookup.
        tv_yicanyu.setText(join_times+"");

        tv_name.setText("  (第" + goodsqishu + "期)  " + goods_name);
        tv_leave.setText(leave_v);

        // An empty introduction hides the view. A null introduction would throw here.
        if (goods_introduce.equals("")) {       //判断活动简介是否为空
            tv_introduce.setVisibility(View.GONE);
        } else {
            tv_introduce.setText(goods_introduce);
        }

        // Splitting an empty string gives one empty element, so at least one ImageView is always
        // created. This keeps the modulo operations on mImageViews.length from dividing by zero.
        String[] goods_smimgs = goods_smimg.split(",");
        imgIdArray = new String[goods_smimgs.length];
        mImageViews = new ImageView[imgIdArray.length];

        for (int i = 0; i < goods_smimgs.length; i++) {
        	// bimg is a field and is overwritten on each pass, so after the loop it holds the last
        	// path.
        	bimg=goods_smimgs[i];
            ImageView imageView = new ImageView(this);
            mImageViews[i] = imageView;
          
            imageView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                }
            });
            String bimgs="http://"+bimg.replace('\\', '/');
            
            
            GetImage getImage = new GetImage();								// 图片的加载,传入图片的地址
            getImage.getData(imageView, bimgs);
        }
        // Must run after the loop: it sizes the dots from imgIdArray and attaches the adapter that
        // serves mImageViews.
        initIndicator();// 加载原点
        // The back arrow only finishes this activity.
        iv_back.setOnClickListener(new OnClickListener() {// 返回界面的事件
            @Override
            public void onClick(View v) {
                GoodsDetailActivity.this.finish();
            }
        });
        
        System.out.println("------ZhuanquActivity.CateId----------"+ZhuanquActivity.CateId);
        // goods_isone picks the quantity dialog. 10 gives a step of 10 and finishes this screen
        // after ordering; 100 gives a step of 100; any other value gives a step of 1. The last two
        // add flag 2 to the order extras.
        if (goods_isone == 10) {
            btn_buy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new dialog view is inflated on each click, so the quantity always restarts
                    // from its initial value.
                    LayoutInflater inflater = LayoutInflater.from(GoodsDetailActivity.this);
                    View myView = inflater.inflate(R.layout.zhuanqubuy_hddialog, null);
                    btn_add_renci = (Button) myView.findViewById(R.id.btn_add_renci);
                    btn_decrease_renci = (Button) myView.findViewById(R.id.btn_decrease_renci);
                    et_num_renci = (EditText) myView.findViewById(R.id.et_num_renci);
                    countBy10 = 10;// 新对话框的人次从输入框的初始值开始
                    btn_add_renci.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty field counts as 0. The result is not checked against
                            // leave until the confirm button.
                            countBy10 = Integer.parseInt("0" + et_num_renci.getText().toString()) + 10;
                            // Setting the text also fires afterTextChanged below, which parses the
                            // new value into countBy10 again.
                            et_num_renci.setText(countBy10 + "" + "");
                        }
                    });

                    btn_decrease_renci.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty field counts as 0 here as well.
                            countBy10 = Integer.parseInt("0" + et_num_renci.getText().toString());
                            countBy10 = countBy10 - 10;
                            // Values of 10 or less are clamped back to 10. For example, 30 becomes
                            // 20, 20 becomes 10, and 15 becomes 5 and is then raised to 10.
                            if (countBy10 <= 10) {
                                countBy10 = 10;
                            }
                            et_num_renci.setText(countBy10 + "" + "");
                        }
                    });

                    et_num_renci.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            if (et_num_renci.getText() != null) {
                                String n = et_num_renci.getText().toString();
                                Editable ea = et_num_renci.getText();
                                // Moves the cursor to the end after every edit, including the
                                // edits made by the plus and minus buttons.
                                et_num_renci.setSelection(ea.length());
                                // An empty field leaves countBy10 unchanged. Text that is not a
                                // whole number would make parseInt throw here.
                                if (!(n.equals("")) && (!n.equals(null))) {
                                    countBy10 = Integer.parseInt(n);
                                    // Typed values are rounded up to the next multiple of 10. For
                                    // example, 23 becomes 30 and 40 stays 40. Only countBy10 changes;
                                    // the text in the field is left as typed.
                                    if (countBy10 % 10 != 0) {
                                        countBy10 = countBy10 + (10 - countBy10 % 10);
                                    }
                                } else {
                                    System.out.println("不做任何处理");
                                }
                            }
                        }
                    });

                    new AlertDialog.Builder(GoodsDetailActivity.this)
                            .setTitle("人次期数选择")
                            .setView(myView)
                            .setPositiveButton("立即参与",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // No stored session id means not logged in. The user
                                            // is sent to LoginActivity and nothing is ordered; the
                                            // dialog still closes, as AlertDialog buttons do by
                                            // default.
                                            SharedPreferences sessionid_share = getSharedPreferences("sessionid",
                                                    MODE_PRIVATE);
                                            String sessionid_a = sessionid_share.getString(
                                                    "sessionid", "");
                                            if ((sessionid_a.equals(null))
                                                    || (sessionid_a.length() == 0)) {
                                                Intent intent = new Intent(GoodsDetailActivity.this,
                                                        LoginActivity.class);
                                                startActivity(intent);
                                            } else {
                                                // For example, with leave at 25 a quantity of 30
                                                // shows the toast. A quantity of 20 goes on to
                                                // OrderActivity.
                                                if (countBy10 > leave) {
                                                    Toast.makeText(
                                                            GoodsDetailActivity.this,
                                                            "距离开奖还差" + leave + "人次,请重新选择",
                                                            Toast.LENGTH_LONG).show();
                                                } else {
                                                    // Only this step-10 path omits the flag extra and
                                                    // finishes the detail screen after starting the
                                                    // order screen.
                                                    Intent intent = new Intent(GoodsDetailActivity.this,
                                                            OrderActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putInt("num", countBy10);
                                                    bundle.putInt("leave", leave);
                                                    intent.putExtras(bundle);     // 携带传递数据;
                                                    startActivity(intent);
                                                    GoodsDetailActivity.this.finish();
                                                }
                                            }
                                        }
                                    })
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                }
            });
        } else if (goods_isone == 100) {

            btn_buy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayoutInflater inflater = LayoutInflater.from(GoodsDetailActivity.this);
                    // Same flow as the step-10 dialog, with its own layout and a step of 100.
                    View myView = inflater.inflate(R.layout.zhuanqubuy_hddialog_hundred, null);
                    btn_add_renci = (Button) myView.findViewById(R.id.btn_add_renci);
                    btn_decrease_renci = (Button) myView.findViewById(R.id.btn_decrease_renci);
                    et_num_renci = (EditText) myView.findViewById(R.id.et_num_renci);
                    countBy100 = 100;// 新对话框的人次从输入框的初始值开始
                    btn_add_renci.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty field counts as 0. For example, 200 in the field becomes
                            // 300.
                            countBy100 = Integer.parseInt("0" + et_num_renci.getText().toString()) + 100;
                            et_num_renci.setText(countBy100 + "" + "");
                        }
                    });

                    btn_decrease_renci.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Values of 100 or less are clamped to 100. For example, 300 becomes
                            // 200, and 150 becomes 50 and is then raised to 100.
                            countBy100 = Integer.parseInt("0" + et_num_renci.getText().toString());
                            countBy100 = countBy100 - 100;
                            if (countBy100 <= 100) {
                                countBy100 = 100;
                            }
                            et_num_renci.setText(countBy100 + "" + "");
                        }
                    });

                    et_num_renci.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Unlike the step-10 dialog, the typed value is stored as it is, with
                            // no rounding to a multiple of 100.
                            if (et_num_renci.getText() != null) {
                                String a = countBy100 + "";
                                String n = et_num_renci.getText().toString();
                                Editable ea = et_num_renci.getText();
                                et_num_renci.setSelection(ea.length());
                                if (!(n.equals("")) && (!n.equals(null))) {
                                    countBy100 = Integer.parseInt(n);
                                    countBy100 = Integer.parseInt(et_num_renci.getText().toString());
                                } else {
                                    System.out.println("不做任何处理");
                                }
                            }
                        }
                    });

                    new AlertDialog.Builder(GoodsDetailActivity.this)
                            .setTitle("人次期数选择")
                            .setView(myView)
                            .setPositiveButton("立即参与",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Same login check as the step-10 dialog.
                                            SharedPreferences sessionid_share = getSharedPreferences("sessionid", MODE_PRIVATE);
                                            String sessionid_a = sessionid_share.getString("sessionid", "");
                                            if ((sessionid_a.equals(null)) || (sessionid_a.length() == 0)) {
                                                Intent intent = new Intent(GoodsDetailActivity.this, LoginActivity.class);
                                                startActivity(intent);
                                            } else {
                                                // countBy100 is compared with leave exactly as typed or
                                                // stepped.
                                                if (countBy100 > leave) {
                                                    Toast.makeText(GoodsDetailActivity.this, "距离开奖还差" + leave + "人次,请重新选择", Toast.LENGTH_LONG).show();
                                                } else {
                                                    // The order screen receives flag 2, the chosen
                                                    // quantity and leave. This screen stays open
                                                    // underneath it.
                                                    Intent intent = new Intent(GoodsDetailActivity.this, OrderActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putInt("flag", 2);
                                                    bundle.putInt("num", countBy100);
                                                    bundle.putInt("leave", leave);
                                                    intent.putExtras(bundle);     // 携带传递数据;
                                                    startActivity(intent);
                                                }
                                            }
                                        }
                                    })
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                }
            });
        } else {
            btn_buy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayoutInflater inflater = LayoutInflater.from(GoodsDetailActivity.this);
                    // Step-1 dialog used for every goods_isone other than 10 and 100.
                    View myView = inflater.inflate(R.layout.buy_hddialog, null);
                    btn_add_renci = (Button) myView.findViewById(R.id.btn_add_renci);
                    btn_decrease_renci = (Button) myView.findViewById(R.id.btn_decrease_renci);
                    et_num_renci = (EditText) myView.findViewById(R.id.et_num_renci);
                    countBy1 = 1;// 新对话框的人次从输入框的初始值开始
                    btn_add_renci.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty field counts as 0, so pressing plus on an empty field gives
                            // 1.
                            countBy1 = Integer.parseInt("0" + et_num_renci.getText().toString()) + 1;
                            et_num_renci.setText(countBy1 + "" + "");
                        }
                    });

                    btn_decrease_renci.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Values of 1 or less are clamped to 1. For example, 3 becomes 2, 2
                            // becomes 1, and 0 becomes -1 and is then raised to 1.
                            countBy1 = Integer.parseInt("0" + et_num_renci.getText().toString());
                            countBy1 = countBy1 - 1;
                            if (countBy1 <= 1) {
                                countBy1 = 1;
                            }
                            et_num_renci.setText(countBy1 + "" + "");
                        }
                    });

                    et_num_renci.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            if (et_num_renci.getText() != null) {
                                String a = countBy1 + "";
                                String n = et_num_renci.getText().toString();
                                Editable ea = et_num_renci.getText();
                                // Moves the cursor to the end after each edit.
                                et_num_renci.setSelection(ea.length());
                                if (!(n.equals("")) && (!n.equals(null))) {
                                    // Typed values are taken as they are. An empty field keeps the
                                    // previous countBy1.
                                    countBy1 = Integer.parseInt(n);
                                    countBy1 = Integer.parseInt(et_num_renci.getText().toString());
                                } else {
                                    System.out.println("不做任何处理");
                                }
                            }
                        }
                    });

                    new AlertDialog.Builder(GoodsDetailActivity.this)
                            .setTitle("人次期数选择")
                            .setView(myView)
                            .setPositiveButton("立即参与",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Same login check as the other dialogs.
                                            SharedPreferences sessionid_share = getSharedPreferences("sessionid", MODE_PRIVATE);
                                            String sessionid_a = sessionid_share.getString("sessionid", "");
                                            if ((sessionid_a.equals(null)) || (sessionid_a.length() == 0)) {
                                                Intent intent = new Intent(GoodsDetailActivity.this, LoginActivity.class);
                                                startActivity(intent);
                                            } else {
                                                // For example, with leave at 5 a quantity of 6 shows
                                                // the toast and 5 goes on to OrderActivity.
                                                if (countBy1 > leave) {
                                                    Toast.makeText(GoodsDetailActivity.this, "距离开奖还差" + leave + "人次,请重新选择", Toast.LENGTH_LONG).show();
                                                } else {
                                                    // Same extras as the step-100 path: flag 2, num and
                                                    // leave. This screen stays open.
                                                    Intent intent = new Intent(GoodsDetailActivity.this, OrderActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putInt("flag", 2);
                                                    bundle.putInt("num", countBy1);
                                                    bundle.putInt("leave", leave);
                                                    intent.putExtras(bundle);     // 携带传递数据;
                                                    startActivity(intent);
                                                }
                                            }
                                        }
                                    })
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                }
            });

        }

        // Opens the picture detail screen with the goods_img value taken from the extras.
        lay_pic_content_detail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent field is reused by each of these navigation handlers.
                intent = new Intent(GoodsDetailActivity.this, PictureContentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("goods_img", goods_img);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // The past-results screen gets goods_id and goods_isone.
        lay_old_jiexiao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(GoodsDetailActivity.this, OldJiexiaoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("goods_id", goodsid);
                bundle.putInt("goods_isone", goods_isone);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // The full join-record screen gets goods_id and goods_qishu. This screen itself only loads
        // the first page of 20.
        ll_allRecord.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(GoodsDetailActivity.this, AllJoinRecordActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("goods_id", goodsid);
                bundle.putInt("goods_qishu", goodsqishu);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // The shaidan screen gets goods_id only.
        lay_share_shaidan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(GoodsDetailActivity.this, ShaidanOnegoodsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("goods_id", goodsid);
                System.out.println("晒单goodsid-----" + goodsid);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        iv_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The slide-in animation is started on the popup content before the popup is shown
                // at the bottom of parentView.
                ll_popup.startAnimation(AnimationUtils.loadAnimation(
                        GoodsDetailActivity.this, R.anim.activity_translate_in));
                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

            }
        });

        // Adds this item to the local list, for logged-in users only.
        btn_addlist.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sessionid_share = GoodsDetailActivity.this
                        .getSharedPreferences("sessionid", MODE_PRIVATE);
                String sessionid_a = sessionid_share.getString("sessionid", "");
                if ((sessionid_a.equals(null)) || (sessionid_a.length() == 0)) {
                    Intent intent = new Intent(GoodsDetailActivity.this,
                            LoginActivity.class);
                    startActivity(intent);
                } else {
                    // Stores the id, the goods_qishu and buyFlag true in the "buy" preferences.
                    // commit writes them synchronously before the database step.
                    SharedPreferences sp1 = GoodsDetailActivity.this
                            .getSharedPreferences("buy", MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp1.edit();
                    edit.putInt("good_id", goodsid);
                    edit.putInt("good_qishu", goodsqishu);
                    edit.putBoolean("buyFlag", true);
                    edit.commit();

                    // The DAO is given the goods field list, emptied first since the DAO appends
                    // to it. The local variable declared next shadows that field.
                    goods.clear();
                    goodsDao = new GoodsDao(GoodsDetailActivity.this, goods);

                    Goods goods = new Goods();
                    // Without simg the stored entry has no image URL. The path is rewritten the
                    // same way as the carousel images.
                    if (simg != null) {
                        String imageUrl="http://" + simg.replace('\\', '/');
                        goods.setGoods_img(imageUrl);
                    }

                    goods.setGoods_id(goodsid);
                    // Throws NumberFormatException if goods_money is not a whole number.
                    goods.setGoods_money(Integer.parseInt(goods_money));
                    goods.setGoods_name(goods_name);
                    goods.setGoods_qishu(goodsqishu);
                    // A new entry starts with a join count of 1.
                    goods.setJoin_person(1);
                    goods.setLeave(leave);

                    // An entry is only inserted if no stored entry has the same goods id.
                    // goodsqishu is not part of this check.
                    List<Goods> god = goodsDao.selectObject();

                    List<Integer> gids = new ArrayList<Integer>();
                    // The loop collects every stored goods id so that contains can test for this
                    // one.
                    if (god.size() != 0) {
                        for (int i = 0; i < god.size(); i++) {
                            int gid = god.get(i).getGoods_id();
                            gids.add(gid);
                        }
                        if (gids.contains(goodsid)) {
                            System.out.println("---已存在，不插入----");
                        } else {
                            goodsDao.insertObject(goods);
                            System.out.println("---不存在，插入数据库----");
                            Toast.makeText(GoodsDetailActivity.this, "成功加入购物车~", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // When nothing is stored yet, the entry is inserted without a toast.
                        goodsDao.insertObject(goods);
                    }

                }
            }
        });
    }

    /**
     * Builds the share popup once. Both share buttons target goodsid, and the backdrop and cancel
     * button close the popup.
     */
    private void Init() {
        pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.item_popupwindowshare,
                null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);
        // A non-null background, together with setOutsideTouchable, is what lets a touch outside
        // the popup close it on older Android versions.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        // The root of the popup layout. Tapping it closes the popup and clears the slide-in
        // animation.
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button bt1 = (Button) view.findViewById(R.id.app_share_wx);
        Button bt2 = (Button) view.findViewById(R.id.app_share_wx_circle);
        Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        // One image built from a bundled drawable, shared by both share actions.
        final UMImage image = new UMImage(GoodsDetailActivity.this,R.drawable.logo_duobao);//资源文件
        parent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shares to the WEIXIN platform. The target URL is HttpUrlConstant.URL plus an H5
                // page path with gid set to goodsid, read at click time.
                new ShareAction(GoodsDetailActivity.this)
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(umShareListener)
                        .withText("好东西只跟你分享，一块钱抢到手软，真的只要一元哦!")//分享内容
                        .withTitle("好东西只跟你分享，一块钱抢到手软，真的只要一元哦!")//分享标题
                        .withTargetUrl(HttpUrlConstant.URL + "/res/H5/index.html?gid="+goodsid)
                        .withMedia(image)
                        .share();

            }
        });
        bt2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same share content, sent to WEIXIN_CIRCLE.
                new ShareAction(GoodsDetailActivity.this)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(umShareListener)
                        .withText("好东西只跟你分享，一块钱抢到手软，真的只要一元哦!")//分享内容
                        .withTitle("好东西只跟你分享，一块钱抢到手软，真的只要一元哦!")//分享标题
                        .withTargetUrl(HttpUrlConstant.URL + "/res/H5/index.html?gid="+goodsid)
                        .withMedia(image)
                        .share();

            }
        });
        // The cancel button does the same as tapping the backdrop.
        bt3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

    }

    /**
     * Receives the outcome of both share actions and shows a short toast that includes the
     * platform name.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(GoodsDetailActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(GoodsDetailActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(GoodsDetailActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };


    /**
     * @方法描述：获取所有的参与记录列表数据
     * @param pageSize
     *            ：每页显示个数
     * @param pageIndex
     *            ：当前显示页码
     */
    public void getGoodsBuyRecordData(int goodsId, int goodsqishu,
                                      int pageIndex, int pageSize) {
        // With no network access nothing is sent and no callback runs. Each parameter is
        // URL-encoded; a plain integer encodes to itself, so goodsId 12 is sent as goodsId=12.
        HttpUtil httpUtil = HttpUtil.getInstance();
        // 检测当前网络状况
        if (httpUtil.isNetWorkAccess(this)) {
            String params = null;
            try {
                params = "goodsId="
                        + URLEncoder.encode(Integer.toString(goodsId), "UTF-8")
                        + "&goodsqishu="
                        + URLEncoder.encode(Integer.toString(goodsqishu),
                        "UTF-8")
                        + "&pageIndex="
                        + URLEncoder.encode(Integer.toString(pageIndex),
                        "UTF-8")
                        + "&pageSize="
                        + URLEncoder.encode(Integer.toString(pageSize),
                        "UTF-8");
                // The encoded parameters are appended directly to the GOODSBUY_RECORD constant.
                RequestTask.getInstance().requestBase(
                        HttpUrlConstant.GOODSBUY_RECORD + params,
                        null, new IHandlerBack() {
                            @Override
                            public void iHandlerBack(String result) {
                                // A null reply leaves the list as it is.
                                if (result == null) {
                                    return;
                                }
                                try {
                                    // The reply must be an object with a "list" array. Each
                                    // element needs all ten fields read below; a missing field
                                    // throws JSONException, which ends the loop, keeps the rows
                                    // already added and skips notifyDataSetChanged.
                                    JSONObject jsonObject = new JSONObject(result);
                                    JSONArray list = jsonObject
                                            .getJSONArray("list");

                                    for (int i = 0; i < list.length(); i++) {

                                        Map<String, Object> map = new HashMap<String, Object>();
                                        int user_id = list.getJSONObject(i)
                                                .getInt("user_id");
                                        String user_photo = list
                                                .getJSONObject(i).getString(
                                                        "user_photo");
                                        String phone = list.getJSONObject(i)
                                                .getString("phone");
                                        String user_nickname = list
                                                .getJSONObject(i).getString(
                                                        "user_nickname");
                                        String city = list.getJSONObject(i)
                                                .getString("city");
                                        String user_ip = list.getJSONObject(i)
                                               .getString("user_ip");
                                        String buy_times = list
                                                .getJSONObject(i).getString(
                                                        "buy_times");
                                        String open_time = list
                                                .getJSONObject(i).getString(
                                                        "open_time");
                                        String buy_date = list.getJSONObject(i)
                                                .getString("buy_date");
                                        String winn_time = list.getJSONObject(i)
                                                .getString("winn_time");

                                        map.put("user_photo", user_photo);
                                        map.put("user_id", user_id);
                                        map.put("user_nickname", user_nickname);
                                        map.put("city", city);
                                        map.put("phone", phone);
                                        map.put("user_ip", user_ip);
                                        map.put("buy_times", buy_times);
                                        map.put("open_time", open_time);
                                        map.put("buy_date", buy_date);
                                        map.put("winn_time", winn_time);
                                        // Rows are only ever appended, never cleared, so each call
                                        // adds its page after any earlier rows.
                                        data.add(map);
                                        
                                        // A winn_time shorter than 19 characters (a JSON null
                                        // reads as "null") leaves the label as it is. The label is
                                        // rewritten per row, so the last full time is the one shown.
                                        if (winn_time.length() >= 19) {
                                            winn_time.substring(0, 10);
                                            // Keeps the first 19 characters. A value shaped like
                                            // yyyy-MM-dd HH:mm:ss plus any trailing part keeps
                                            // just that date and time.
                                            String dates = winn_time.substring(0, 19);
                                            tv_win_time.setText("自"+dates+"开始");
                                        }

                                    }
                                    // 更新当前ListView的值
                                    alljoinRecoredAdapter.notifyDataSetChanged();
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
    

    /**
     * Sends the user id, even 0 when no user id is stored, along with the goods id and
     * goods_qishu. The label is set from the join_num in the reply.
     */
    public void getUserBuyState(int uid,int goods_id,int goods_qishu) {
        HttpUtil httpUtil = HttpUtil.getInstance();
        if (httpUtil.isNetWorkAccess(this)) {
            String params = null;
            try {
                // Parameters are URL-encoded the same way as in the record request.
                params = "uid="
                        + URLEncoder.encode(Integer.toString(uid), "UTF-8")
                        + "&goods_id="
                        + URLEncoder.encode(Integer.toString(goods_id), "UTF-8")
                        + "&goods_qishu="
                        + URLEncoder.encode(Integer.toString(goods_qishu),
                        "UTF-8");
                RequestTask.getInstance().requestBase(
                        HttpUrlConstant.GET_USER_BUY_STATE + params,
                        null, new IHandlerBack() {
                            @Override
                            public void iHandlerBack(String result) {
                                // With a null reply the label keeps its layout text.
                                if (result == null) {
                                    return;
                                }
                                try {
                                	JSONObject jsonObject= new JSONObject(result);
                                	 // join_num is read as a string. Only "0" shows the not-joined
                                	 // text; any other value, numeric or not, shows the joined
                                	 // text.
                                	 String join_num = jsonObject.getString("join_num");
                                	if(join_num.equals("0")||join_num=="0")
                                	{
                                		tv_buyState.setText("您还没有参加本期夺宝,快来参与吧");
                                		tv_buyState.setTextColor(Color.parseColor("#DA3853"));
                                	}else
                                	{
                                		tv_buyState.setText("您已参加过本期夺宝,购买人次越多，您得宝贝几率越大");
                                		tv_buyState.setTextColor(Color.parseColor("#228B22"));
                                	} 
                                    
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

    /**
     * Must run after setContentView. Every lookup is by id in activity_goods_detail, and
     * lv_alljoin_records must be a MyListView there.
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        tv_qishu = (TextView) findViewById(R.id.tv_qishu);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_leave = (TextView) findViewById(R.id.tv_leave);
        tv_introduce = (TextView) findViewById(R.id.tv_introduce);
        tv_win_time = (TextView) findViewById(R.id.tv_win_time);
        btn_buy = (Button) findViewById(R.id.btn_buy);
        btn_addlist = (Button) findViewById(R.id.btn_addlist);
        tv_cishu = (TextView) findViewById(R.id.tv_cishu);
        ff = (RelativeLayout) findViewById(R.id.ff);
        background = (LinearLayout) findViewById(R.id.background);
        lay_pic_content_detail = (LinearLayout) findViewById(R.id.lay_pic_content_detail);
        lay_old_jiexiao = (LinearLayout) findViewById(R.id.lay_old_jiexiao);
        lay_share_shaidan = (LinearLayout) findViewById(R.id.lay_share_shaidan);
        ll_allRecord = (LinearLayout) findViewById(R.id.ll_allRecord);
        lv_alljoin_records = (MyListView) findViewById(R.id.lv_alljoin_records);
        tv_buyState = (TextView) findViewById(R.id.tv_buyState);
        tv_yicanyu = (TextView) findViewById(R.id.tv_yicanyu);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    /**
     * Positions are mapped onto the image count because the pager position can run past it. For
     * example, with 3 images position 301 selects dot 1.
     */
    @Override
    public void onPageSelected(int position) {
        setImageBackground(position % mImageViews.length);
    }

    //设置原点的效果
    private void setImageBackground(int selectItems) {
        // Exactly one dot gets the focused drawable; every other dot gets the plain one.
        for (int i = 0; i < tips.length; i++) {
            if (i == selectItems) {
                tips[i].setBackgroundResource(R.drawable.indicator_focused);
            } else {
                tips[i].setBackgroundResource(R.drawable.indicator);
            }
        }
    }

    //适配器
    private class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The count equals the number of images, so the modulo in the methods below only
            // matters for positions outside that range.
            return mImageViews.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the ImageViews themselves, so a page matches its key only when they are
            // the same object.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            // Removes the ImageView for that position from the pager.
            view.removeView(mImageViews[position % mImageViews.length]);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Adds the view at child index 0 and returns that same view as the page key, which
            // isViewFromObject relies on.
            view.addView(mImageViews[position % mImageViews.length], 0);
            return mImageViews[position % mImageViews.length];
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh executor is needed on each start, since the one from the previous onStop has
        // been shut down.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        //第二个参数为首次执行的延时时间，第三个参数为定时执行的间隔时间
        scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 0, 2, TimeUnit.SECONDS);


    }

    @Override
    public void onStop() {
        // Stops any further auto-advance runs before the activity stops. TaobaoFragment.zq is then
        // set to 1.
        scheduledExecutorService.shutdown();
        super.onStop();
        TaobaoFragment.zq = 1;
    }


    //初始化原点初始化ViewPager
    private void initIndicator() {
        // Asks for a position of 100 times the image count. With 3 images that is 300.
        viewPager.setCurrentItem((mImageViews.length) * 100);
        // One dot per image path, with the first one shown as selected.
        tips = new ImageView[imgIdArray.length];
        for (int i = 0; i < tips.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new LayoutParams(10, 10));
            tips[i] = imageView;
            if (i == 0) {
                tips[i].setBackgroundResource(R.drawable.indicator_focused);
            } else {
                tips[i].setBackgroundResource(R.drawable.indicator);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            // Five pixels of margin on each side separate the dots in group.
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            group.addView(imageView, layoutParams);
        }


        // This listener highlights the dot whose index equals the position, without any modulo. It
        // stores the position in currentItem so the auto-advance continues from the page the user
        // chose.
        viewPager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < tips.length; i++) {
                    if (i == position) {
                        tips[i].setBackgroundResource(R.drawable.indicator_focused);
                    } else {
                        tips[i].setBackgroundResource(R.drawable.indicator);
                    }
                }
                oldPosition = position;
                currentItem = position;
            }

        });
        // The adapter is attached last, after tips is filled, because page callbacks index into
        // tips.
        viewPager.setAdapter(new ViewPagerAdapter());
    }


    /**
     * Runs on the executor thread. It moves currentItem on by one and wraps at the image count;
     * for example, with 3 images 2 becomes 0.
     */
    private class ViewPagerTask implements Runnable {
        // 延时两秒，使viewpager自动播放
        public void run() {
            currentItem = (currentItem + 1) % imgIdArray.length;
            // Both calls queue a message to the same handler, and each one makes handleMessage set
            // the pager to currentItem.
            handler.sendEmptyMessage(0);
            handler.obtainMessage().sendToTarget();
        }
    }

    // Handler初始化ViewPager之后再sendMessage，自动导致handleMessage的方法执行
    // 并且切换到指定页面
    private Handler handler = new Handler() {
        // Created during activity construction on the main thread, so this runs on the main
        // thread, where the ViewPager may be changed.
        @Override
        public void handleMessage(Message msg) {
            viewPager.setCurrentItem(currentItem);
        }
    };



        /**
         * The share library delivers the umShareListener callbacks only after the activity result
         * has been forwarded to UMShareAPI here.
         */
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            //结果回调，失败或成功或取消
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }


}
