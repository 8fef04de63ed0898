/*
 * Shows the result of a finished draw round for one goods item, built entirely from extras passed
 * in the launching Intent: round number, winner nickname, id, photo, city, IP, open time, winning
 * number and the goods images. onCreate binds the views through initView and fills them. It then
 * builds one pager page per comma-separated image path and a matching row of indicator dots, which
 * MyListener keeps in step with the selected page. MyAdapter fetches each page image through
 * AsyncImageLoader, which caches drawables by URL and delivers them on the thread that asked. The
 * winner row opens a user page, the calculate button forwards the draw inputs, and the go button
 * asks the server for the latest round number and joined count via getNewQishu before opening the
 * goods detail screen.
 */
package com.nordato.cn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordato.cn.util.GetImage;
import com.nordato.cn.util.HttpUtil;
import com.nordato.cn.util.IHandlerBack;
import com.nordato.cn.util.ImageLoader;
import com.nordato.cn.util.RequestTask;
import com.nordato.cn.util.RoundImageView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONException;
import org.json.JSONObject;
import com.nordato.cn.util.HttpUrlConstant;

public class Tb_yijiexiaoGoodsDetailActivity extends Activity {
	
	private ViewPager view_pager;
	private List<View> list;
	private View item;
	private ImageView image;
	
	/**
	 * One dot per pager page, created in initIndicator with the same length as srcImgs, so a page
	 * position always indexes a valid dot.
	 */
	private ImageView[] indicator_imgs = null;
	private LayoutInflater inflater;

	private String num_a;
	private String ticket_times;
	private String win_num;
	private String goods_name;
	private String goods_smimg;
	private int goods_qishu;
	private int goods_id;
	private String user_nickname;
	private String user_code;
	private int join_times;
	private int user_id;
	private int isnowqi;
	private String buyall_time;
	private String goods_money;
	private String buy_city;
	private String open_time;
	private String user_ip;
	private int win_canyucishu;
	private int goods_isone;
	private String goods_img;
	private String simg;
	private String goods_introduce;
	/**
	 * Display text for the winner's join count; it is shown in tv_jointime instead of the integer
	 * join_times.
	 */
	private String winnPersonTimes;

