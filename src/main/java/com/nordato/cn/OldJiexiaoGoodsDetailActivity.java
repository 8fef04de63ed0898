/*
 * Shows the details of a goods item whose draw has already finished. The goods id, period number
 * and winner nickname come from the launching intent. The rest of the detail is fetched
 * asynchronously through RequestTask, and the response callback fills the fields, text views,
 * image pager and indicator dots. Click handlers read those same fields later, so a tap before the
 * response arrives passes nulls or zeros. Pager images download on worker threads through
 * AsyncImageLoader, which keeps a soft-reference cache keyed by URL. The "go" button asks for the
 * newest period and opens GoodsDetailActivity in place of this screen.
 */
package com.nordato.cn;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import java.util.Map;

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

/**
 * 已经揭晓的商品详情
 *
 */
public class OldJiexiaoGoodsDetailActivity extends Activity {

	public static int count;
	public static int total;

	private ImageView iv_back;
	private RoundImageView iv_head;
	private TextView tv_qishu;
	private TextView tv_goodsname;
	private TextView tv_nickname;
	private TextView tv_userid;
	private TextView tv_jointime;
	private TextView tv_opentime;
	private TextView tv_winnum;
	private ViewPager view_pager;
	private List<View> lists;
	private View item;
	private MyAdapter adapter;
	private LayoutInflater inflater;
	/**
	 * Sent as the pageIndex and pageSize query parameters; nothing in the shown code changes them
	 * from 1 and 10.
	 */
	private int pageindex = 1;
	private int pagesize = 10;
	private ImageLoader mImageLoader;
	private String goods_introduce;
	private String goods_introduces;
	private String goods_smimg;
	private String goods_img;
	private String bimg;
	private String simg;
	private String goods_name;
	private int goodsqishu;
	private String getPersonName;
	private String alwayscity;
	/**
	 * Full image URLs, one per pager page, filled in the detail callback; index k here matches
	 * index k in lists and in indicator_imgs.
	 */
	private String[] srcImgs;
	private ImageView image;
	/**
	 * One indicator dot per image, created by initIndicator; MyListener indexes it by pager
	 * position.
	 */
	private ImageView[] indicator_imgs = null;
	private int goods_isone;
	/**
	 * Item price from the detail response; getNewQishu uses it both for the remaining count and as
	 * the denominator of the progress percent.
	 */
	private int goods_money;
	private int goodsid;
	private int user_id;
	private String user_nickname;
	private String user_pho;
	private String win_num;
	private String open_time;
	private int winnPersonTimes;
	private String buy_city;
	private TextView tv_city;
	private String user_ip;
	private TextView tv_alwayscity;
	private TextView tv_introduce;
	private TextView tv_userIp;
	private LinearLayout ll_everybody;
	private Button btn_jisuan;
	private Button btn_go;
	private String buyall_time;
	private String num_b;

