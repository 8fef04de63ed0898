/*
 * Shows the result of a payment callback and, when payment succeeds, reports the purchase to the
 * server. onCreate loads the purchase parameters saved in the "buy", "test" and "zhifucanshu"
 * preferences, then passes the launching intent to the IWXAPI, which reports back through onResp.
 * When errCode is 0 and buyFlag is set, the success page is shown and weixinBuy starts a thread
 * that looks up city and IP. That thread then posts either the cart rows read through GoodsDao,
 * only when their total matches the paid amount, or the single saved item. Each post runs on
 * another thread and shows the failed toast unless both the HTTP status and the reply's code are
 * 200.
 */
package com.nordato.cn.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.nordato.cn.ChongzhiActivity;
import com.nordato.cn.MainActivity;
import com.nordato.cn.R;
import com.nordato.cn.TbRecordActivity;
import com.nordato.cn.dao.GoodsDao;
import com.nordato.cn.domain.Goods;
import com.nordato.cn.util.HttpClientUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.nordato.cn.util.HttpUrlConstant;

/**
 * 微信支付回调
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	/**
	 * Both buyGoods and cartBuyGoods post to this endpoint.
	 */
	private String url = HttpUrlConstant.BUY_GOODS;
	private HttpClientUtil httpClientUtil ;
	
	private IWXAPI api;
	private LinearLayout successPage;
	private Button btn_continue_taobao,btn_look_record;
	/**
	 * Replaced by the DAO's rows in the location thread; cartBuyGoods iterates the list it is
	 * given.
	 */
	private List<Goods> goods = new ArrayList<Goods>();
	/**
	 * Created only on the cart path; the cart post thread uses it to delete rows after success.
	 */
	private GoodsDao goodsDao;
	
	/**
	 * The fields below are loaded from preferences in onCreate and later read by background
	 * threads.
	 */
	private int join_qishu;
	private int user_id;
	private int zhifu_type;
	private int num;
	private int goods_id;
	private int good_qishu;
	private int total_money;
	private boolean buyFlag;
	private String	isCartFlag;
	
    /**
     * Written by the location thread and read later on that same thread, so both stay null when
     * the lookup fails or returns a non-200 status.
     */
    public static String city;
	public static String user_ip ;

	/**要访问的Url地址*/
	public static final String sGetAddrUrl = System.getProperty("nordato.addr", "http://pv.sohu.com/cityjson?ie=utf-8");
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_result);
		// Must run before the click listeners below are set, since it assigns the buttons.
		initView();
		
		// user_id is 0 if it was never saved.
		user_id = getSharedPreferences("test",MODE_PRIVATE).getInt("user_id", 0);
		SharedPreferences sp = getSharedPreferences("buy",MODE_PRIVATE);
		// Defaults: num 1, isCartFlag "no", buyFlag true; only the exact string "yes" selects the
		// cart path.
		num = sp.getInt("num", 1);
		isCartFlag = sp.getString("isCartFlag", "no");
		System.out.println("---isCartFlag----"+isCartFlag);
		
		total_money = sp.getInt("total_money", 0);
		goods_id = sp.getInt("good_id", 0);
		good_qishu = sp.getInt("good_qishu", 0);
		buyFlag = sp.getBoolean("buyFlag", true);
		
		// zhifu_type defaults to 1.
		zhifu_type = getSharedPreferences("zhifucanshu",MODE_PRIVATE).getInt("zhifuType", 1);
		// Every post sends join_qishu as 1.
		join_qishu = 1;
		
		// Fields are loaded before this point so that a response delivered to onResp already finds
		// them.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
		httpClientUtil = new HttpClientUtil(WXPayEntryActivity.this);
		
		btn_continue_taobao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WXPayEntryActivity.this,MainActivity.class);
				startActivity(intent);
				finish();
				MainActivity.jump = 1;
			}
		});
		
		btn_look_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				Intent intent = new Intent(WXPayEntryActivity.this, TbRecordActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
	
	/**
	 * Only starts the lookup thread, which posts the purchase when it finishes; this method
	 * returns before that happens.
	 */
	private void weixinBuy(){
		getLocateCityNameAndIp();
		System.out.println("num----"+num);
		System.out.println("join_qishu----"+join_qishu);
		System.out.println("goods_id----"+goods_id);
		System.out.println("good_qishu----"+good_qishu);
		System.out.println("user_id----"+user_id);
		System.out.println("zhifu_type----"+zhifu_type);
		System.out.println("user_ip----"+user_ip);
		System.out.println("city----"+city);
		System.out.println("buyFlag----"+buyFlag);
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new intent before it is handed to the
		// API.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		System.out.println("resp.errCode---->"+resp.errCode);
		// errCode 0 means success and -2 means the user cancelled, following the SDK's BaseResp
		// codes.
		if (resp.errCode == 0) {
			// When buyFlag is false, the extra czpaysuccesstocz=1 opens the top-up page instead of
			// the success page.
			if(buyFlag){
				successPage.setVisibility(View.VISIBLE);
				
				//调购买接口
				weixinBuy();
				
				//成功之后把回调的否改为true
				SharedPreferences sp = getSharedPreferences("buy",MODE_PRIVATE);
				// 获取编辑器
				SharedPreferences.Editor edit = sp.edit();
				// Writes true back, so the next payment defaults to the purchase path.
				edit.putBoolean("buyFlag", true);
				edit.commit();
			}else{
				//判断是不是微信支付成功,如果不是则跳转到充值页面
				Intent intent = new Intent(this, ChongzhiActivity.class);
				intent.putExtra("czpaysuccesstocz", 1);
				startActivity(intent);
				finish();
			}
			
		} else if (resp.errCode == -2) {
			// On cancel the activity closes without a message.
			finish();
		} else {
			int errCode = resp.errCode;
		}
	}
	
	/** 购买被拒、服务器出错、没有应答或应答不是 JSON 时告诉用户 */
	private final Runnable failed = new Runnable() {
		@Override
		public void run() {
			// A Toast must be shown on the UI thread, so the post threads run this through
			// runOnUiThread.
			Toast.makeText(WXPayEntryActivity.this, "购买失败！！", Toast.LENGTH_LONG).show();
		}
	};
	
	private void initView() {
		btn_continue_taobao = (Button)findViewById(R.id.btn_continue_taobao);
		btn_look_record = (Button)findViewById(R.id.btn_look_record);
		successPage = (LinearLayout)findViewById(R.id.successPage);
	}
	

	
	/**
	* 开启子线程用HTTPClient访问这个地址
	*/
	public void getLocateCityNameAndIp() {
		// Network work runs on a new thread because Android throws NetworkOnMainThreadException on
		// the main thread.
		new Thread ( ) {
			public void run ( ) {
				try {
					HttpClient httpClient = new DefaultHttpClient ( );
					HttpGet request = new HttpGet (sGetAddrUrl);
					
					HttpResponse response = httpClient.execute (request);
					if (response.getStatusLine ( ).getStatusCode ( ) == 200) {
						String result = EntityUtils.toString (response.getEntity ( ));
						// Skips the first 19 characters and parses the rest as a JSON object,
						// reading the keys cname and cip.
						String obj = result.substring (19 , result.length ( ));

						JSONObject jsonObject = new JSONObject ( obj);
						city = jsonObject.getString("cname");
						user_ip = jsonObject.getString("cip");
					}
			   } catch (ClientProtocolException e) {
			        e.printStackTrace ( );
			   } catch (IOException e) {
			        e.printStackTrace ( );
			   } catch (JSONException e){
			        e.printStackTrace ( );
			   }
				// 支付已成功：查不到位置也要调购买接口记录这次购买
				if("yes".equals(isCartFlag)){
					goodsDao = new GoodsDao(WXPayEntryActivity.this, goods);
					goods = goodsDao.selectObject();
					
					// Worked example: two rows with join_person 3 and 5 give sum 8, then 800, so
					// the cart is posted only if total_money is 800.
					int sum = 0;
					for (int i = 0; i < goods.size(); i++) {
						sum += goods.get(i).getJoin_person();
					}
					sum = sum*100;
					int sums = sum;
					System.out.println("--数据库中的总金额-----sums-----"+sums);
					System.out.println("--支付的金额-----total_money-----"+total_money);
					
					if(sums==total_money){
						System.out.println("--相同-----掉接口----");
						cartBuyGoods(goods, join_qishu, user_id, zhifu_type, user_ip, city);
					}else{
						System.out.println("--不同--不调---");
					}
				}else{
					// num is widened to the float join_person parameter.
					buyGoods(num, join_qishu, goods_id, good_qishu, user_id, zhifu_type, user_ip, city);
				}
			}
		}.start();
	}
	
	
	
	//购物车商品购买接口
	protected void cartBuyGoods(List<Goods> goods, int join_qishu, int user_id, int zhifu_type, String user_ip,String city) {
		// Builds one JSON object per cart row; join_qishu, user_id, zhifu_type, IP and city are
		// the same for every object. A row whose put throws is left out of the array.
		final HttpPost request = new HttpPost(url);
		//封装
		JSONArray jsonarray = new JSONArray();
		for (int i = 0; i < goods.size(); i++) {
			try {
				JSONObject jsonParam = new JSONObject();
				jsonParam.put("in_joinPerson",goods.get(i).getJoin_person());
				jsonParam.put("in_joinQishu", join_qishu);
				jsonParam.put("in_goodId", goods.get(i).getGoods_id());
				jsonParam.put("in_goodQishu", goods.get(i).getGoods_qishu());
				jsonParam.put("in_userId", user_id);
				jsonParam.put("in_zhifuType", zhifu_type);
				jsonParam.put("in_buyip", user_ip);
				jsonParam.put("in_buycity", city);
				jsonarray.put(jsonParam);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		System.out.println("jaonArray-----"+jsonarray.toString());
		
		
		//设置请求参数
		StringEntity entity = null;
		try {
			// The body is the array's text in UTF-8, labelled application/json.
			entity = new StringEntity(jsonarray.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		entity.setContentEncoding("UTF-8");
		entity.setContentType("application/json");
		request.setEntity(entity);
		
		
		//使用默认的HttpClient对象发送请求数据
		final HttpClient client = new DefaultHttpClient();
		//使用默认的Client发送请求(POST)
		
		new Thread(){
	    	// Success requires HTTP 200 and a body whose code field is 200; any other outcome,
	    	// including an exception, falls through to the failure toast.
	    	public void run(){
	    		try {
	    			HttpResponse response = client.execute(request);
	    			if(response.getStatusLine().getStatusCode() == 200){ 
	    				 String responseData = EntityUtils.toString(response.getEntity());
	    				 System.out.println("data=responseData===="+responseData);
	    				 if(new JSONObject(responseData).getInt("code") == 200){
	    					 //购买成功之后才删除购物车数据
	    					 for (int i = 0; i < goods.size(); i++) {
	    						 // Each posted row is deleted by its goods id through the goodsDao
	    						 // that the location thread created.
	    						 Integer id = goods.get(i).getGoods_id();
	    						 //删除数据
	    						 goodsDao.deleteObject(id);
	    						 System.out.println("-------购买成功后删除购物车商品------");
	    					 }
	    					 // Returning here skips the failure toast.
	    					 return;
	    				 }
	    			} 
	    		} catch (ClientProtocolException e) { 
	    			e.printStackTrace(); 
	    		} catch (IOException e) { 
	    			e.printStackTrace(); 
	    		} catch (JSONException e) { 
	    			e.printStackTrace(); 
	    		} 
	    		runOnUiThread(failed);
	    	}
	    }.start();
}

	
	
	//购物车/直接购买  - 商品购买接口
	protected void buyGoods(float join_person, int join_qishu, int goods_id, int good_qishu, int user_id, int zhifu_type, String user_ip,String city) {
		// Sends the same field names as cartBuyGoods for a single item.
		final HttpPost request = new HttpPost(url);
		
		JSONObject jsonParam = new JSONObject();
		try {
			jsonParam.put("in_joinPerson",join_person);
			jsonParam.put("in_joinQishu", join_qishu);
			jsonParam.put("in_goodId", goods_id);
			jsonParam.put("in_goodQishu", good_qishu);
			jsonParam.put("in_userId", user_id);
			jsonParam.put("in_zhifuType", zhifu_type);
			jsonParam.put("in_buyip", user_ip);
			jsonParam.put("in_buycity", city);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Wrapped in an array so the server receives the same shape as a cart post.
		JSONArray jsonarray = new JSONArray();
		jsonarray.put(jsonParam);
		
		//设置请求参数
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonarray.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		entity.setContentEncoding("UTF-8");
		entity.setContentType("application/json");
		request.setEntity(entity);
		
		
		//使用默认的HttpClient对象发送请求数据
		final HttpClient client = new DefaultHttpClient();
		//使用默认的Client发送请求(POST)
		
		new Thread(){
	    	public void run(){
	    		try {
	    			HttpResponse response = client.execute(request);
	    			if(response.getStatusLine().getStatusCode() == 200){ 
	    				 String responseData = EntityUtils.toString(response.getEntity());
	    				 System.out.println("data=responseData===="+responseData);
	    				 // Returning on code 200 skips the failure toast.
	    				 if(new JSONObject(responseData).getInt("code") == 200){
	    					 return;
	    				 }
	    			} 
	    		} catch (ClientProtocolException e) { 
	    			e.printStackTrace(); 
	    		} catch (IOException e) { 
	    			e.printStackTrace(); 
	    		} catch (JSONException e) { 
	    			e.printStackTrace(); 
	    		} 
	    		// Reached on a non-200 status, a non-200 code, or any caught exception.
	    		runOnUiThread(failed);
	    	}
	    }.start();

			
	}
}
