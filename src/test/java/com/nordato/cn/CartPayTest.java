/*
 * Tests the cart, paying by balance, paying and topping up through WeChat, and red packets by
 * driving the real screens under Robolectric against the server that http() reaches. Each test
 * first makes a new user with newUser. That registers the user on the server and writes the
 * preferences a logged-in session uses, and the cart is seeded through GoodsDao. A payment is
 * followed by asserting which screen each step starts and then opening that screen, much as a user
 * would move on. Results are checked against the server's balance and buy list as well as the UI.
 * WXAPIFactory.answerPaidForTest picks whether WeChat answers paid, and it is reset before and
 * after every test so one test's setting cannot carry into the next.
 */
package com.nordato.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.nordato.cn.dao.GoodsDao;
import com.nordato.cn.domain.Goods;
import com.nordato.cn.fragment.Hb_weilingquFragment;
import com.nordato.cn.fragment.Hb_yilingquFragment;
import com.nordato.cn.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Issue 9: cart, balance and WeChat payment, top-up and red packets, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class CartPayTest extends JobTest {

	/**
	 * Added to the time-based part of the phone number, so two users made within the same
	 * microsecond still get different numbers.
	 */
	private static int phones;
	/**
	 * Holds the MainActivity that cartScreen built most recently, so a test can pause and resume
	 * that same instance later.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() {
		WXAPIFactory.answerPaidForTest(false);
	}

	@After
	public void tearDown() {
		WXAPIFactory.answerPaidForTest(false);
	}

	// ---- helpers ----

	/** A fresh registered, logged-in user who has claimed the first {@code claim} of their red packets. */
	private int newUser(int claim) throws Exception {
		// nanoTime/1000 gives microseconds, and the modulo keeps eight digits, which %08d
		// zero-pads. For example, 1234 with phones at 0 gives "13900001234".
		String phone = "139" + String.format("%08d", (System.nanoTime() / 1000 + phones++) % 100000000);
		// The app name is URL-encoded because it is non-ASCII text inside a query string.
		http("/user/appSendNum?mobile=" + phone + "&appName=" + URLEncoder.encode("娱乐云购", "UTF-8"));
		int uid = new JSONObject(http("/user/appRegist?mobile=" + phone + "&pwd=abc&user_commond=")).getInt("user_id");
		Context ctx = RuntimeEnvironment.getApplication();
		// user_id under "test" and the session id under "sessionid" are the preferences the
		// screens read to treat the user as logged in.
		ctx.getSharedPreferences("test", 0).edit().putInt("user_id", uid).putString("phone", phone).commit();
		ctx.getSharedPreferences("sessionid", 0).edit().putString("sessionid", "s" + uid).commit();
		// condition=1 lists the user's packets, and the first claim of them are used in list
		// order. A claim larger than the list makes getJSONObject throw.
		JSONArray packets = new JSONArray(http("/bonus/findMine?userId=" + uid + "&condition=1&pageIndex=1&pageSize=20"));
		for (int i = 0; i < claim; i++) {
			http("/bonus/usebonus?bonusId=" + packets.getJSONObject(i).getInt("b_id"));
		}
		return uid;
	}

	private static int balance(int uid) throws Exception {
		// The server's current balance for the user, so tests compare money moved rather than UI
		// text.
		return new JSONObject(http("/user/refershUser?uid=" + uid)).getInt("balance");
	}

	private static int qishu(int goodsId) throws Exception {
		// The goods' currently open period, which the cart row and the buy preferences must carry.
		return new JSONObject(http("/goods/findNewQishu?goods_id=" + goodsId)).getInt("qishu");
	}

	/** What the list and detail screens store when a goods is added to the cart. */
	private static void addToCart(int goodsId, String name, int money) throws Exception {
		// leave equals the price and join_person is 1, so the row stands for an untouched period
		// with one share chosen.
		Goods g = new Goods();
		g.setGoods_id(goodsId);
		g.setGoods_qishu(qishu(goodsId));
		g.setGoods_name(name);
		g.setGoods_money(money);
		g.setLeave(money);
		g.setJoin_person(1);
		g.setGoods_img(base + "/img/g" + goodsId + "a.png");
		// A new DAO over an empty list each time; the insert goes to the app's storage, not to
		// that list.
		new GoodsDao(RuntimeEnvironment.getApplication(), new ArrayList<Goods>()).insertObject(g);
	}

	private static void fillCart() throws Exception {
		addToCart(3, "蓝牙耳机", 200);
		addToCart(4, "智能电饭煲", 300);
	}

	private static List<Goods> cart() {
		// Tests index this list in insertion order, for example get(0) as the first goods added.
		return new GoodsDao(RuntimeEnvironment.getApplication(), new ArrayList<Goods>()).selectObject();
	}

	/** Waits for what the app's own threads do. */
	private void waitFor(BooleanSupplier done) throws Exception {
		// Polls at most 200 times, 50 ms apart (about 10 s), and settles between polls so posted
		// work runs. The final assert fails the test if the condition never held.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			settle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static Intent order(int num, String isCartFlag) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class);
		i.putExtra("num", num);
		// leave is always 100 here; only num and the cart flag vary between callers.
		i.putExtra("leave", 100);
		// The flag is added only when given, so single-goods orders carry no isCartFlag extra at
		// all.
		if (isCartFlag != null) {
			i.putExtra("isCartFlag", isCartFlag);
		}
		return i;
	}

	private static void click(Activity a, int id) {
		// performClick returns true only when a click listener ran, so a button left without one
		// fails here.
		assertTrue(a.findViewById(id).performClick());
	}

	/** The cart screen: tab 4 of MainActivity. */
	private FragmentActivity cartScreen() {
		// Builds a fresh MainActivity on every call, replacing the one held in main.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		MainActivity host = main.get();
		// Tab index 3 is the fourth tab, counting from zero. mTabHost is static and shared with
		// the app.
		MainActivity.mTabHost.setCurrentTab(3);
		settle();
		return host;
	}

	/** WXPayActivity: fetch the prepay order, hand it to WeChat; what WeChat answers. */
	private WXPayEntryActivity weChat(Intent toPay) {
		WXPayActivity pay = open(WXPayActivity.class, toPay);
		// The toast is asserted right after the click, before settle, while the prepay request is
		// still pending.
		click(pay, R.id.appay_btn);
		assertEquals("获取订单中...", ShadowToast.getTextOfLatestToast());
		settle();
		// The WeChat answer screen is opened from the intent that WXPayActivity started, so
		// callers can check whether it finished or what it started.
		return open(WXPayEntryActivity.class, started(pay, WXPayEntryActivity.class));
	}

	private WXPayEntryActivity topUp(String money) {
		ChongzhiActivity cz = open(ChongzhiActivity.class, null);
		((EditText) cz.findViewById(R.id.et_money)).setText(money);
		click(cz, R.id.btn_pay);
		settle();
		return weChat(started(cz, WXPayActivity.class));
	}

	// ---- jobs ----

	@Test
	public void cartListsCountsEditsAndDeletes() throws Exception {
		// No packets are claimed, so this user has no balance to affect the cart.
		newUser(0);
		fillCart();
		addToCart(5, "话费充值卡10元", 10);
		FragmentActivity host = cartScreen();
		ListView lv = host.findViewById(R.id.lv_cart_goods);
		// Three goods with one share each, so both the goods count and the share total read 3.
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("3", text(host.getWindow().getDecorView(), R.id.tv_gongcanyu));
		assertEquals("3", text(host.getWindow().getDecorView(), R.id.tv_zongji));

		View row = lv.getChildAt(0);
		assertEquals("蓝牙耳机", text(row, R.id.tv_cart_goods_name));
		// Two presses raise the first row from 1 to 3 shares, so the total becomes 3+1+1 = 5, and
		// the stored row follows.
		row.findViewById(R.id.btn_add).performClick();
		row.findViewById(R.id.btn_add).performClick();
		assertEquals("3", text(row, R.id.et_number_goods));
		assertEquals("5", text(host.getWindow().getDecorView(), R.id.tv_zongji));
		assertEquals(3, cart().get(0).getJoin_person());
		View second = lv.getChildAt(1);
		// The second row is already at 1 share, and decreasing keeps it at 1: one share is the
		// floor.
		second.findViewById(R.id.btn_decrease).performClick();
		assertEquals(1, cart().get(1).getJoin_person());

		// edit mode: tick the second row and delete it
		click(host, R.id.tv_edit);
		settle();
		assertEquals(View.VISIBLE, host.findViewById(R.id.ll_bottom_edit).getVisibility());
		View tick = lv.getChildAt(1).findViewById(R.id.ckb_select);
		assertEquals(View.VISIBLE, tick.getVisibility());
		assertEquals(View.VISIBLE, row(lv, 2).findViewById(R.id.ckb_select).getVisibility()); // a row built afresh
		tick.performClick();
		click(host, R.id.btn_delete);
		settle();
		// Only the ticked second row goes; the badge then shows the two goods that remain.
		assertEquals(2, cart().size());
		assertEquals("蓝牙耳机", cart().get(0).getGoods_name());
		assertEquals("2", MainActivity.badgeView.getText().toString());

		// select all deletes the rest
		click(host, R.id.tv_edit);
		// Select-all ticks every row, so delete empties the cart and the badge is hidden.
		click(host, R.id.ckb_selectAll);
		click(host, R.id.btn_delete);
		assertEquals(0, cart().size());
		assertEquals(View.GONE, MainActivity.badgeView.getVisibility());

		// an empty cart shows its empty view
		FragmentActivity empty = cartScreen();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.lay_db_empty).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.lv_cart_goods).getVisibility());
		click(empty, R.id.btn_goBuy);
		// The go-buy button switches the shared tab host back to the first tab.
		assertEquals(0, MainActivity.mTabHost.getCurrentTab());

		// goods added while the empty cart is away are listed when it comes back
		MainActivity.mTabHost.setCurrentTab(3);
		settle();
		addToCart(5, "话费充值卡10元", 10);
		MainActivity.jump = 0; // left by earlier screens; it would bring the first tab back
		// Pausing and resuming makes the cart screen read storage again, so the goods added
		// meanwhile replace the empty view.
		main.pause().resume();
		assertEquals(View.GONE, empty.findViewById(R.id.lay_db_empty).getVisibility());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.lv_cart_goods).getVisibility());
	}

	@Test
	public void buyOneGoodsByBalance() throws Exception {
		// One claimed packet gives this user a balance of 10.
		int uid = newUser(1);
		int before = balance(uid);
		int q = qishu(3);
		// Single-goods orders read the goods and its period from the "buy" preferences, since no
		// cart flag is passed.
		RuntimeEnvironment.getApplication().getSharedPreferences("buy", 0).edit()
				.putInt("good_id", 3).putInt("good_qishu", q).putBoolean("buyFlag", true).commit();
		OrderActivity order = open(OrderActivity.class, order(3, null));
		// Three shares cost 3, one per share.
		assertEquals("3", text(order.getWindow().getDecorView(), R.id.tv_order_money));
		// Paying waits until the app's own thread has filled WXPayActivity.user_ip.
		waitFor(() -> WXPayActivity.user_ip != null);
		click(order, R.id.btn_pay);
		waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
		started(order, PaySuccessActivity.class);
		// Paying succeeded: the balance dropped by 3, and the order holds 3 shares with 3
		// comma-separated numbers.
		assertEquals(before - 3, balance(uid));
		JSONObject bought = new JSONObject(http("/order/findBuyList?userId=" + uid + "&condition=1&pageIndex=1&pageSize=10"))
				.getJSONArray("list").getJSONObject(0);
		assertEquals(3, bought.getInt("canyucishu"));
		assertEquals(3, bought.getString("canyunum").split(",").length);

		// too little balance: the server refuses and the app says so
		OrderActivity tooMuch = open(OrderActivity.class, order(before, null));
		click(tooMuch, R.id.btn_pay);
		waitFor(() -> "购买失败！！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before - 3, balance(uid));
	}

	@Test
	public void buyWholeCartByBalance() throws Exception {
		// Two claimed packets give this user a balance of 30.
		int uid = newUser(2);
		int before = balance(uid);
		fillCart();
		new GoodsDao(RuntimeEnvironment.getApplication(), new ArrayList<Goods>()).updateJoinPerson(goodsWith(2), 4);
		FragmentActivity host = cartScreen();
		click(host, R.id.btn_submit);
		Intent toOrder = started(host, OrderActivity.class);
		// Submitting the cart passes its share total to the order screen as num.
		assertEquals(3, toOrder.getIntExtra("num", 0));
		OrderActivity order = open(OrderActivity.class, toOrder);
		assertTrue(text(order.getWindow().getDecorView(), R.id.tv_order_goods).contains("智能电饭煲"));
		waitFor(() -> WXPayActivity.user_ip != null);
		click(order, R.id.btn_pay);
		waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
		open(PaySuccessActivity.class, started(order, PaySuccessActivity.class));
		// One purchase covers the whole cart: 3 leaves the balance, one order per goods is listed,
		// and the cart is emptied.
		assertEquals(before - 3, balance(uid));
		assertEquals(2, new JSONObject(http("/order/findBuyList?userId=" + uid + "&condition=1&pageIndex=1&pageSize=10"))
				.getJSONArray("list").length());
		assertEquals(0, cart().size());
	}

	private static Goods goodsWith(int joinPerson) {
		Goods g = new Goods();
		g.setJoin_person(joinPerson);
		return g;
	}

	@Test
	public void payByWeChatStaysUnpaid() throws Exception {
		int uid = newUser(1);
		int before = balance(uid);
		fillCart();
		// A cart order of 2 shares; choosing the WeChat radio button sends it to WXPayActivity
		// instead of paying by balance.
		OrderActivity order = open(OrderActivity.class, order(2, "yes"));
		order.findViewById(R.id.rb_weixin).performClick();
		click(order, R.id.btn_pay);
		SharedPreferences buy = order.getSharedPreferences("buy", 0);
		// The order screen saves the cart flag and amount to the "buy" preferences before starting
		// payment, for use when WeChat answers.
		assertEquals("yes", buy.getString("isCartFlag", ""));
		assertEquals(200, buy.getInt("total_money", 0));
		Intent toPay = started(order, WXPayActivity.class);
		assertEquals(uid, toPay.getIntExtra("userid", 0));

		WXPayEntryActivity answer = weChat(toPay);
		// An unpaid answer only closes the answer screen: the cart, the balance and the buy list
		// are all untouched.
		assertTrue(answer.isFinishing());
		assertEquals(2, cart().size());
		assertEquals(before, balance(uid));
		assertEquals(0, new JSONObject(http("/order/findBuyList?userId=" + uid + "&condition=1&pageIndex=1&pageSize=10"))
				.getJSONArray("list").length());
	}

	@Test
	public void paidPurchaseRefusedByTheServerSaysSoAndKeepsTheCart() throws Exception {
		newUser(1);
		fillCart();
		// WeChat answers paid here, so the app goes on to place the purchase with the server,
		// which refuses it.
		WXAPIFactory.answerPaidForTest(true);
		OrderActivity order = open(OrderActivity.class, order(2, "yes"));
		order.findViewById(R.id.rb_weixin).performClick();
		click(order, R.id.btn_pay);
		weChat(started(order, WXPayActivity.class));
		waitFor(() -> "购买失败！！".equals(ShadowToast.getTextOfLatestToast()));
		// A refused purchase leaves the cart as it was.
		assertEquals(2, cart().size());

		// one goods bought the same way
		order.getSharedPreferences("buy", 0).edit().putInt("good_id", 3).putInt("good_qishu", qishu(3)).commit();
		OrderActivity one = open(OrderActivity.class, order(1, null));
		one.findViewById(R.id.rb_weixin).performClick();
		click(one, R.id.btn_pay);
		weChat(started(one, WXPayActivity.class));
		waitFor(() -> "购买失败！！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void topUpByWeChatStaysUnpaidAndIsListed() throws Exception {
		int uid = newUser(0);
		// With no top-ups yet, the record list shows its empty view.
		Cz_RecordActivity none = start(Cz_RecordActivity.class, null);
		assertEquals(View.VISIBLE, none.findViewById(R.id.lay_cz_empty).getVisibility());

		WXPayEntryActivity answer = topUp("50");
		assertTrue(answer.isFinishing());
		// The WeChat answer was unpaid, so the balance of this unclaimed user stays 0.
		assertEquals(0, balance(uid));

		Cz_RecordActivity record = start(Cz_RecordActivity.class, null);
		ListView lv = rows(record.getWindow().getDecorView(), R.id.lv_cz_record);
		assertEquals(1, count(lv));
		// The unpaid top-up is still recorded, with the amount that was typed.
		assertEquals("充值金额：50元", text(row(lv, 0), R.id.tv_cz_money));
	}

	@Test
	public void redPacketsListedAndClaimed() throws Exception {
		int uid = newUser(0);
		MyHongbaoActivity hb = start(MyHongbaoActivity.class, null);
		View unclaimed = fragment(hb, Hb_weilingquFragment.class).getView();
		View claimed = fragment(hb, Hb_yilingquFragment.class).getView();
		ListView lv = rows(unclaimed, R.id.lv_hongbao);
		// A new user starts with two unclaimed packets; the first is worth 10.
		assertEquals(2, count(lv));
		assertEquals("红包金额：10元（点击领取）", text(row(lv, 0), R.id.tv_hb_money));
		assertEquals(View.VISIBLE, claimed.findViewById(R.id.lay_empty).getVisibility());

		// Header views take the first list positions, so the first packet sits at the header
		// count.
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		settle();
		assertEquals("红包领取成功,查看账户余额", ShadowToast.getTextOfLatestToast());
		assertTrue(hb.isFinishing());
		// Claiming closes the screen and moves 10 into the balance.
		assertEquals(10, balance(uid));

		// A fresh screen shows one packet left and one claimed.
		ActivityController<MyHongbaoActivity> c = Robolectric.buildActivity(MyHongbaoActivity.class).setup();
		settle();
		MyHongbaoActivity again = c.get();
		ListView left = rows(fragment(again, Hb_weilingquFragment.class).getView(), R.id.lv_hongbao);
		assertEquals(1, count(left));
		ListView got = rows(fragment(again, Hb_yilingquFragment.class).getView(), R.id.lv_hongbao);
		assertEquals(1, count(got));
		assertEquals("红包金额：10元", text(row(got, 0), R.id.tv_hb_money));
		for (Class<?> cls : new Class<?>[] { Hb_weilingquFragment.class, Hb_yilingquFragment.class }) {	// a view rebuilt, the fragment kept
			Fragment f = fragment(again, cls);
			again.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
			again.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
			settle();
			assertEquals(1, count(rows(f.getView(), R.id.lv_hongbao)));
		}
		// Detaching and attaching rebuilt the view, so the list is looked up again before it is
		// clicked.
		left = rows(fragment(again, Hb_weilingquFragment.class).getView(), R.id.lv_hongbao);

		// the screen is left before the claim is answered
		left.performItemClick(null, left.getHeaderViewsCount(), 0);
		// The screen is destroyed before settle runs the claim's answer, yet the claim still
		// reaches the server: 10 + 20 = 30.
		c.pause().stop().destroy();
		settle();
		assertEquals(30, balance(uid));
	}

	private static Fragment fragment(FragmentActivity a, Class<?> cls) {
		// Returns the first fragment of the given class, or fails the test if the activity holds
		// none.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return f;
			}
		}
		throw new AssertionError(cls.getName());
	}

	// ---- branches the jobs rest on ----

	@Test
	public void paidTopUpEndsOnTheTopUpSuccessScreen() throws Exception {
		newUser(0);
		// A paid top-up answer starts the top-up screen again, which then starts its success
		// screen.
		WXAPIFactory.answerPaidForTest(true);
		WXPayEntryActivity answer = topUp("20");
		ChongzhiActivity back = open(ChongzhiActivity.class, started(answer, ChongzhiActivity.class));
		started(back, Cz_PaySuccessActivity.class);
	}
}