	private String num_b;
	/**
	 * Full image URLs, one per pager page, in the same order as list, so MyAdapter can pair
	 * urls[position] with list.get(position).
	 */
	private String[] srcImgs;
	private MyAdapter adapter;
	private ImageView iv_back;
	private RoundImageView iv_goods;
	private TextView tv_goodsname;
	private TextView tv_nickname;
	private TextView tv_userid;
	private TextView tv_jointime;
	private TextView tv_opentime;
	private TextView tv_winnum;
	private Button btn_jisuan;
	private Button btn_go;
	private ImageLoader mImageLoader;
	private TextView tv_city;
	private TextView tv_userIp;
	private String bimg;
	private String imageUrl;
	private String user_pho;
	private LinearLayout ll_everybody;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tb_yijiexiao_goods_detail);
		mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
		
		view_pager = (ViewPager) findViewById(R.id.adv_pager);
		list = new ArrayList<View>();
		inflater = LayoutInflater.from(this);

		// initView must run before any setText below, since the view fields stay null until it
		// looks them up.
		initView();
		
		
        Bundle bundle=getIntent().getExtras();
        num_a = bundle.getString("num_a");
        ticket_times = bundle.getString("ticket_times");
        goods_qishu = bundle.getInt("goods_qishu");
        goods_id = bundle.getInt("goods_id");
        goods_name = bundle.getString("goods_name");
        win_num = bundle.getString("win_num");
        goods_img = bundle.getString("goods_img");
        goods_smimg = bundle.getString("goods_smimg");
        simg = bundle.getString("simg");
        goods_introduce = bundle.getString("goods_introduce");
        user_nickname = bundle.getString("user_nickname");
        user_code = bundle.getString("user_code");
        user_pho = bundle.getString("user_pho");
        open_time = bundle.getString("open_time");
        join_times = bundle.getInt("join_times");
        user_id = bundle.getInt("user_id");
        isnowqi = bundle.getInt("isnowqi");
        goods_money = bundle.getString("goods_money");
        buy_city = bundle.getString("buy_city");
        user_ip = bundle.getString("user_ip");
        win_canyucishu = bundle.getInt("win_canyucishu");
        goods_isone = bundle.getInt("goods_isone");
        winnPersonTimes = bundle.getString("winnPersonTimes");
        
        
        // Example: round 12 of a goods named "Phone" gives "  (第12期)  Phone".
        tv_goodsname.setText("  (第"+goods_qishu+"期)  "+goods_name);
        buyall_time = bundle.getString("buyall_time");
        num_b = bundle.getString("num_b");
        // Concatenating with "" passes text, because setText with a bare int would be read as a
        // string resource id; the same applies to winnPersonTimes, where null becomes the text
        // "null".
        tv_userid.setText(user_id+"");
        tv_jointime.setText(winnPersonTimes+"");
        
        if (open_time != null) {
        	// Keeps only the first 19 characters of the open time, so a non-null value must be at
        	// least that long; a null value falls to the else branch and is set as is.
        	String dates = open_time.substring(0, 19);
        	tv_opentime.setText(dates);
		} else {
			tv_opentime.setText(open_time);
		}
        tv_winnum.setText(win_num);
        tv_city.setText(buy_city);
        tv_userIp.setText(user_ip);
        
        // 11-character nicknames (phone numbers) are shown with the middle digits masked
        int length = user_nickname.length();
        // Example: "abcdefghijk" keeps indices 0–2 and 7–10 and prints "abc****hijk"; any other
        // length is shown unchanged.
        if (length == 11) {
        	String name1 = user_nickname.substring(0, 3);
            String name2 = user_nickname.substring(7, 11);
            String name = name1+"****"+name2;
            tv_nickname.setText(name);  
		} else {
			tv_nickname.setText(user_nickname);
		}
       
		// Both the literal text "null" and empty text fall back to the default head drawable; any
		// other value is treated as a path without a scheme.
		if (user_pho.equals("null") || user_pho.equals("")) {
			iv_goods.setBackgroundResource(R.drawable.morenhead);
		} else {
			String imageUrl = "http://" + user_pho.replace('\\', '/');
			System.out.println("imageUrl-->"+imageUrl);
			GetImage getImage = new GetImage();
			getImage.getData(iv_goods, imageUrl);
		}
		
		// Each comma-separated path yields one inflated page view and one URL at the same index; a
		// trailing comma adds no page, because split drops trailing empty strings.
		String[] goods_smimgs = goods_smimg.split(",");
    	srcImgs = new String[goods_smimgs.length];
    	for(int k=0;k<goods_smimgs.length;k++){
    		bimg = goods_smimgs[k];
    		item = inflater.inflate(R.layout.item_avd, null);
    		list.add(item);
    		String bimgs = "http://" + bimg.replace('\\', '/');
    		srcImgs[k] = bimgs;
    	}
		
		// The adapter and the dots are both sized from srcImgs, so initIndicator must run after
		// the loop has filled it.
		adapter = new MyAdapter(list,srcImgs);
		view_pager.setAdapter(adapter);
		view_pager.setOnPageChangeListener(new MyListener());
		
		initIndicator();
		
		iv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Opens the winner's user page, passing the raw nickname rather than the masked form shown
		// on screen.
		ll_everybody.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("everybody_userid--------->"+user_id);
				System.out.println("everybody_usernickname--------->"+user_nickname);
				System.out.println("everybody_userphoto--------->"+user_pho);
				Intent intent=new Intent(Tb_yijiexiaoGoodsDetailActivity.this,Everybody_centerActivity.class);
				Bundle bundle=new Bundle();
				bundle.putInt("everybody_userid", user_id);
				bundle.putString("everybody_usernickname", user_nickname);
		        bundle.putString("everybody_userphoto", user_pho);
		        intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		
		// Forwards the stored draw inputs unchanged to the calculation screen; nothing is computed
		// here.
		btn_jisuan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(Tb_yijiexiaoGoodsDetailActivity.this, Calculate_DetailActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("win_num", win_num);
				bundle.putString("num_a", num_a);
				bundle.putString("ticket_times", ticket_times);
				bundle.putString("goods_money", goods_money);
				bundle.putString("buyall_time", buyall_time);
				bundle.putString("num_b", num_b);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		btn_go.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// goods_id comes from the launching extras; the next screen is opened only after
				// the server replies.
				getNewQishu(goods_id);
			}
		});
	
	}
	
	
	
/**
 * Asks the server for the latest round of the given goods, saves it to the "buy" preferences and
 * opens GoodsDetailActivity for that round, closing this screen. When the network check fails,
 * nothing happens and no message is shown.
 */
