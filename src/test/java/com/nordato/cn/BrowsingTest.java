/*
 * Exercises browsing against the local server: the home banner and lists, the recommended page,
 * zones, all-goods categories, the category menu and the cart button. Each check fetches the same
 * query with get() and compares the goods names or the detail-page intent extras with what the
 * screen shows, so the on-screen order must match the server's. sellOut() fills a period through
 * the server API to create draws. pull() sends a downward drag to load the next page, and page()
 * finds ViewPager fragments by the tag FragmentPagerAdapter gives them.
 */
package com.nordato.cn;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nordato.cn.dao.GoodsDao;
import com.nordato.cn.domain.Goods;
import com.nordato.cn.fragment.ShouyeZhuanquFragment;

/** 浏览：首页、专区、所有商品、分类、推荐（issue 7 的各项工作），都连本地服务器 */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest extends JobTest {

	/** 服务器对同一查询给出的商品名，按其顺序 */
	private static List<String> serverNames(String path) throws Exception {
		// Each list entry nests a goods object, and its goods_name is collected in server order.
		JSONArray list = get(path).getJSONArray("list");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.length(); i++) {
			names.add(list.getJSONObject(i).getJSONObject("goods").getString("goods_name"));
		}
		return names;
	}

	/** 网格各格显示的名称 */
	private static List<String> shown(AbsListView grid, int nameId) {
		List<String> names = new ArrayList<String>();
		// Builds a cell for every adapter position, so off-screen rows count too, while shownCells
		// reads only attached children.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			names.add(((TextView) cell.findViewById(nameId)).getText().toString());
		}
		return names;
	}

	/** 新用户领完红包，买下该商品当前一期剩下的全部人次：这一期满员，倒计时后开奖 */
	private static void sellOut(int goodsId) throws Exception {
		// A clock-based 137 number for a throwaway buyer, registered directly through the server
		// API.
		String phone = String.format("137%08d", System.nanoTime() % 100000000);
		int uid = get("/user/appRegist?mobile=" + phone + "&pwd=x&user_commond=").getInt("user_id");
		claimAll(uid);
		// Only the first 100 rows are searched, so a goods further down is left unsold.
		JSONArray all = get("/winn/findGoodsPageByRQ?pageIndex=1&pageSize=100").getJSONArray("list");
		for (int i = 0; i < all.length(); i++) {
			JSONObject row = all.getJSONObject(i);
			if (row.getInt("goods_id") == goodsId) {
				// Example: goods_money 100 and join_times 37 mean the remaining 63 are bought.
				int leave = row.getInt("goods_money") - row.getInt("join_times");
				String buy = "[{\"in_joinPerson\":" + leave + ",\"in_goodId\":" + goodsId + ",\"in_goodQishu\":" + row.getInt("goods_qishu")
						+ ",\"in_userId\":" + uid + ",\"in_zhifuType\":2,\"in_buyip\":\"127.0.0.1\",\"in_buycity\":\"北京市\"}]";
				// Code 200 is required, so a failed purchase stops the test.
				assertEquals(200, new JSONObject(http("/goods/buyGoods", buy)).getInt("code"));
			}
		}
	}


	/** 屏幕上各格显示的名称 */
	private static List<String> shownCells(AbsListView grid, int nameId) {
		List<String> names = new ArrayList<String>();
		// Only the child views attached now, which are the rows laid out on screen.
		for (int i = 0; i < grid.getChildCount(); i++) {
			names.add(((TextView) grid.getChildAt(i).findViewById(nameId)).getText().toString());
		}
		return names;
	}

	/** 布局里的网格：下拉控件取其中的 GridView */
	private static AbsListView grid(View root, int id) {
		View v = root.findViewById(id);
		// PullToRefreshBase wraps the list, and its refreshable view is the AbsListView the checks
		// need.
		return v instanceof PullToRefreshBase ? ((PullToRefreshBase<?>) v).getRefreshableView() : (AbsListView) v;
	}

	/** 手指在列表顶端往下拉一段再松开 */
	private void pull(View ptr) {
		// Down at y=10, a move to y=300, then up: a 290 px downward drag with timestamps 0, 10 and
		// 20 ms.
		ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 300, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 300, 0));
		settle();
	}

	/** 点屏幕上显示的那一格 */
	private static void tap(AbsListView list, int position) {
		// Children are indexed from the first visible row, so position 5 with first visible row 3
		// is child 2; a null child fails with a message.
		View cell = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("row " + position + " not shown", cell);
		list.performItemClick(cell, position, list.getItemIdAtPosition(position));
	}

	/** ViewPager 第 position 页的 fragment */
	private static Fragment page(FragmentManager fm, int position) {
		// FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so only
		// pages the pager has created are found.
		return fm.findFragmentByTag("android:switcher:" + R.id.vPager + ":" + position);
	}

	/** 详情页读的参数都来自服务器这一行 */
	private static void assertDetail(JSONObject row, Intent intent) throws Exception {
		JSONObject g = row.getJSONObject("goods");
		assertEquals(g.getInt("goods_id"), intent.getIntExtra("goods_id", -1));
		assertEquals(row.getInt("goods_qishu"), intent.getIntExtra("goods_qishu", -1));
		assertEquals(g.getString("goods_name"), intent.getStringExtra("goods_name"));
		assertEquals(g.getString("goods_money"), intent.getStringExtra("goods_money"));
		assertEquals(g.getString("goods_img"), intent.getStringExtra("goods_img"));
		assertEquals(g.getString("goods_smimg"), intent.getStringExtra("goods_smimg"));
		// simg is the first comma-separated entry of goods_smimg.
		assertEquals(g.getString("goods_smimg").split(",")[0], intent.getStringExtra("simg"));
		assertEquals(g.getString("goods_introduce"), intent.getStringExtra("goods_introduce"));
		assertEquals(row.getInt("join_times"), intent.getIntExtra("join_times", -1));
		// leave is the goods price minus the times already joined.
		assertEquals(g.getInt("goods_money") - row.getInt("join_times"), intent.getIntExtra("leave", -1));
		assertEquals(g.getInt("goods_isone"), intent.getIntExtra("goods_isone", -1));
	}

	private MainActivity home() {
		return start(MainActivity.class, null);
	}

	/** 轮播当前显示的那一页 */
	private View showBanner(ViewPager banner, int i) {
		// Repeats until the pager reports page i and has scrolled exactly i page widths, because
		// settling may need more than one looper run.
		do {
			banner.setCurrentItem(i, false);
			shadowOf(getMainLooper()).idle();
		} while (banner.getCurrentItem() != i || banner.getScrollX() != i * banner.getWidth());
		for (int k = 0; k < banner.getChildCount(); k++) {
			// The page on show is the child whose left edge equals the scroll offset.
			if (banner.getChildAt(k).getLeft() == banner.getScrollX()) {
				return banner.getChildAt(k);
			}
		}
		throw new AssertionError("page " + i + " not shown");
	}

	@Test
	public void bannerShowsAdvertsAndOpensGoodsOrAdvertPage() throws Exception {
		MainActivity a = home();
		JSONArray advs = get("/Advent/findAdvent").getJSONArray("app_adv");
		ViewPager banner = (ViewPager) a.findViewById(R.id.viewPager);
		assertEquals(advs.length(), banner.getAdapter().getCount());
		assertEquals(advs.length(), ((ViewGroup) a.findViewById(R.id.viewGroup)).getChildCount());
		boolean goods = false, page = false;
		for (int i = 0; i < advs.length(); i++) {
			JSONObject adv = advs.getJSONObject(i);
			// Goods adverts open the detail screen and also store the goods id in the buy
			// preferences.
			showBanner(banner, i).performClick();			if (adv.getBoolean("is_goods")) {
				Intent intent = started(a, GoodsDetailActivity.class);
				JSONObject data = adv.getJSONObject("data");
				assertEquals(data.getInt("goods_id"), intent.getIntExtra("goods_id", 0));
				assertEquals(data.getString("goods_name"), intent.getStringExtra("goods_name"));
				assertEquals(data.getInt("goods_isone"), intent.getIntExtra("goods_isone", 0));
				assertEquals(data.getInt("goods_id"), a.getSharedPreferences("buy", 0).getInt("good_id", 0));
				goods = true;
			} else {
				// Other adverts open an activity chosen by position, so index 0 gives Adv1Activity
				// and index 1 gives Adv2Activity.
				Class<?> advPage = Class.forName("com.nordato.cn.Adv" + (i + 1) + "Activity");
				Intent intent = started(a, advPage);				Activity shown = Robolectric.buildActivity(advPage.asSubclass(Activity.class), intent).setup().get();
				WebView wv = (WebView) shown.findViewById(R.id.wv_adv);
				// The page must show the advert's show_detail HTML.
				assertEquals(adv.getString("show_detail"), shadowOf(wv).getLastLoadDataWithBaseURL().data);
				page = true;
			}
		}
		// Fails unless the server's advert list holds at least one advert of each kind.
		assertTrue(goods && page);
	}

	@Test
	public void homeListsDrawsRecommendedAndSortedGoodsInTheServersOrder() throws Exception {
		home();
		// Set only around sellOut and cleared in finally so that no later query sees it; the value
		// 15 pairs with the 16 seconds idled below.
		System.setProperty("nordato.kjtime", "15");
		try {
			sellOut(10);
		} finally {
			System.clearProperty("nordato.kjtime");
		}
		MainActivity a = home();
		// 近期开奖：刚满员的一期在最前，倒计时，到0显示幸运号码
		JSONObject drawn = get("/winn/querydaojishi?PageIndex=1&PageSize=3").getJSONArray("list").getJSONObject(0);
		AbsListView draws = (AbsListView) a.findViewById(R.id.gv_jinqi_kaijiang);
		assertEquals(serverNames("/winn/querydaojishi?PageIndex=1&PageSize=3"), shownCells(draws, R.id.tv_kaijiang_name));
		View cell = draws.getChildAt(0);
		TextView win = (TextView) cell.findViewById(R.id.win_num);
		assertTrue(drawn.isNull("win_num"));
		assertEquals(View.VISIBLE, cell.findViewById(R.id.timerView).getVisibility());
		assertEquals(View.GONE, win.getVisibility());
		String winUrl = "/winn/queryGoodsWin?goods_id=10&goods_qishu=" + drawn.getInt("goods_qishu");
		// Polls the server up to 300 times, 100 ms apart (30 s in all), until it reports a winning
		// number.
		for (int i = 0; i < 300 && get(winUrl).isNull("win_num"); i++) {
			Thread.sleep(100);	// 服务器到时开奖
		}
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(16));	// 屏幕上的倒计时走完
		settle();
		// Once the countdown ends, the cell hides the timer and shows the server's winning number.
		assertEquals(View.GONE, cell.findViewById(R.id.timerView).getVisibility());
		assertEquals(get(winUrl).getString("win_num"), win.getText().toString());
		// 新品推荐
		assertEquals(serverNames("/winn/findRecommendGoods?pageIndex=1&pageSize=2"),
				shown((AbsListView) a.findViewById(R.id.gv_xinpin_tuijian), R.id.tv_kaijiang_name));
		// 人气、最新、进度、总需（升降切换）
		String page = "/winn/findGoodsPageByRQ?pageIndex=1&pageSize=";
		// The first sort tab uses the plain query with pageSize 20 and no condition.
		assertEquals(serverNames(page + 20), shown((AbsListView) a.findViewById(R.id.gv_renqi_goods), R.id.tv_renqi_name));
		a.findViewById(R.id.text2).performClick();
		settle();
		assertEquals(serverNames(page + "20&condition=2"), shown((AbsListView) a.findViewById(R.id.gv_zuixin_goods), R.id.tv_zuixin_name));
		a.findViewById(R.id.text3).performClick();
		settle();
		assertEquals(serverNames(page + "20&condition=3"), shown((AbsListView) a.findViewById(R.id.gv_jindu_goods), R.id.tv_jindu_name));
		// The fourth tab's first click gives condition 5 with iv_list1 shown, and its second click
		// gives 4 with iv_list shown.
		a.findViewById(R.id.text4).performClick();
		settle();
		assertEquals(serverNames(page + "20&condition=5"), shown((AbsListView) a.findViewById(R.id.gv_zongxu_goods), R.id.tv_zongxu_name));
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_list1).getVisibility());
		a.findViewById(R.id.text4).performClick();
		settle();
		assertEquals(serverNames(page + "20&condition=4"), shown((AbsListView) a.findViewById(R.id.gv_zongxu_goods), R.id.tv_zongxu_name));
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_list).getVisibility());
	}

	@Test
	public void aDrawnCellReusedForAPendingDrawCountsDown() throws Exception {
		// With 0, the home screen opened next already shows a winning number in the first cell.
		System.setProperty("nordato.kjtime", "0");
		try {
			sellOut(5);
		} finally {
			System.clearProperty("nordato.kjtime");
		}
		MainActivity a = home();
		assertEquals(View.VISIBLE, ((AbsListView) a.findViewById(R.id.gv_jinqi_kaijiang)).getChildAt(0).findViewById(R.id.win_num).getVisibility());
		// 离开首页时又一期满员：回来时它在第一格，倒计时
		MainActivity.mTabHost.setCurrentTab(1);
		settle();
		sellOut(5);
		MainActivity.mTabHost.setCurrentTab(0);
		settle();
		// The same first cell, now bound to the new pending period, must switch back to the
		// countdown.
		View cell = ((AbsListView) a.findViewById(R.id.gv_jinqi_kaijiang)).getChildAt(0);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.timerView).getVisibility());
		assertEquals(View.GONE, cell.findViewById(R.id.win_num).getVisibility());
	}

	@Test
	public void moreRecommendedPagesOnPullUntilAllShownThenSaysSo() throws Exception {
		MainActivity a = home();
		a.findViewById(R.id.more).performClick();
		// The started intent is replayed into a real TuijianMoreActivity.
		TuijianMoreActivity more = start(TuijianMoreActivity.class, started(a, TuijianMoreActivity.class));
		View ptr = more.findViewById(R.id.gv_more_goods);
		int count = get("/winn/findRecommendGoods?pageIndex=1&pageSize=10").getInt("count");
		// The first page loads on opening, so ceil(count/10) - 1 pulls remain; count 23 gives 3
		// pages and 2 pulls.
		for (int pages = (count + 9) / 10; pages > 1; pages--) {
			pull(ptr);
		}
		JSONArray all = get("/winn/findRecommendGoods?pageIndex=1&pageSize=" + count).getJSONArray("list");
		assertEquals(serverNames("/winn/findRecommendGoods?pageIndex=1&pageSize=" + count), shown(grid(more.getWindow().getDecorView(), R.id.gv_more_goods), R.id.tv_renqi_name));
		// One more pull past the last page only shows the all-loaded toast.
		pull(ptr);
		assertEquals("已加载所有数据了", ShadowToast.getTextOfLatestToast());
		tap(grid(more.getWindow().getDecorView(), R.id.gv_more_goods), 0);
		assertDetail(all.getJSONObject(0), started(more, GoodsDetailActivity.class));
	}

	@Test
	public void zonesOverTheHomeListOnlyTheirGoodsAndBackRemovesThem() throws Exception {
		MainActivity a = home();
		// Parallel arrays: the zone button, the zone value sent as zq, and the expected title.
		int[] buttons = { R.id.iv_baiyuan, R.id.iv_tongcheng };
		int[] zones = { 10, 100 };
		String[] titles = { "十元专区", "百元专区" };
		int[] grids = { R.id.gv_renqi_goods, R.id.gv_zuixin_goods, R.id.gv_jindu_goods, R.id.gv_zongxu_goods };
		int[] names = { R.id.tv_renqi_name, R.id.tv_zuixin_name, R.id.tv_jindu_name, R.id.tv_zongxu_name };
		int[] tabs = { R.id.text1, R.id.text2, R.id.text3, R.id.text4 };
		for (int z = 0; z < zones.length; z++) {
			a.findViewById(buttons[z]).performClick();
			settle();
			// The zone opens as fragment2 over the home screen.
			Fragment zone = a.getSupportFragmentManager().findFragmentByTag("fragment2");
			View v = zone.getView();
			assertEquals(titles[z], ((TextView) v.findViewById(R.id.tv_catename)).getText().toString());
			for (int t = 0; t < 4; t++) {
				v.findViewById(tabs[t]).performClick();
				settle();
				// 总需标签点一下即切到降序（5）
				String query = "/winn/findGoodsPageByRQ?pageIndex=1&pageSize=10&zq=" + zones[z] + "&condition=" + (t < 3 ? t + 1 : 5);
				List<String> expected = serverNames(query);
				// An empty zone would let the name comparison pass with nothing in it, so at least
				// one goods is required.
				assertTrue(expected.size() > 0);
				// The tab's grid lives on ViewPager page t, inside the zone's child fragment
				// manager.
				AbsListView goods = grid(page(zone.getChildFragmentManager(), t).getView(), grids[t]);
				assertEquals(expected, shown(goods, names[t]));
				tap(goods, 0);
				assertDetail(get(query).getJSONArray("list").getJSONObject(0), started(a, GoodsDetailActivity.class));
				if (zones[z] == 10) {	// 十元专区多于一页：上拉翻到最后一页；离开再回来，重建的页又从第一页起
					pull(page(zone.getChildFragmentManager(), t).getView());
					// Comparing with a 100-row query holds only if one pull reached the zone's
					// last page.
					assertEquals(serverNames(query.replace("pageSize=10", "pageSize=100")), shown(goods, names[t]));
					ShouyeZhuanquFragment.mPager.setCurrentItem(t < 2 ? 3 : 0, false);	// 滑到远处的页，再滑回来
					settle();
					ShouyeZhuanquFragment.mPager.setCurrentItem(t, false);
					settle();
					// The rebuilt page must be back to its first ten rows.
					assertEquals(expected, shown(grid(page(zone.getChildFragmentManager(), t).getView(), grids[t]), names[t]));
				}
			}
			// Back removes fragment2 and stores false under fragmentFlag.
			v.findViewById(R.id.iv_back).performClick();
			settle();
			assertNull(a.getSupportFragmentManager().findFragmentByTag("fragment2"));
			assertEquals(false, a.getSharedPreferences("fragmentFlag", 0).getBoolean("fragmentFlag", true));
		}
	}

	@Test
	public void zoneScreenPagesEachSortToItsLastPageAndARebuiltTabStartsAgain() throws Exception {
		// The zone value and the title arrive as intent extras.
		ZhuanquActivity a = start(ZhuanquActivity.class, new Intent().putExtra("zhuanqu", 10).putExtra("CateName", "十元专区"));
		assertEquals("十元专区", text(a, R.id.tv_catename));
		int[] grids = { R.id.gv_renqi_goods, R.id.gv_zuixin_goods, R.id.gv_jindu_goods, R.id.gv_zongxu_goods };
		int[] names = { R.id.tv_renqi_name, R.id.tv_zuixin_name, R.id.tv_jindu_name, R.id.tv_zongxu_name };
		for (int t = 0; t < 4; t++) {
			// Pages are switched through the pager here rather than by tab clicks, so the fourth
			// page keeps condition 4.
			ZhuanquActivity.mPager.setCurrentItem(t, false);
			settle();
			String query = "/winn/findGoodsPageByRQ?pageIndex=1&pageSize=10&zq=10&condition=" + (t + 1);
			View v = page(a.getSupportFragmentManager(), t).getView();
			assertEquals(serverNames(query), shown(grid(v, grids[t]), names[t]));
			tap(grid(v, grids[t]), 0);
			assertDetail(get(query).getJSONArray("list").getJSONObject(0), started(a, GoodsDetailActivity.class));
			pull(v);	// 十元专区多于一页：翻到最后一页，再拉即说已加载完
			assertEquals(serverNames(query.replace("pageSize=10", "pageSize=100")), shown(grid(v, grids[t]), names[t]));
			// Cleared so that the next toast check can only see a toast from the second pull.
			ShadowToast.reset();
			pull(v);
			assertEquals("已加载所有数据了", ShadowToast.getTextOfLatestToast());
			ZhuanquActivity.mPager.setCurrentItem(t < 2 ? 3 : 0, false);	// 滑到远处的页，再滑回来
			settle();
			ZhuanquActivity.mPager.setCurrentItem(t, false);
			settle();
			assertEquals(serverNames(query), shown(grid(page(a.getSupportFragmentManager(), t).getView(), grids[t]), names[t]));
		}
	}

	@Test
	public void allGoodsListsCategoriesAndTheirGoodsInEachSortAndPagesOn() throws Exception {
		MainActivity a = home();
		MainActivity.mTabHost.setCurrentTab(1);
		settle();
		// The all-goods tab is found by its string-resource tag, and its pages are in that
		// fragment's child manager.
		FragmentManager pages = a.getSupportFragmentManager().findFragmentByTag(a.getString(R.string.tabhost_faxian)).getChildFragmentManager();
		JSONArray cats = get("/goodscate/findAllToApp").getJSONArray("allcategory");
		List<String> catNames = new ArrayList<String>();
		// The category list puts an all-goods entry before the server's categories, so tapping
		// index 1 picks cats[0].
		catNames.add("全部商品");
		for (int i = 0; i < cats.length(); i++) {
			catNames.add(cats.getJSONObject(i).getString("category_name"));
		}
		int cateId = cats.getJSONObject(0).getInt("category_id");
		int[] tabs = { R.id.text1, R.id.text2, R.id.text3, R.id.text4 };
		for (int t = 0; t < 4; t++) {
			a.findViewById(tabs[t]).performClick();
			settle();
			View v = page(pages, t).getView();
			AbsListView categories = (AbsListView) v.findViewById(R.id.lv_categories);
			assertEquals(catNames, shownCells(categories, R.id.tv_category_name));
			tap(categories, 1);
			settle();
			// 总需标签点一下即切到降序（5），分类也按它排
			String query = "/winn/findGoodsPageByRQ?pageIndex=1&pageSize=10&cateId=" + cateId + "&condition=" + (t < 3 ? t + 1 : 5);
			assertEquals(serverNames(query), shown(grid(v, R.id.gv_all_goods), R.id.tv_renqi_name));
			tap(grid(v, R.id.gv_all_goods), 0);
			assertDetail(get(query).getJSONArray("list").getJSONObject(0), started(a, GoodsDetailActivity.class));
		}
		// 去首页再回来：各页重建，又列出全部商品（总需再点一下回到升序）
		MainActivity.mTabHost.setCurrentTab(0);
		settle();
		MainActivity.mTabHost.setCurrentTab(1);
		settle();
		for (int t = 0; t < 4; t++) {
			a.findViewById(tabs[t]).performClick();
			settle();
			// The fourth tab was left at 5, so this click gives 4, and the category is back to 0.
			assertEquals(serverNames("/winn/findGoodsPageByRQ?pageIndex=1&pageSize=10&cateId=0&condition=" + (t < 3 ? t + 1 : 4)),
					shown(grid(page(pages, t).getView(), R.id.gv_all_goods), R.id.tv_renqi_name));
		}
		// 加号：删掉后再点又加进购物车
		a.getSharedPreferences("sessionid", 0).edit().putString("sessionid", "s1").commit();
		View add = grid(page(pages, 3).getView(), R.id.gv_all_goods).getChildAt(0).findViewById(R.id.iv_duo);
		// Two clicks, one delete and one more click: the cart must end with exactly one entry.
		add.performClick();
		add.performClick();
		new GoodsDao(a, new ArrayList<Goods>()).deleteObject(new GoodsDao(a, new ArrayList<Goods>()).selectObject().get(0).getGoods_id());
		add.performClick();
		assertEquals(1, new GoodsDao(a, new ArrayList<Goods>()).selectObject().size());
		// 全部商品按人气，上拉翻页直到全部显示
		a.findViewById(R.id.text1).performClick();
		settle();
		View v = page(pages, 0).getView();
		tap((AbsListView) v.findViewById(R.id.lv_categories), 0);
		settle();
		// count is the total over all pages for all goods in the first tab's sort.
		int count = get("/winn/findGoodsPageByRQ?pageIndex=1&pageSize=10&cateId=0&condition=1").getInt("count");
		for (int n = (count + 9) / 10; n > 1; n--) {
			pull(v.findViewById(R.id.gv_all_goods));
		}
		assertEquals(serverNames("/winn/findGoodsPageByRQ?pageIndex=1&pageSize=" + count + "&cateId=0&condition=1"), shown(grid(v, R.id.gv_all_goods), R.id.tv_renqi_name));
		pull(v.findViewById(R.id.gv_all_goods));
		assertEquals("已加载所有数据了", ShadowToast.getTextOfLatestToast());
		// 总需翻到最后一页再换序：换序的列表从第一页起，上拉接着翻第二页
		a.findViewById(R.id.text4).performClick();
		settle();
		v = page(pages, 3).getView();
		for (int n = (count + 9) / 10; n > 1; n--) {
			pull(v.findViewById(R.id.gv_all_goods));
		}
		a.findViewById(R.id.text4).performClick();
		settle();
		// One pull after re-sorting loads page 2 of the new order, so the grid holds the first 20
		// rows.
		pull(v.findViewById(R.id.gv_all_goods));
		assertEquals(serverNames("/winn/findGoodsPageByRQ?pageIndex=1&pageSize=20&cateId=0&condition=4"), shown(grid(v, R.id.gv_all_goods), R.id.tv_renqi_name));
	}

	@Test
	public void categoryMenuOpensTheCategorysSubCategoriesAndTheirGoods() throws Exception {
		MainActivity a = home();
		a.findViewById(R.id.iv_shiyuan).performClick();
		MenuActivity menu = start(MenuActivity.class, started(a, MenuActivity.class));
		// citycategory holds root categories, which have parent_id 0, together with their
		// children.
		JSONArray cats = get("/goodscate/findAllToApp").getJSONArray("citycategory");
		List<String> roots = new ArrayList<String>();
		List<String> subs = new ArrayList<String>();
		subs.add("全部商品");
		JSONObject root = null, sub = null;
		for (int i = 0; i < cats.length(); i++) {
			JSONObject c = cats.getJSONObject(i);
			if (c.getInt("parent_id") == 0) {
				roots.add(c.getString("category_name"));
				// The first root found is the one tapped below, and only its children go into
				// subs, after the all-goods entry.
				root = root == null ? c : root;
			} else if (c.getInt("parent_id") == root.getInt("category_id")) {
				subs.add(c.getString("category_name"));
				// sub is the root's first child, listed at index 1 after the all-goods entry.
				sub = sub == null ? c : sub;
			}
		}
		AbsListView menuGrid = (AbsListView) menu.findViewById(R.id.gv_menu_category);
		assertEquals(roots, shownCells(menuGrid, R.id.tv_category_name));
		tap(menuGrid, 0);
		Intent intent = started(menu, CityListActivity.class);
		assertEquals(root.getString("category_name"), intent.getStringExtra("category_name"));
		assertEquals(root.getInt("category_id"), intent.getIntExtra("category_id", -1));
		CityListActivity city = start(CityListActivity.class, intent);
		assertEquals(root.getString("category_name"), ((TextView) city.findViewById(R.id.tv_catename)).getText().toString());
		// 每种排序：全部商品即本城（首次加载也是），再选子分类，再回全部商品
		String query = "/winn/findGoodsPageByRQ?pageIndex=1&pageSize=10&cateId=";
		int[] tabs = { R.id.text1, R.id.text2, R.id.text3, R.id.text4 };
		for (int t = 0; t < 4; t++) {
			city.findViewById(tabs[t]).performClick();
			settle();
			String sort = "&condition=" + (t < 3 ? t + 1 : 5);
			View v = page(city.getSupportFragmentManager(), t).getView();
			AbsListView categories = (AbsListView) v.findViewById(R.id.lv_categories);
			assertEquals(subs, shownCells(categories, R.id.tv_category_name));
			// With the all-goods entry selected, the grid lists the root category's goods.
			assertEquals(serverNames(query + root.getInt("category_id") + sort), shown(grid(v, R.id.gv_all_goods), R.id.tv_renqi_name));
			tap(categories, 1);
			settle();
			assertEquals(serverNames(query + sub.getInt("category_id") + sort), shown(grid(v, R.id.gv_all_goods), R.id.tv_renqi_name));
			tap(categories, 0);
			settle();
			assertEquals(serverNames(query + root.getInt("category_id") + sort), shown(grid(v, R.id.gv_all_goods), R.id.tv_renqi_name));
		}
	}

	@Test
	public void addToCartNeedsLoginThenAddsAGoodsOnce() throws Exception {
		MainActivity a = home();
		AbsListView renqi = (AbsListView) a.findViewById(R.id.gv_renqi_goods);
		// Without a session, the add button opens login instead.
		renqi.getChildAt(0).findViewById(R.id.btn_renqi).performClick();
		started(a, LoginActivity.class);
		// A dummy session id then lets the adds go through.
		a.getSharedPreferences("sessionid", 0).edit().putString("sessionid", "s1").commit();
		for (int i = 0; i < 2; i++) {
			// Done twice: the second click must not add a duplicate, and the badge stays at 1.
			renqi.getChildAt(0).findViewById(R.id.btn_renqi).performClick();
			List<Goods> cart = new GoodsDao(a, new ArrayList<Goods>()).selectObject();
			assertEquals(1, cart.size());
			assertEquals(serverNames("/winn/findGoodsPageByRQ?pageIndex=1&pageSize=20").get(0), cart.get(0).getGoods_name());
			assertEquals("1", MainActivity.badgeView.getText().toString());
			assertEquals(View.VISIBLE, MainActivity.badgeView.getVisibility());
		}
		// 从购物车删掉后再点加号：又加进去（每个排序标签）
		int[] tabs = { R.id.text1, R.id.text2, R.id.text3, R.id.text4 };
		int[] grids = { R.id.gv_renqi_goods, R.id.gv_zuixin_goods, R.id.gv_jindu_goods, R.id.gv_zongxu_goods };
		int[] adds = { R.id.btn_renqi, R.id.btn_zuixin, R.id.btn_jindu, R.id.btn_zongxu };
		GoodsDao dao = new GoodsDao(a, new ArrayList<Goods>());
		for (int t = 0; t < 4; t++) {
			a.findViewById(tabs[t]).performClick();
			settle();
			View add = ((AbsListView) a.findViewById(grids[t])).getChildAt(0).findViewById(adds[t]);
			add.performClick();
			add.performClick();
			// Deletes the first cart row by id, after which one more click must add the goods
			// back.
			dao.deleteObject(new GoodsDao(a, new ArrayList<Goods>()).selectObject().get(0).getGoods_id());
			add.performClick();
			List<Goods> cart = new GoodsDao(a, new ArrayList<Goods>()).selectObject();
			assertEquals(1, cart.size());
			// Emptied again so that the next tab starts with an empty cart.
			dao.deleteObject(cart.get(0).getGoods_id());
		}
	}

	@Test
	public void everyHomeGridOpensTheDetailWithWhatItReads() throws Exception {
		MainActivity a = home();
		String page = "/winn/findGoodsPageByRQ?pageIndex=1&pageSize=";
		tap((AbsListView) a.findViewById(R.id.gv_xinpin_tuijian), 1);
		assertDetail(get("/winn/findRecommendGoods?pageIndex=1&pageSize=2").getJSONArray("list").getJSONObject(1), started(a, GoodsDetailActivity.class));
		// text4 appears twice: the first click sorts by condition 5 and the second by 4.
		int[] tabs = { R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text4 };
		int[] grids = { R.id.gv_renqi_goods, R.id.gv_zuixin_goods, R.id.gv_jindu_goods, R.id.gv_zongxu_goods, R.id.gv_zongxu_goods };
		String[] queries = { "20", "20&condition=2", "20&condition=3", "20&condition=5", "20&condition=4" };
		for (int t = 0; t < tabs.length; t++) {
			a.findViewById(tabs[t]).performClick();
			settle();
			// Row 2 is tapped on each grid, so each check compares the third row's extras.
			tap((AbsListView) a.findViewById(grids[t]), 2);
			assertDetail(get(page + queries[t]).getJSONArray("list").getJSONObject(2), started(a, GoodsDetailActivity.class));
		}
		// After the last tap, the buy preferences hold the id of the goods tapped in the
		// condition-4 list.
		assertEquals(get(page + "20&condition=4").getJSONArray("list").getJSONObject(2).getInt("goods_id"), a.getSharedPreferences("buy", 0).getInt("good_id", 0));
	}
}
