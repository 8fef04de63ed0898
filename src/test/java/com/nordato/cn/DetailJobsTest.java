/*
 * Tests goods detail, the buy dialog, adding to the cart, sharing, latest draws, drawn and past
 * periods, and the home's recent draws by driving the app's screens under Robolectric. Server
 * state is staged first: user() registers and claims packets, buy and sellOut buy shares, and
 * detail and recentDraw rebuild from server rows the extras the home grids pass. Each screen
 * therefore opens as if it were reached from home. login() writes the preferences a session uses
 * instead of going through the login screen. Navigation is checked on the next started intent, and
 * start(Intent) opens that screen to carry the flow on. Draw timing comes from the nordato.kjtime
 * property set during sellOut, together with real sleeps and idling the main looper.
 */
package com.nordato.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.nordato.cn.dao.GoodsDao;
import com.nordato.cn.domain.Goods;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Goods detail and draw results (issue 8), through the app's screens against the local server. */
@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest extends JobTest {

	/**
	 * Pre-incremented for each new user, so the first phone is 13908000001.
	 */
	private static int phones;

	// ---- job 1: the detail of a goods' open period ----

	@Test
	public void detailShowsThePeriodItsRecordsAndTheUsersJoinState() throws Exception {
		int[] user = user();
		// Buys 2 shares of goods 3 and returns the open period they went into.
		int qishu = buy(user[0], 3, 2);
		login(user);
		GoodsDetailActivity a = detail(3, 0);
		assertEquals("  (第" + qishu + "期)  蓝牙耳机", text(a, R.id.tv_name));
		assertEquals("总需 200 人次", text(a, R.id.tv_money));
		// At least the 2 shares just bought; other purchases in the same period can raise it.
		int joined = Integer.parseInt(text(a, R.id.tv_yicanyu));
		assertTrue(joined >= 2);
		// Shares left are 200 minus joined, and progress is joined*100/200 in integer division, so
		// 2 joined gives 1.
		assertEquals(String.valueOf(200 - joined), text(a, R.id.tv_leave));
		assertEquals(joined * 100 / 200, ((ProgressBar) a.findViewById(R.id.my_progress)).getProgress());
		assertEquals(2, ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter().getCount());
		AdapterView<?> records = (AdapterView<?>) a.findViewById(R.id.lv_alljoin_records);
		// The first record is this user's purchase.
		assertEquals(user[0], ((Map<?, ?>) records.getItemAtPosition(0)).get("user_id"));
		assertTrue(text(a, R.id.tv_win_time).startsWith("自"));
		assertEquals("您已参加过本期夺宝,购买人次越多，您得宝贝几率越大", text(a, R.id.tv_buyState));
	}

	// ---- job 2: buying from the detail ----

	@Test
	public void buyDialogStepsByTenRefusesMoreThanLeftAndOpensTheOrder() throws Exception {
		login(user());
		GoodsDetailActivity a = detail(6, 10);	// 零食大礼包, 10 shares a step
		int leave = Integer.parseInt(text(a, R.id.tv_leave));
		AlertDialog dialog = buyDialogOfTen(a);
		EditText count = (EditText) dialog.findViewById(R.id.et_num_renci);
		// Two decreases from 10 stay at 10.
		dialog.findViewById(R.id.btn_decrease_renci).performClick();
		dialog.findViewById(R.id.btn_decrease_renci).performClick();
		assertEquals("10", count.getText().toString());	// the floor is one step
		count.setText("");
		dialog.findViewById(R.id.btn_add_renci).performClick();	// an empty field counts as 0
		assertEquals("10", count.getText().toString());
		// One more than is left, so confirming shows the shortage and starts nothing.
		count.setText(String.valueOf(leave + 1));
		confirm(dialog);
		assertEquals("距离开奖还差" + leave + "人次,请重新选择", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());

		// A new dialog starts again at one step, so the order carries num 10 and passes leave
		// through.
		a.findViewById(R.id.btn_buy).performClick();	// a new dialog orders what its field shows
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		Intent order = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(10, order.getIntExtra("num", 0));
		assertEquals(leave, order.getIntExtra("leave", 0));
	}

	@Test
	public void buyDialogStepFollowsGoodsIsoneAndLoggedOutOpensLogin() throws Exception {
		// Each case is checked without logging in, so confirming must open the login screen.
		int[][] cases = { { 7, 100, 100 }, { 3, 1, 1 } };	// goods, goods_isone, step
		for (int[] c : cases) {
			GoodsDetailActivity a = detail(c[0], c[1]);
			a.findViewById(R.id.btn_buy).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			dialog.findViewById(R.id.btn_add_renci).performClick();
			// One add from the starting step doubles it, so 100 becomes 200 and 1 becomes 2.
			assertEquals(String.valueOf(2 * c[2]), ((EditText) dialog.findViewById(R.id.et_num_renci)).getText().toString());
			confirm(dialog);
			assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void zoneDetailsNewBuyDialogOrdersWhatItsFieldShows() throws Exception {
		login(user());
		ZhuanquActivity.CateId = 1;	// the zone detail's 十元 dialog
		// Starts the zone detail with the same extras a goods detail of goods 6 received.
		Activity z = start(ZhuanquGoodsDetailActivity.class, new Intent().putExtras(detail(6, 10).getIntent()));
		// The first dialog is cancelled, and the button then opens a new one whose field is what
		// gets ordered.
		buyDialogOfTen(z).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		z.findViewById(R.id.btn_buy).performClick();
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(10, started(z, OrderActivity.class).getIntExtra("num", 0));
	}

	// ---- job 3: adding to the cart ----

	@Test
	public void addToCartOncePerGoods() throws Exception {
		GoodsDetailActivity a = detail(4, 0);
		a.findViewById(R.id.btn_addlist).performClick();
		// Logged out, adding to the cart opens the login screen instead.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		login(user());
		a.findViewById(R.id.btn_addlist).performClick();
		// A second add of the same goods leaves one row.
		a.findViewById(R.id.btn_addlist).performClick();
		java.util.List<Goods> cart = new GoodsDao(a, new ArrayList<Goods>()).selectObject();
		assertEquals(1, cart.size());
		assertEquals(4, cart.get(0).getGoods_id());
		assertEquals(300, cart.get(0).getGoods_money());
		// Adding also stores the goods id in the "buy" preferences.
		assertEquals(4, a.getSharedPreferences("buy", 0).getInt("good_id", 0));
		new GoodsDao(a, new ArrayList<Goods>()).deleteObject(4);
		a.findViewById(R.id.btn_addlist).performClick();
		// After the row is deleted, adding once more stores it again as a single row.
		assertEquals(1, new GoodsDao(a, new ArrayList<Goods>()).selectObject().size());
	}

	// ---- job 4: sharing (the share stand-in shares nothing) ----

	@Test
	public void shareReportsNothingSharedAndTheScreenStays() throws Exception {
		GoodsDetailActivity a = detail(4, 0);
		a.findViewById(R.id.iv_share).performClick();
		// The share popup is found through the application shadow, since the detail screen shows
		// it.
		android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.app_share_wx).performClick();
		assertEquals("WEIXIN 分享失败啦", ShadowToast.getTextOfLatestToast());
		pop.getContentView().findViewById(R.id.item_popupwindows_cancel).performClick();
		// Cancelling closes the popup while the detail screen stays open.
		assertTrue(!pop.isShowing() && !a.isFinishing());
	}

	// ---- job 5: latest draws ----

	@Test
	public void latestDrawsShowWinnersAndCountDownToTheNumber() throws Exception {
		int[] user = user();
		sellOut(user[0], 10, 0);	// drawn at once
		int pendingQishu = sellOut(user[0], 12, 2);	// a 十元 goods, drawn in 2 s
		sellOut(user()[0], 5, 60);	// another pending draw, the newest
		JiexiaoMoreActivity a = start(JiexiaoMoreActivity.class, null);
		AdapterView<?> grid = ((com.handmark.pulltorefresh.library.PullToRefreshGridView) a.findViewById(R.id.gv_jiexiao_goods)).getRefreshableView();
		// Grid positions of each goods' newest row; the pending row must be the period sold out
		// with a 2 s draw.
		int drawn = row(grid, 10), pending = row(grid, 12);
		assertEquals(pendingQishu, ((Map<?, ?>) grid.getItemAtPosition(pending)).get("goods_qishu"));
		View drawnRow = grid.getChildAt(drawn), pendingRow = grid.getChildAt(pending);
		// The winner of the drawn row's period, read from the server to compare with the row.
		JSONObject win = get("/goods/findGoodsVo?goodsId=10&goodsqishu=" + ((Map<?, ?>) grid.getItemAtPosition(drawn)).get("goods_qishu")).getJSONObject("list");
		assertEquals(View.VISIBLE, drawnRow.findViewById(R.id.ll_after).getVisibility());
		assertEquals(win.getString("win_num"), text(drawnRow, R.id.tv_lucky_number));
		assertEquals(win.getString("user_nickname"), text(drawnRow, R.id.tv_win_user));
		assertEquals(View.VISIBLE, pendingRow.findViewById(R.id.ll_before).getVisibility());
		assertEquals(View.GONE, pendingRow.findViewById(R.id.win_num).getVisibility());

		Thread.sleep(2100);	// the server's draw opens
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));	// the countdown reaches zero
		settle();
		// The number is read from the server after its draw has opened.
		String number = get("/winn/queryGoodsWin?goods_id=12&goods_qishu=" + pendingQishu).getString("win_num");
		assertEquals(View.VISIBLE, pendingRow.findViewById(R.id.win_num).getVisibility());
		assertEquals(number, text(pendingRow, R.id.win_num));
		View recycled = grid.getAdapter().getView(row(grid, 5), pendingRow, grid);	// scrolled onto the other pending draw
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.timer_View).getVisibility());
		assertEquals(View.GONE, recycled.findViewById(R.id.win_num).getVisibility());

		grid.performItemClick(drawnRow, drawn, drawn);
		// A drawn row opens the drawn-goods detail, while a pending row opens the draw detail.
		assertEquals(Tb_yijiexiaoGoodsDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		grid.performItemClick(pendingRow, pending, pending);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(JiexiaoMoreDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(10, next.getIntExtra("goods_isone", 0));	// the pending row's own buy step
		// The draw detail is opened and used as the start of the past-periods path.
		Activity drawDetail = start(next);

		GoodsDetailActivity.instance = null;	// a fresh start: no goods detail opened yet
		drawDetail.findViewById(R.id.lay_old_jiexiao).performClick();
		Activity old = start(started(drawDetail, OldJiexiaoActivity.class));
		AdapterView<?> periods = ((com.handmark.pulltorefresh.library.PullToRefreshListView) old.findViewById(R.id.lv_old_jiexiao)).getRefreshableView();
		// Position 1 is the first data row; the row ahead of it is not data, as the record count
		// plus one below also shows.
		periods.performItemClick(periods.getChildAt(1), 1, 1);
		Activity past = start(started(old, OldJiexiaoGoodsDetailActivity.class));
		past.findViewById(R.id.btn_go).performClick();
		settle();
		// The chain ends at a goods detail whose buy dialog steps by ten.
		buyDialogOfTen(start(GoodsDetailActivity.class, started(past, GoodsDetailActivity.class)));
	}

	// ---- job 6: a drawn period's detail, its calculation, the newest period ----

	@Test
	public void drawnDetailShowsTheWinnerTheCalculationAndOpensTheNewestPeriod() throws Exception {
		int[] user = user();
		// Goods 10 costs 5, so a fresh period is sold out by 5 shares from this user and drawn at
		// once.
		int qishu = sellOut(user[0], 10, 0);
		JSONObject win = get("/goods/findGoodsVo?goodsId=10&goodsqishu=" + qishu).getJSONObject("list");
		Activity d = start(drawnRowClicked(10));
		assertEquals(win.getString("user_nickname"), text(d, R.id.tv_nickname));
		assertEquals(String.valueOf(user[0]), text(d, R.id.tv_userid));
		assertEquals("5", text(d, R.id.tv_jointime));
		assertEquals(win.getString("win_num"), text(d, R.id.tv_winnum));

		d.findViewById(R.id.btn_jisuan).performClick();
		// The calculation screen shows the winning number and the value num_b it is worked from.
		Activity calc = start(shadowOf(d).getNextStartedActivity());
		assertEquals(win.getString("win_num"), text(calc, R.id.tv_num));
		assertEquals(win.getString("num_b"), text(calc, R.id.tv_numb));
		calc.findViewById(R.id.tv_more).performClick();
		settle();
		AdapterView<?> last = (AdapterView<?>) calc.findViewById(R.id.lv_lastRecord);
		JSONArray fifty = new JSONArray(http("/winn/queryBuyDesc?time=" + win.getString("buyall_time").replace(" ", "%25")));
		// The calculation's records are compared with the server's records from before the
		// period's buy-all time.
		assertEquals(fifty.length(), last.getCount());
		calc.findViewById(R.id.tv_kaijiang).performClick();
		Activity lottery = start(shadowOf(calc).getNextStartedActivity());
		assertTrue(((AdapterView<?>) lottery.findViewById(R.id.lv_kaijiang)).getCount() > 0);

		d.findViewById(R.id.btn_go).performClick();
		settle();
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
		// Joining the newest period starts the next period, which is fresh: 5 shares left and a
		// step of 1. The drawn detail finishes.
		assertEquals(qishu + 1, next.getIntExtra("goods_qishu", 0));
		assertEquals(5, next.getIntExtra("leave", 0));
		assertEquals(1, next.getIntExtra("goods_isone", 0));
		assertTrue(d.isFinishing());
	}

	// ---- job 7: past periods, all records, pictures, one goods' showcases, my numbers ----

	@Test
	public void pastPeriodsRecordsPicturesShowcasesAndMyNumbers() throws Exception {
		int[] user = user();
		int qishu = sellOut(user[0], 10, 0);
		JSONObject win = get("/goods/findGoodsVo?goodsId=10&goodsqishu=" + qishu).getJSONObject("list");
		// The showcase's content is the user id, so it can be told apart from others in the list.
		http("/winbill/uploadBill?win_id=" + win.getInt("win_id") + "&userId=" + user[0] + "&winbill_title=t&winbill_content=" + user[0], "");
		GoodsDetailActivity a = detail(10, 1);

		a.findViewById(R.id.lay_old_jiexiao).performClick();
		Activity old = start(shadowOf(a).getNextStartedActivity());
		AdapterView<?> periods = ((com.handmark.pulltorefresh.library.PullToRefreshListView) old.findViewById(R.id.lv_old_jiexiao)).getRefreshableView();
		// Position 1 holds the period just sold out, the newest past period.
		assertEquals(qishu, ((Map<?, ?>) periods.getItemAtPosition(1)).get("goods_qishu"));
		periods.performItemClick(periods.getChildAt(1), 1, 1);
		Activity past = start(shadowOf(old).getNextStartedActivity());
		assertEquals("(第" + qishu + "期)" + win.getString("goods_name"), text(past, R.id.tv_goodsname));
		assertEquals(win.getString("win_num"), text(past, R.id.tv_winnum));
		past.findViewById(R.id.btn_go).performClick();
		settle();
		assertEquals(qishu + 1, shadowOf(past).getNextStartedActivity().getIntExtra("goods_qishu", 0));
		// Going to the newest period from a past one finishes the past-period screen, the period
		// list and the goods detail.
		assertTrue(past.isFinishing() && old.isFinishing() && a.isFinishing());

		Activity records = start(AllJoinRecordActivity.class, new Intent().putExtra("goods_id", 10).putExtra("goods_qishu", qishu));
		AdapterView<?> rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) records.findViewById(R.id.lv_all_join_record)).getRefreshableView();
		// The list shows one more row than the server's records.
		assertEquals(get("/winn/findHistoryBuyList?goodsId=10&goodsqishu=" + qishu + "&pageIndex=1&pageSize=20").getJSONArray("list").length() + 1, rows.getCount());

		a.findViewById(R.id.lay_pic_content_detail).performClick();
		Activity pictures = start(shadowOf(a).getNextStartedActivity());
		assertEquals(1, ((android.view.ViewGroup) pictures.findViewById(R.id.ll_pictures)).getChildCount());

		a.findViewById(R.id.lay_share_shaidan).performClick();
		Activity showcases = start(shadowOf(a).getNextStartedActivity());
		AdapterView<?> bills = ((com.handmark.pulltorefresh.library.PullToRefreshListView) showcases.findViewById(R.id.lv_share_shaidan)).getRefreshableView();
		assertEquals(String.valueOf(user[0]), ((Map<?, ?>) bills.getItemAtPosition(1)).get("winbill_content"));

		// The user's first joined entry gives the numbers this user holds in that period.
		JSONObject mine = new JSONArray(http("/order/joinMore?userId=" + user[0] + "&pageIndex=1&pageSize=10")).getJSONObject(0);
		Bundle b = new Bundle();
		b.putString("canyunum", mine.getString("join_num"));
		b.putString("goods_name", "话费充值卡5元");
		b.putInt("goods_qishu", qishu);
		b.putInt("canyurenci", 5);
		Activity numbers = start(MyNumDetailsActivity.class, new Intent().putExtras(b));
		assertEquals("(第" + qishu + "期)话费充值卡5元", text(numbers, R.id.tv_qishu));
		// The grid shows one cell for each comma-separated number.
		assertEquals(mine.getString("join_num").split(",").length,
				((com.handmark.pulltorefresh.library.PullToRefreshGridView) numbers.findViewById(R.id.gv_num)).getRefreshableView().getCount());
	}

	// ---- the home's recent-draw detail (JinqiKaijiangDetailActivity) ----

	@Test
	public void recentDrawDetailCountsDownOrShowsTheNumberAndJoinsTheNewestPeriod() throws Exception {
		int[] user = user();
		// One period is drawn now, and another draws in 60 s.
		int drawn = sellOut(user[0], 10, 0), pending = sellOut(user[0], 5, 60);
		Activity d = start(JinqiKaijiangDetailActivity.class, recentDraw(10, drawn));
		assertEquals(View.VISIBLE, d.findViewById(R.id.ll_win_num).getVisibility());
		assertEquals(get("/winn/queryGoodsWin?goods_id=10&goods_qishu=" + drawn).getString("win_num"), text(d, R.id.tv_win_num));
		d.findViewById(R.id.btn_join).performClick();
		settle();
		assertEquals(drawn + 1, shadowOf(d).getNextStartedActivity().getIntExtra("goods_qishu", 0));
		assertTrue(d.isFinishing());

		Activity p = start(JinqiKaijiangDetailActivity.class, recentDraw(5, pending));
		assertEquals(View.GONE, p.findViewById(R.id.ll_win_num).getVisibility());
		// With a draw about 60 s away, the first field of the countdown is 00 or 01.
		assertTrue(text(p, R.id.timerView).matches("0[01]:[0-5]\\d:\\d\\d"));
	}

	// ---- helpers ----

	/** Presses the dialog's 立即参与 (its listener runs through the main looper). */
	private static void confirm(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the screen an intent names, with its requests answered. */
	private Activity start(Intent intent) throws Exception {
		// Loads the class named by the intent's component and opens it with that same intent.
		return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** What the home's recent-draw grid sends for a period, from the server's /winn/querydaojishi row. */
	private static Intent recentDraw(int goodsId, int qishu) throws Exception {
		// Scans the first 50 recent-draw rows for the period, and fails the test when none
		// matches.
		JSONArray list = get("/winn/querydaojishi?PageIndex=1&PageSize=50").getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			JSONObject row = list.getJSONObject(i), g = row.getJSONObject("goods");
			if (row.getInt("goods_qishu") == qishu && g.getInt("goods_id") == goodsId) {
				Bundle b = new Bundle();
				b.putInt("goods_qishu", qishu);
				b.putInt("goods_id", goodsId);
				b.putInt("goods_isone", g.getInt("goods_isone"));
				b.putInt("join_times", row.getInt("join_times"));
				for (String key : new String[] { "goods_name", "goods_money", "goods_img", "goods_smimg", "goods_introduce" }) {
					b.putString(key, g.getString(key));
				}
				// simg is the first entry of the comma-separated small-image list.
				b.putString("simg", g.getString("goods_smimg").split(",")[0]);
				b.putString("kjtime", row.getString("kjtime"));
				b.putString("win_num", row.getString("win_num"));	// a JSON null reads as "null", as in the app
				return new Intent().putExtras(b);
			}
		}
		throw new AssertionError("no draw of goods " + goodsId);
	}

	/** Latest draws: what the newest drawn row of a goods opens. */
	private Intent drawnRowClicked(int goodsId) {
		// Opens the latest-draws screen, clicks the goods' first row and returns the intent that
		// the click started.
		JiexiaoMoreActivity a = start(JiexiaoMoreActivity.class, null);
		AdapterView<?> grid = ((com.handmark.pulltorefresh.library.PullToRefreshGridView) a.findViewById(R.id.gv_jiexiao_goods)).getRefreshableView();
		int at = row(grid, goodsId);
		grid.performItemClick(grid.getChildAt(at), at, at);
		return shadowOf(a).getNextStartedActivity();
	}

	/** The grid position of the newest row of a goods. */
	private static int row(AdapterView<?> grid, int goodsId) {
		// Takes the first matching position. The id is compared by equals against a boxed int, so
		// only an Integer value matches.
		for (int i = 0; i < grid.getCount(); i++) {
			if (((Map<?, ?>) grid.getItemAtPosition(i)).get("goods_id").equals(goodsId)) {
				return i;
			}
		}
		throw new AssertionError("no row of goods " + goodsId);
	}

	/** Opens a goods' detail with the extras the home grids send, from the server's goods row. */
	private GoodsDetailActivity detail(int goodsId, int isone) throws Exception {
		// The last row that matches the goods wins; when none matches, row stays null and
		// getJSONObject throws.
		JSONArray list = get("/winn/findGoodsPageByRQ?pageIndex=1&pageSize=50").getJSONArray("list");
		JSONObject row = null;
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getInt("goods_id") == goodsId) {
				row = list.getJSONObject(i);
			}
		}
		JSONObject g = row.getJSONObject("goods");
		int money = g.getInt("goods_money"), joined = row.getInt("join_times");
		Bundle b = new Bundle();
		b.putInt("goods_qishu", row.getInt("goods_qishu"));
		b.putInt("goods_id", goodsId);
		b.putInt("goods_isone", isone);
		b.putString("goods_name", g.getString("goods_name"));
		b.putString("goods_money", g.getString("goods_money"));
		b.putString("goods_img", g.getString("goods_img"));
		b.putString("goods_smimg", g.getString("goods_smimg"));
		b.putString("simg", g.getString("goods_smimg").split(",")[0]);
		b.putString("goods_introduce", g.getString("goods_introduce"));
		b.putInt("join_times", joined);
		// leave and percent are derived as the grids derive them: a price of 200 with 2 joined
		// gives leave 198 and percent 1.
		b.putInt("leave", money - joined);
		b.putInt("percent", joined * 100 / money);
		return start(GoodsDetailActivity.class, new Intent().putExtras(b));
	}

	/** A new user (id, phone) holding the 30 yuan of the new-user red packets. */
	private static int[] user() throws Exception {
		// Four digits after the fixed prefix. The returned second value drops "139", so
		// 13908000001 gives 8000001.
		String phone = String.format("1390800%04d", ++phones);
		int id = get("/user/appRegist?mobile=" + phone + "&pwd=e10adc3949ba59abbe56e057f20f883e").getInt("user_id");
		// Claiming every packet gives the user the 30 used for buying.
		claimAll(id);
		return new int[] { id, Integer.parseInt(phone.substring(3)) };
	}

	/** What the login screen stores for a user. */
	private static void login(int[] user) {
		RuntimeEnvironment.getApplication().getSharedPreferences("sessionid", 0).edit().putString("sessionid", "s" + user[0]).commit();
		RuntimeEnvironment.getApplication().getSharedPreferences("test", 0).edit().putInt("user_id", user[0]).commit();
	}

	/** Buys what is left of a goods' open period, its draw shown after kjtime seconds; returns that period. */
	private static int sellOut(int uid, int goodsId, int kjtime) throws Exception {
		// The open period and the shares already bought in it.
		JSONObject open = get("/goods/findNewQishu?goodsId=" + goodsId);
		int money = get("/goods/findGoodsVo?goodsId=" + goodsId + "&goodsqishu=" + open.getInt("qishu")).getJSONObject("list").getInt("goods_money");
		// The property is set only around this buy and cleared in finally, even when buy throws,
		// so later purchases are not affected.
		System.setProperty("nordato.kjtime", String.valueOf(kjtime));
		try {
			// Buys exactly what is left; a price of 5 with 0 bought buys 5.
			return buy(uid, goodsId, money - open.getInt("times"));
		} finally {
			System.clearProperty("nordato.kjtime");
		}
	}
}