private void getNewQishu(final int goodsid){
		
		if (HttpUtil.getInstance().isNetWorkAccess(Tb_yijiexiaoGoodsDetailActivity.this)) {
			try {
				// Encoding an integer's decimal text leaves it unchanged, and UTF-8 is always
				// supported, so the catch below is not expected to run.
				String param="goodsId=" + URLEncoder.encode(Integer.toString(goodsid), "UTF-8"); 
				RequestTask.getInstance().requestBase(HttpUrlConstant.NEW_QISHU+param, null,  new IHandlerBack() {

					@Override
					public void iHandlerBack(String result) {
						// A null result ends the callback silently, and this screen stays open.
						if (result == null) {
							return;
						}
						System.out.println("-------result--------"+result);
						
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Both keys are required; a missing one throws JSONException, which is
							// only printed, so no navigation occurs.
							int qishu = jsonObject.getInt("qishu");
							int times = jsonObject.getInt("times");
							
							// goods_money must be plain integer text; the remaining count is the
							// total minus joined, e.g. 120 - 37 gives 83.
							int alls = Integer.parseInt(goods_money);
							int leave1 = alls - times;
							System.out.println("leave1====="+leave1);
							
	                		// commit writes synchronously, so the saved id, round and flag are
	                		// stored before the next screen starts.
	                		SharedPreferences sp = getSharedPreferences("buy", Context.MODE_PRIVATE);
	                		SharedPreferences.Editor edit = sp.edit();
			            	edit.putInt("good_id",goodsid);
			            	edit.putInt("good_qishu", qishu);
			            	edit.putBoolean("buyFlag", true);
			            	edit.commit();
	                		
			            	
	                		
	                		
							// The ratio is rounded to two decimals, then scaled to a whole
							// percent, e.g. 37/120 = 0.3083 formats as "0.31" and rounds to 31.
							// Locale.US forces a dot as the decimal separator, so Double.valueOf
							// can parse the text in any device locale.
							float num = (float)times/alls;
							DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
							Double s = Double.valueOf(df.format(num));
							int percent = (int) Math.round(s * 100);
							System.out.println("percent====="+percent);
							
	                		
	    	                
	                		
	    					Intent intent = new Intent(Tb_yijiexiaoGoodsDetailActivity.this, GoodsDetailActivity.class);
	    					Bundle bundle=new Bundle();
	    					bundle.putInt("goods_qishu", qishu);
	    					bundle.putString("goods_name", goods_name);
	    					bundle.putString("goods_money", goods_money);
	    					bundle.putString("goods_img", goods_img);
	    					bundle.putString("goods_smimg", goods_smimg);
	    					bundle.putString("simg", simg);
	    					bundle.putString("goods_introduce", goods_introduce);
	    					bundle.putInt("join_times", times);
	    					bundle.putInt("leave", leave1);
	    					bundle.putInt("goods_id", goodsid);
	    					bundle.putInt("percent", percent);
	    					bundle.putInt("goods_isone", goods_isone);
	    					intent.putExtras(bundle);
	    					startActivity(intent);
	    					// finish removes this result screen, so back navigation from the new
	    					// screen skips it.
	    					finish();
							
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
	 * Looks up every view field used by onCreate; each id must exist in
	 * activity_tb_yijiexiao_goods_detail, or later calls on that field throw NullPointerException.
	 */
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_goods = (RoundImageView) findViewById(R.id.iv_goods);
		tv_goodsname = (TextView) findViewById(R.id.tv_goodsname);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_userid = (TextView) findViewById(R.id.tv_userid);
		tv_jointime = (TextView) findViewById(R.id.tv_jointime);

		tv_opentime = (TextView) findViewById(R.id.tv_opentime);
		tv_winnum = (TextView) findViewById(R.id.tv_winnum);
		btn_jisuan = (Button) findViewById(R.id.btn_jisuan);
		btn_go = (Button) findViewById(R.id.btn_go);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_userIp = (TextView) findViewById(R.id.tv_userIp);
		ll_everybody = (LinearLayout) findViewById(R.id.ll_everybody);
		
	}

	/**
	 * Adds one 20×20 pixel dot per image to the viewGroup container, with 7 pixels left and right
	 * and 10 above and below; only the first starts focused, matching the pager's initial page 0.
	 */
	private void initIndicator(){
		View v = findViewById(R.id.viewGroup);
		indicator_imgs = new ImageView[srcImgs.length];
		for(int i = 0;i<srcImgs.length;i++ ) {
			
			ImageView imgView = new ImageView(this);
			LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(20,20);
			params_linear.setMargins(7, 10, 7, 10);
			imgView.setLayoutParams(params_linear);
			
			indicator_imgs[i] = imgView;
			
			if(i==0){
				indicator_imgs[i].setBackgroundResource(R.drawable.indicator_focused);	
			}else{
				indicator_imgs[i].setBackgroundResource(R.drawable.indicator);	
			}
			
			((ViewGroup) v).addView(indicator_imgs[i]);
		}
	}

	
	/**
	 * Only page selection matters here; the scroll callbacks are left empty.
	 */
	private class MyListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			
			// Resets every dot before focusing the selected one, so exactly one dot is focused at
			// a time.
			for(int i = 0;i<indicator_imgs.length;i++){
				indicator_imgs[i].setBackgroundResource(R.drawable.indicator);
			}
			indicator_imgs[position].setBackgroundResource(R.drawable.indicator_focused);
			
		}
	}

	/**
	 * Caches drawables per URL through soft references, so the garbage collector may reclaim them
	 * under memory pressure, and a later request then downloads again.
	 */
	static class AsyncImageLoader { 
		    HashMap<String, SoftReference<Drawable>> imageCache;  
	  
		    public AsyncImageLoader() {  
		        imageCache = new HashMap<String, SoftReference<Drawable>>();  
		    }  
	  
		    /**
		     * On a live cache hit the callback runs at once on the calling thread and the drawable
		     * is returned. Otherwise a background thread downloads it and caches it even when
		     * null, then posts it to a Handler made here, so the callback runs on the caller's
		     * looper thread and this method returns null.
		     */
		    public Drawable loadDrawable(final String imageUrl,final ImageCallback imageCallback) {  
		        if (imageCache.containsKey(imageUrl)) {  
		            SoftReference<Drawable> softRef = imageCache.get(imageUrl);  
		            Drawable drawable = softRef.get();  
		            if (drawable != null) {  
		                imageCallback.imageLoaded(drawable, imageUrl);  
		                return drawable;  
		            }  
		        }  
		        // Handler() binds to the current thread's Looper, so loadDrawable must be called
		        // from a thread that has one, such as the main thread.
		        final Handler handler = new Handler() {  
		            public void handleMessage(Message message) {  
		                imageCallback.imageLoaded((Drawable)message.obj, imageUrl);  
		            }  
		  
		        };  
		        new Thread() {  
		            @Override  
		            public void run() {  
		                Drawable drawable = loadImageFromUrl(imageUrl);  
		                imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));  
		                Message message = handler.obtainMessage(0, drawable);  
		                handler.sendMessage(message);  
		            }  
		        }.start();  
		        return null;  
		    }  
  
		    /**
		     * Returns null unless the server answers 200 with decodable image data; protocol and
		     * I/O errors are printed and also give null. The 15000 ms limit applies only to
		     * opening the connection.
		     */
		    public Drawable loadImageFromUrl(String url) {  
		        Drawable drawable = null;  
		        try {  
		        	 HttpClient client = new DefaultHttpClient();  
		             client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
		             HttpGet get = new HttpGet(url);  
		             HttpResponse response = client.execute(get);
		             if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {  
		            	 HttpEntity entity = response.getEntity();
			             drawable = Drawable.createFromStream(entity.getContent(), "src"); 
		               	  
		             }
		        } catch (ClientProtocolException e) {  
		            e.printStackTrace();  
		        } catch (IOException e) {  
		            e.printStackTrace();  
		        }  
		        return drawable;
		    } 
		    
		    /**
		     * Drops every entry, so later loads go back to the network.
		     */
		    public void clearCache() {  
		        if (imageCache.size() > 0) {  
		            imageCache.clear();  
		        }  
		    }
		  
		    public interface ImageCallback {  
		        public void imageLoaded(Drawable imageDrawable, String imageUrl);  
		    } 
	}
 

	/**
	 * Pages are created once in onCreate and kept in mList; the adapter only attaches and detaches
	 * them, so destroyItem removes a view without discarding it.
	 */
	private class MyAdapter extends PagerAdapter{  

		private List<View> mList;
		private String urls[];	
		private AsyncImageLoader asyncImageLoader;
		
		public MyAdapter(List<View> list,String[] url) {
			mList = list;
			urls = url;
			asyncImageLoader = new AsyncImageLoader(); 
		}
		
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mList.get(position));
			
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so an identity comparison is enough.
			return view == object;
		}

		/**
		 * setBackground needs API 16; the annotation only silences the lint check.
		 */
		@SuppressLint("NewApi")
		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			
			// On a cache hit this callback runs inside loadDrawable, before the lines below, which
			// then set the same drawable again; on a miss cachedImage is null and the page stays
			// blank until the callback fires.
			Drawable cachedImage = asyncImageLoader.loadDrawable(urls[position],  new AsyncImageLoader.ImageCallback() { 
                @Override
                @SuppressLint("NewApi")
                public void imageLoaded(Drawable imageDrawable,String imageUrl) { 
                	
                	
                	View view = mList.get(position);
                	image = (ImageView) view.findViewById(R.id.image);
					image.setBackground(imageDrawable);
				
	                // Removing first keeps addView from throwing when the page is already
	                // attached, and removeView does nothing when it is not.
	                container.removeView(mList.get(position));  
                	container.addView(mList.get(position));  
	            } 
			});  
			 
			View view = mList.get(position);
			image = (ImageView) view.findViewById(R.id.image);
			image.setBackground(cachedImage);
			
			// The same remove-then-add order, so a page already attached by the callback above, or
			// left over from earlier, is not added twice.
			container.removeView(mList.get(position));
			container.addView(mList.get(position));
			
			// The page view is returned as the pager's key object, which isViewFromObject matches
			// by identity.
			return mList.get(position);
		}
	}
	
}