	private List<Map<String, Object>> data;
	private Map<String, Object> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wangqi_jiexiao_goods_detail);

		mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);

		view_pager = (ViewPager) findViewById(R.id.adv_pager);
		lists = new ArrayList<View>();
		inflater = LayoutInflater.from(this);
		// Must run after setContentView and before the nickname is shown or listeners are
		// attached, because those steps use the view fields it binds.
		initView();

		// Assumes the launching intent carries these extras; num_a and ticket_times are captured
		// as finals for the calculate button.
		Bundle bundle = this.getIntent().getExtras();
		goodsqishu = bundle.getInt("goods_qishu");
		goodsid = bundle.getInt("goods_id");
		goods_isone = bundle.getInt("goods_isone");
		user_nickname = bundle.getString("user_nickname");
		final String num_a = bundle.getString("num_a");
		final String ticket_times = bundle.getString("ticket_times");

		// An 11-character nickname is masked, keeping the first 3 and last 4 characters, e.g.
		// "abcdefghijk" becomes "abc****hijk"; other lengths are shown unchanged.
		if (user_nickname.length() == 11) {// 手机号
			String name1 = user_nickname.substring(0, 3);
			String name2 = user_nickname.substring(7, 11);
			String name = name1 + "****" + name2;
			tv_nickname.setText(name);
		} else {
			tv_nickname.setText(user_nickname);
		}

		// Returns before any data is set; all response-derived fields and views are filled later
		// in the callback.
		getGoodsDetailData(goodsqishu, goodsid);// 调用服务器接口，获得商品详情数据

		// 返回按钮
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// "点击查看用户Id"按钮
		ll_everybody.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				System.out.println("everybody_userid--------->" + user_id);
				System.out.println("everybody_usernickname--------->" + user_nickname);
				System.out.println("everybody_userphoto--------->" + user_pho);

				// user_id and user_pho come from the detail response, so they are 0 and null until
				// that response has been handled.
				Intent intent = new Intent(OldJiexiaoGoodsDetailActivity.this, Everybody_centerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("everybody_userid", user_id);
				bundle.putString("everybody_usernickname", user_nickname);
				bundle.putString("everybody_userphoto", user_pho);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

		// Mixes two sources: num_a and ticket_times come from the launching intent, while win_num,
		// buyall_time and num_b come from the detail response.
		btn_jisuan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(OldJiexiaoGoodsDetailActivity.this, Calculate_DetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("win_num", win_num);
				bundle.putString("num_a", num_a);
				bundle.putString("ticket_times", ticket_times);
				bundle.putString("buyall_time", buyall_time);
				bundle.putString("num_b", num_b);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

		btn_go.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				getNewQishu(goodsid);
			}
		});

	}

	/**
	 * 获取最新一期的商品信息
	 */
	private void getNewQishu(final int goodsid) {
		// 先判断网络是否可用
		if (HttpUtil.getInstance().isNetWorkAccess(this)) {
			// 可用的话，调用获取商品详情的接口
			try {
				String param = "goodsId=" + URLEncoder.encode(Integer.toString(goodsid), "UTF-8");
				RequestTask.getInstance().requestBase(HttpUrlConstant.NEW_QISHU + param,
						null, new IHandlerBack() {

							@Override
							public void iHandlerBack(String result) {
								// A null result is dropped silently, so the tap does nothing.
								if (result == null) {
									return;
								}
								System.out.println("-------result--------" + result);

								try {
									JSONObject jsonObject = new JSONObject(result);

									final int qishu = jsonObject.getInt("qishu");// 返回的是期数
									final int times = jsonObject.getInt("times");// 参与次数

									String alls = String.valueOf(goods_money);
									// Remaining count is price minus joined count, e.g.
									// goods_money 120 and times 37 give 83.
									int leave1 = goods_money - times;
									System.out.println("leave1=====" + leave1);
									// Saves the item id, the new period and a flag under the "buy"
									// preferences; commit writes synchronously before the next
									// screen starts.
									SharedPreferences sp = getSharedPreferences("buy", MODE_PRIVATE);
									SharedPreferences.Editor edit = sp.edit();
									edit.putInt("good_id", goodsid);
									edit.putInt("good_qishu", qishu);
									edit.putBoolean("buyFlag", true);
									edit.commit();
									// 进度条的数值
									float num = (float) times / goods_money;
									// The ratio is rounded to two decimals, then scaled; US
									// symbols keep a dot separator so Double.valueOf can parse it.
									// Example: 37/120 = 0.3083, formatted "0.31", giving percent
									// 31.
									DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
									Double s = Double.valueOf(df.format(num));
									int percent = (int) Math.round(s * 100);
									System.out.println("percent=====" + percent);

									Intent intent = new Intent(OldJiexiaoGoodsDetailActivity.this,
											GoodsDetailActivity.class);

									Bundle bundle = new Bundle();
									bundle.putInt("goods_qishu", qishu);// 返回的是期数
									bundle.putString("goods_name", goods_name);
									bundle.putString("goods_money", alls);
									// 获得的图片
									bundle.putString("goods_img", goods_img);
									bundle.putString("goods_smimg", goods_smimg);
									bundle.putString("simg", simg);
									bundle.putString("goods_introduce", goods_introduce);
									bundle.putInt("join_times", times);// 已参与次数
									bundle.putInt("leave", leave1);// 剩余次数
									bundle.putInt("goods_id", goodsid);

									bundle.putInt("percent", percent);
									bundle.putInt("goods_isone", goods_isone);
									intent.putExtras(bundle);
									startActivity(intent);
									// Closes this screen and the OldJiexiaoActivity instance,
									// which is called without a null check; an open
									// GoodsDetailActivity is closed only when its instance is set,
									// so the new one replaces it.
									finish();
									OldJiexiaoActivity.instance.finish();
									if (GoodsDetailActivity.instance != null) {
										GoodsDetailActivity.instance.finish();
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
	 * 获得商品详情
	 */
	private void getGoodsDetailData(int goodsqishu, int goodsid) {
		if (HttpUtil.getInstance().isNetWorkAccess(this)) {
			try {
				// Goods id, period, page index and page size are sent as URL-encoded query
				// parameters appended to the OLD_GOODS_DETAIL address.
				String param = "goodsId=" + URLEncoder.encode(Integer.toString(goodsid), "UTF-8") + "&goodsqishu="
						+ URLEncoder.encode(Integer.toString(goodsqishu), "UTF-8") + "&pageIndex="
						+ URLEncoder.encode(Integer.toString(pageindex), "UTF-8") + "&pageSize="
						+ URLEncoder.encode(Integer.toString(pagesize), "UTF-8");

				RequestTask.getInstance().requestBase(HttpUrlConstant.OLD_GOODS_DETAIL + param,
						null, new IHandlerBack() {

							@Override
							public void iHandlerBack(String result) {
								if (result == null) {
									return;
								}
								System.out.println("-------result--------" + result);

								try {
									JSONObject jsonObject = new JSONObject(result);
									// Every detail value is read from the nested "list" object;
									// any missing key throws JSONException and skips the remaining
									// assignments and view updates.
									JSONObject list = jsonObject.getJSONObject("list");

									// The value is discarded, but a missing "goods_id" key still
									// throws and aborts the handler.
									list.getInt("goods_id");
									goods_name = list.getString("goods_name");
									goods_money = list.getInt("goods_money");// 价值
									getPersonName = list.getString("getPersonName");
									goods_introduces = list.getString("goods_introduce");

									goods_smimg = list.getString("goods_smimg");
									goods_introduce = list.getString("goods_introduce");
									// split always returns at least one element, so simg is the
									// first comma-separated entry, or the whole string when it has
									// no comma.
									String goods_smimgss[] = goods_smimg.split(",");
									simg = goods_smimgss[0];

									goods_img = list.getString("goods_img");

									alwayscity = list.getString("alwayscity");
									user_id = list.getInt("user_id");

									win_num = list.getString("win_num");
									open_time = list.getString("open_time");
									user_pho = list.getString("user_pho");
									winnPersonTimes = list.getInt("winnPersonTimes");
									buy_city = list.getString("buy_city");
									user_ip = list.getString("user_ip");
									buyall_time = list.getString("buyall_time");
									num_b = list.getString("num_b");

									System.out.println("buy_city------" + buy_city);
									System.out.println("user_ip------" + user_ip);
									System.out.println("winnPersonTimes------" + winnPersonTimes);

									String goods_smimgs = list.getString("goods_smimg");// 获得“晒单图片”字符串
									String goods_smimgs2[] = goods_smimgs.split(",");

									srcImgs = new String[goods_smimgs2.length];

									for (int k = 0; k < goods_smimgs2.length; k++) {

										bimg = goods_smimgs2[k];

										item = inflater.inflate(R.layout.item_avds, null);
										lists.add(item);
										String bimgs = "http://" + bimg.replace('\\', '/');
										srcImgs[k] = bimgs;

									}
									// The adapter receives lists and srcImgs built in the same
									// loop, so page k always shows URL k.
									adapter = new MyAdapter(lists, srcImgs);

									view_pager.setAdapter(adapter);
									view_pager.setOnPageChangeListener(new MyListener());
									// Must follow the srcImgs assignment because initIndicator
									// sizes the dot array from it.
									initIndicator();

									// The title uses the period from the launching intent, not one
									// from the response.
									tv_goodsname.setText("(第" + goodsqishu + "期)" + goods_name);
									tv_userid.setText(user_id + "");
									tv_jointime.setText(winnPersonTimes + "");
									// Keeps the first 19 characters, which fits a "yyyy-MM-dd
									// HH:mm:ss" prefix; a shorter string throws
									// StringIndexOutOfBoundsException, which the JSONException
									// handler does not catch.
									String dates = open_time.substring(0, 19);
									tv_opentime.setText(dates);
									tv_winnum.setText(win_num + "");
									tv_city.setText(buy_city);
									tv_userIp.setText(user_ip);
									// org.json's getString returns the text "null" for a JSON
									// null, so that value and an empty string both fall back to
									// the default head image.
									if (!user_pho.equals("null") && !(user_pho.equals(""))) {
										String imageUrl = "http://" + user_pho.replace('\\', '/');
										GetImage getImage = new GetImage();
										getImage.getData(iv_head, imageUrl);
									} else {
										iv_head.setImageResource(R.drawable.morenhead);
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
	 * Binds the view fields; it relies on setContentView having already set the layout.
	 */
	private void initView() {

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_head = (RoundImageView) findViewById(R.id.iv_head);
		tv_qishu = (TextView) findViewById(R.id.tv_qishu);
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
	 * Adds one 20x20 pixel dot per image to the viewGroup container, with only the first marked as
	 * focused to match the pager's starting page; existing children are not removed first.
	 */
	private void initIndicator() {

		ViewGroup v = (ViewGroup) findViewById(R.id.viewGroup);
		// 创建ImageView数组
		indicator_imgs = new ImageView[srcImgs.length];
		// 循环创建ImageView
		for (int i = 0; i < srcImgs.length; i++) {
			ImageView imgView = new ImageView(this);
			LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(20, 20);
			params_linear.setMargins(7, 10, 7, 10);
			imgView.setLayoutParams(params_linear);
			indicator_imgs[i] = imgView;

			if (i == 0) {
				indicator_imgs[i].setBackgroundResource(R.drawable.indicator_focused);
			} else {
				indicator_imgs[i].setBackgroundResource(R.drawable.indicator);
			}

			// 添加到LinearLayout
			v.addView(indicator_imgs[i]);
		}

	}

	private class MyListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Resets every dot to unselected, then marks only the one at the new position, so exactly
		 * one stays focused.
		 */
		@Override
		public void onPageSelected(int position) {

			// 改变所有导航的背景图片为：未选中
			for (int i = 0; i < indicator_imgs.length; i++) {
				indicator_imgs[i].setBackgroundResource(R.drawable.indicator);
			}
			// 改变当前背景图片为：选中
			indicator_imgs[position].setBackgroundResource(R.drawable.indicator_focused);

		}

	}

	/**
	 * Serves pages from views inflated in advance; page count equals the list size, and each
	 * position uses the URL at the same index.
	 */
	private class MyAdapter extends PagerAdapter {

		private List<View> mList;
		private AsyncImageLoader asyncImageLoader;
		private String[] urls;

		public MyAdapter(List<View> list, String[] urls) {
			mList = list;
			this.urls = urls;
			asyncImageLoader = new AsyncImageLoader();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the page from the pager but keeps it in mList so it can be added again
			// later.
			container.removeView(mList.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

		/**
		 * 载入当前position对应的图片，图片加载完成后重新设置背景
		 */
		@SuppressLint("NewApi")
		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			// A live cached drawable is returned at once, and the callback also runs
			// synchronously. Otherwise null is returned, and the callback runs later on the main
			// thread once the download finishes.
			final Drawable cachedImage = asyncImageLoader.loadDrawable(urls[position],
					new AsyncImageLoader.ImageCallback() {
						@SuppressLint("NewApi")
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							View view = mList.get(position);
							image = (ImageView) view.findViewById(R.id.image);
							// The callback finds the page's ImageView again and re-adds the page,
							// so a late download still updates the view.
							image.setBackground(imageDrawable);
							container.removeView(mList.get(position));
							container.addView(mList.get(position));
						}
					});
			View view = mList.get(position);
			image = (ImageView) view.findViewById(R.id.image);
			image.setBackground(cachedImage);
			// The view may already be in the container, and a view can only have one parent, so it
			// is removed before being added; this applies to both the immediate path and the
			// callback.
			container.removeView(mList.get(position));
			container.addView(mList.get(position));

			return mList.get(position);
		}
	}

	// SoftReference:java的一种引用机制，在jvm内存不够时候，它会释放当中的内容，以保证不会出现OOM，
	static class AsyncImageLoader {

		/**
		 * Maps each URL to a soft reference, so the garbage collector may clear cached drawables
		 * under memory pressure.
		 */
		HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

		/**
		 * a.做了一层缓存（如果要释放请调用 clearCache()）.
		 * b.在子线程中下载图片，通过Handler回到主线程回调显示
		 */
		public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
			// Reuses a cached drawable only while its soft reference still holds it; a cleared
			// reference falls through to a fresh download.
			if (imageCache.containsKey(imageUrl)) {
				SoftReference<Drawable> softReference = imageCache.get(imageUrl);
				Drawable drawable = softReference.get();
				if (drawable != null) {
					imageCallback.imageLoaded(drawable, imageUrl);
					return drawable;
				}
			}
			// Created on the calling thread, which is the main thread when called from
			// instantiateItem, so handleMessage and the callback run there.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
				}
			};
			new Thread() {
				@Override
				public void run() {
					// A failed download yields null, which is still cached and delivered; the soft
					// reference then returns null, so the next call downloads again.
					Drawable drawable = loadImageFromUrl(imageUrl);
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				}
			}.start();
			return null;
		}

		/**
		 * Performs a blocking GET with a 15000 ms connection timeout; it returns null for any
		 * status other than 200 or on an I/O or protocol error.
		 */
		public Drawable loadImageFromUrl(String url) {
			Drawable drawable = null;
			try {
				HttpClient client = new DefaultHttpClient();
				// 请求超时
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

		public void clearCache() {
			if (imageCache.size() > 0) {
				imageCache.clear();
			}
		}

		// 回调接口
		public interface ImageCallback {
			/**
			 * Receives the drawable, possibly null, together with the URL it was requested for.
			 */
			public void imageLoaded(Drawable imageDrawable, String imageUrl);
		}
	}

}
