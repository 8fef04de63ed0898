/*
 * Drives the purchase-record, win-record, showcase, other-user and message screens under
 * Robolectric and checks what their lists show and which screens their buttons and rows start.
 * Each job makes its own user and stores the id in the test preferences. winner() then gives that
 * user one drawn period of goods 10 and ten shares of goods 21 still in progress. Showcases are
 * posted either straight to the upload request or through FabiaoShaidanActivity itself. Goods
 * periods can carry over from other jobs, so a job reads what it made from row 0, from counts its
 * own user alone produces, or through lastWin.
 */
package com.nordato.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordato.cn.fragment.Tb_QuanbuFragment;
import com.nordato.cn.shaidanutil.PublicWay;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 10: purchase and win records, showcases, other users' pages and messages, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class RecordsShowcaseTest extends JobTest {

	/**
	 * Added to the microsecond stamp so that two users made within the same microsecond still get
	 * different numbers.
	 */
	private static int phones;
	/**
	 * Base64 image data used for every uploaded or picked picture.
	 */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

	// ---- helpers ----

	/** A fresh user with 30 yuan from their red packets, logged in (prefs test/user_id). */
	private static int newUser() throws Exception {
		// The eight digits are the stamp plus the counter modulo 100000000, zero-padded by %08d,
		// so a value of 4321 gives 13600004321 and every number has eleven digits.
		String phone = "136" + String.format("%08d", (System.nanoTime() / 1000 + phones++) % 100000000);
		// Registers with password abc and an empty user_commond, and keeps the user_id the server
		// answers with.
		int uid = get("/user/appRegist?mobile=" + phone + "&pwd=abc&user_commond=").getInt("user_id");
		claimAll(uid);
		// commit() writes at once, so the next screen started already reads this id.
		RuntimeEnvironment.getApplication().getSharedPreferences("test", 0).edit().putInt("user_id", uid).commit();
		return uid;
	}

	/** A user who won a whole period of goods 10 (drawn at once) and holds ten shares of goods 21 (十元) in progress. */
	private static int winner() throws Exception {
		int uid = newUser();
		// Set only around the buys of goods 10; the finally clears it even if a buy throws, so the
		// goods 21 buy below and later jobs run without it.
		System.setProperty("nordato.kjtime", "0");
		try {
			// times is the number of shares already sold in the current period of five. Buying the
			// rest first (3 when times is 2) closes that period, so the next five shares fill a
			// new period for this user alone.
			int times = get("/goods/findNewQishu?goodsId=10").getInt("times");
			if (times > 0) {	// another test's period: finish it first
				buy(uid, 10, 5 - times);
			}
			buy(uid, 10, 5);
		} finally {
			System.clearProperty("nordato.kjtime");
		}
		buy(uid, 21, 10);
		return uid;
	}

	private static JSONObject lastWin(int uid) throws Exception {
		// Takes element 0 of a page of up to 100 wins as the latest, so it relies on the order in
		// which the server lists them.
		return get("/winn/findWinnMine?userId=" + uid + "&pageIndex=1&pageSize=100").getJSONArray("list").getJSONObject(0);
	}

	/** A showcase for the user's last win, sent as FabiaoShaidanActivity sends it. */
	private static void showcase(int uid, String title, int pictures) throws Exception {
		// The title goes into the query unencoded, and the body is the image data repeated with
		// commas between copies; it is an empty string when pictures is 0.
		http("/winbill/uploadBill?winId=" + lastWin(uid).getInt("win_id") + "&title=" + title + "&content=good", String.join(",", Collections.nCopies(pictures, PNG)));
	}

	private <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	private static ListView rows(Activity a, int id) {
		// Passes the window's whole view tree, so the list may sit inside any fragment on screen.
		return rows(a.getWindow().getDecorView(), id);
	}

	private static View page(FragmentActivity a, int index) {
		// Indexes the fragments in the order the manager reports them; getView() is null for a
		// fragment whose view has not been created.
		Fragment f = a.getSupportFragmentManager().getFragments().get(index);
		return f.getView();
	}

	// ---- jobs ----

	@Test
	public void purchaseRecordsListBothTabsAndOpenNumbersAndDetail() throws Exception {
		int uid = winner();
		TbRecordActivity a = start(TbRecordActivity.class);
		ListView going = rows(a, R.id.lv_tb_jixingzhong_goods);
		// Only the goods 21 shares are in progress, because goods 10 was drawn inside winner().
		assertEquals(1, count(going));
		View r = row(going, 0);
		assertEquals("机械键盘", text(r, R.id.tv_name));
		assertEquals("本期参与 : 10人次", text(r, R.id.tv_join_times));
		r.findViewById(R.id.tv_look).performClick();
		Intent numbers = started(a, MyNumDetailsActivity.class);
		assertEquals(10, numbers.getIntExtra("canyurenci", 0));
		// Position 1 is the first data row, since the list's header takes position 0.
		going.performItemClick(r, 1, 0);
		Intent detail = started(a, GoodsDetailActivity.class);
		assertEquals(21, detail.getIntExtra("goods_id", 0));
		buyDialogOfTen(start(GoodsDetailActivity.class, detail));

		a.findViewById(R.id.lay_x3).performClick();
		settle();
		ListView drawn = rows(a, R.id.lv_tb_yijiexiao_goods);
		View d = row(drawn, 0);
		// endsWith is used because the row text starts with the period number in brackets.
		assertTrue(text(d, R.id.tv_num).endsWith("话费充值卡5元"));
		assertEquals(lastWin(uid).getString("win_num"), text(d, R.id.tv_win_num));
		// The tapped tab's label takes the colour 0xFFDA3853.
		assertEquals(0xFFDA3853, ((TextView) a.findViewById(R.id.tv_x3)).getCurrentTextColor());

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();	// the 全部 list, on no screen yet
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Tb_QuanbuFragment()).commitNow();
		settle();
		ListView all = rows(host, R.id.lv_tb_quanbu_goods);
		View recycled = all.getAdapter().getView(1 + all.getHeaderViewsCount(), row(all, 0), all);	// the drawn row in the going row's view
		// The view reused from the going row must now show the drawn record's win number, matching
		// the drawn tab.
		assertEquals(text(d, R.id.tv_win_num), text(recycled, R.id.tv_win_num));

		int times = get("/goods/findNewQishu?goodsId=8").getInt("times"), target = times < 29 ? 29 : 57;	// of 100: was cut to 28 (56) %
		// Buys up to the target as a fresh user: with 10 already sold it buys 19 to reach 29, and
		// with 40 sold it buys 17 to reach 57.
		buy(newUser(), 8, target - times);
		// That fresh user is now logged in, so their goods 8 purchase is their only row in
		// progress.
		View eight = row(rows(start(TbRecordActivity.class), R.id.lv_tb_jixingzhong_goods), 0);
		// The bar must show the exact share count, which out of 100 shares is also the percentage.
		assertEquals(target, ((ProgressBar) eight.findViewById(R.id.my_progress)).getProgress());
	}

	@Test
	public void noRecordsShowEmptyViewsWhoseButtonsGoShopping() throws Exception {
		newUser();
		// jump is static, so it is reset here to check only what these buttons set.
		MainActivity.jump = 0;
		TbRecordActivity a = start(TbRecordActivity.class);
		for (int i = 0; i < 2; i++) {
			View p = page(a, i);
			assertEquals(View.VISIBLE, p.findViewById(R.id.lay_db_empty).getVisibility());
			p.findViewById(R.id.btn_goBuy).performClick();
			started(a, MainActivity.class);
		}
		assertEquals(1, MainActivity.jump);

		ZjRecordActivity z = start(ZjRecordActivity.class);
		assertEquals(View.VISIBLE, z.findViewById(R.id.lay_zj_empty).getVisibility());
		// While empty, the win-records screen hides its list layout lay_much, and its button also
		// opens MainActivity.
		assertEquals(View.GONE, z.findViewById(R.id.lay_much).getVisibility());
		z.findViewById(R.id.btn_zjRecord).performClick();
		started(z, MainActivity.class);

		MyShaidanActivity m = start(MyShaidanActivity.class);
		assertEquals(View.VISIBLE, m.findViewById(R.id.lay_db_empty).getVisibility());
	}

	@Test
	public void winRecordsListTheWinAndItsShowcaseButtonOpensThePostScreen() throws Exception {
		int uid = winner();
		ZjRecordActivity a = start(ZjRecordActivity.class);
		ListView wins = rows(a, R.id.lv_zjrecord);
		View r = row(wins, 0);
		JSONObject win = lastWin(uid);
		// The row title puts the server's period number before the goods name, and the join count
		// is the whole period of five.
		assertEquals("(第" + win.getInt("goods_qishu") + "期)话费充值卡5元", text(r, R.id.tv_num));
		assertEquals(win.getString("win_num"), text(r, R.id.tv_win_num));
		assertEquals("5人次", text(r, R.id.tv_win_join));
		r.findViewById(R.id.btn_shaidan).performClick();
		assertEquals(win.getInt("win_id"), started(a, FabiaoShaidanActivity.class).getIntExtra("win_id", 0));
	}

	@Test
	public void postShowcaseWithPictureThenItIsListed() throws Exception {
		int uid = winner();
		Intent post = new Intent(RuntimeEnvironment.getApplication(), FabiaoShaidanActivity.class).putExtra("win_id", lastWin(uid).getInt("win_id"));
		FabiaoShaidanActivity a = start(FabiaoShaidanActivity.class, post);
		// An empty form only shows a toast; no queued task on ex means no request was started.
		a.findViewById(R.id.btn_fabiao).performClick();
		assertEquals("请输入晒单内容", ShadowToast.getTextOfLatestToast());
		assertFalse(ex.hasQueuedTasks());

		for (int i = 0; i < PublicWay.num; i++) {	// pictures from the device, up to the limit
			a.findViewById(R.id.btn_add_picture).performClick();
			// Each tap on the add button starts a content picker, which the loop answers with a
			// registered picture.
			Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
			Uri picture = Uri.parse("content://media/external/images/media/" + i);
			shadowOf(a.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(Base64.getDecoder().decode(PNG)));
			shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		}
		// One tap past the limit only shows a toast, and the picture row keeps PublicWay.num
		// children.
		a.findViewById(R.id.btn_add_picture).performClick();
		assertEquals("最多选择" + PublicWay.num + "张图片", ShadowToast.getTextOfLatestToast());
		assertEquals(PublicWay.num, ((LinearLayout) a.findViewById(R.id.ll_pictures)).getChildCount());
		((EditText) a.findViewById(R.id.et_title)).setText("运气真好");
		((EditText) a.findViewById(R.id.et_content)).setText("第一次就中了");
		a.getSharedPreferences("test", 0).edit().putInt("user_id", uid + 1).commit();	// not the winner
		a.findViewById(R.id.btn_fabiao).performClick();
		settle();
		assertEquals("没有这条中奖记录", ShadowToast.getTextOfLatestToast());
		a.getSharedPreferences("test", 0).edit().putInt("user_id", uid).commit();
		a.findViewById(R.id.btn_fabiao).performClick();
		settle();
		assertEquals("晒单成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());

		// Posting again for the same win is refused with a toast.
		FabiaoShaidanActivity again = start(FabiaoShaidanActivity.class, post);
		((EditText) again.findViewById(R.id.et_content)).setText("再晒一次");
		again.findViewById(R.id.btn_fabiao).performClick();
		settle();
		assertEquals("已经晒过单了", ShadowToast.getTextOfLatestToast());

		// The public list and the user's own list both show the new showcase first, with its title
		// in tv_feel and its content in tv_description.
		for (Class<? extends Activity> list : java.util.Arrays.asList(ShaidanActivity.class, MyShaidanActivity.class)) {
			View r = row(rows(start(list), R.id.lv_share_shaidan), 0);
			assertEquals("运气真好", text(r, R.id.tv_feel));
			assertEquals("第一次就中了", text(r, R.id.tv_description));
		}
	}

	@Test
	public void showcaseListsOpenTheShowcasePictures() throws Exception {
		// This winner() runs first, so the titled showcase comes from an earlier user than the one
		// below.
		showcase(winner(), "titled", 0);	// posted with no picture
		int uid = winner();
		// Empty title and two pictures; the test expects this newer showcase at row 0 and the
		// titled one at row 1.
		showcase(uid, "", 2);
		ShaidanActivity a = start(ShaidanActivity.class);
		ListView list = rows(a, R.id.lv_share_shaidan);
		View r = row(list, 0);
		assertEquals("话费充值卡5元", text(r, R.id.tv_goodsname));
		assertEquals(View.GONE, r.findViewById(R.id.tv_feel).getVisibility());	// no title: "(null)"
		// Reuses row 0's view, whose title was hidden, for the titled showcase, and checks that
		// the title shows again.
		View recycled = list.getAdapter().getView(1 + list.getHeaderViewsCount(), row(list, 0), list);
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.tv_feel).getVisibility());
		assertEquals("titled", text(recycled, R.id.tv_feel));
		View bare = row(list, 1);
		assertEquals(null, bare.findViewById(R.id.goods_one).getTag());	// no "http://null" loaded
		bare.findViewById(R.id.goods_one).performClick();
		// The picture-less showcase opens nothing, while the one with two pictures opens a detail
		// screen listing both.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		r.findViewById(R.id.goods_one).performClick();
		Intent pictures = started(a, ShaidanDetailActivity.class);
		ShaidanDetailActivity d = start(ShaidanDetailActivity.class, pictures);
		assertEquals(2, ((ListView) d.findViewById(R.id.lv_shaidan_pictures)).getAdapter().getCount());

		MyShaidanActivity m = start(MyShaidanActivity.class);
		assertEquals(1, count(rows(m, R.id.lv_share_shaidan)));
	}

	@Test
	public void anotherUsersPageShowsTheirPurchasesWinsAndShowcases() throws Exception {
		int uid = winner();
		showcase(uid, "title", 1);
		newUser();	// the viewer is someone else
		String nickname = lastWin(uid).getString("user_nickname");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Everybody_centerActivity.class)
				.putExtra("everybody_userid", uid).putExtra("everybody_usernickname", nickname).putExtra("everybody_userphoto", "null");
		Everybody_centerActivity a = start(Everybody_centerActivity.class, i);
		assertEquals("ID: " + uid, ((TextView) a.findViewById(R.id.tv_userid)).getText().toString());
		// With the photo extra set to the text null, the default head image shows.
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_headmoren).getVisibility());

		ListView bought = rows(page(a, 0), R.id.lv_everybody_tbrecord);
		// Row 0 is the goods 21 purchase in progress, and row 1 is the drawn goods 10 period
		// showing its winner's nickname.
		View going = row(bought, 0), drawn = row(bought, 1);
		assertEquals("机械键盘", text(going, R.id.tv_name));
		assertEquals(View.GONE, going.findViewById(R.id.ll_jiexiao).getVisibility());
		assertEquals(View.VISIBLE, drawn.findViewById(R.id.ll_jiexiao).getVisibility());
		assertEquals(nickname, text(drawn, R.id.tv_win_username));

		View win = row(rows(page(a, 1), R.id.lv_zjrecord), 0);
		assertEquals(lastWin(uid).getString("win_num"), text(win, R.id.tv_win_num));

		a.findViewById(R.id.text3).performClick();
		settle();
		View shown = row(rows(page(a, 2), R.id.lv_share_shaidan), 0);
		assertEquals("title", text(shown, R.id.tv_feel));

		Fragment wins = a.getSupportFragmentManager().getFragments().get(1);	// its view rebuilt, the fragment kept
		a.getSupportFragmentManager().beginTransaction().detach(wins).commitNow();
		a.getSupportFragmentManager().beginTransaction().attach(wins).commitNow();
		settle();
		// After detach and attach rebuild the view, the list still holds exactly the one win.
		assertEquals(1, count(rows(wins.getView(), R.id.lv_zjrecord)));

		unreachable(() -> start(Everybody_centerActivity.class, i));
	}

	@Test
	public void messagesTabListsActivitiesAndOneOpensItsPictures() throws Exception {
		MainActivity host = start(MainActivity.class);
		// Opens the third tab, whose fragment is then found by the current tab's tag.
		MainActivity.mTabHost.setCurrentTab(2);
		settle();
		View tab = host.getSupportFragmentManager().findFragmentByTag(MainActivity.mTabHost.getCurrentTabTag()).getView();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.lay_much).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.lay_empty).getVisibility());
		ListView list = rows(tab, R.id.lv_xiaoxi);
		// Two messages; tapping the first opens a detail screen listing its two pictures.
		assertEquals(2, count(list));
		View r = row(list, 0);
		assertEquals("新用户红包", text(r, R.id.tv_firtitle));
		list.performItemClick(r, 1, 0);
		XiaoxiDetailActivity d = start(XiaoxiDetailActivity.class, started(host, XiaoxiDetailActivity.class));
		assertEquals(2, ((ListView) d.findViewById(R.id.lv_pictures)).getAdapter().getCount());
	}
}
