/*
 * Robolectric tests of MainActivity against the local server set up by JobTest: the cart badge
 * counts a locally stored goods row, each of the five tabs shows its fragment, and the zone
 * overlays hide and restore the home tab. Other tests cover screens that stay open when no
 * connection succeeds, the mine tab before and after a login written to shared preferences, and
 * the back key. The tests share MainActivity's static mTabHost and jump fields and the "test" and
 * "sessionid" preferences, which are set up in each test before the screen reads them.
 */
package com.nordato.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jauker.widget.BadgeView;
import com.nordato.cn.dao.GoodsDao;
import com.nordato.cn.domain.Goods;
import com.nordato.cn.fragment.AllGoodsFragment;
import com.nordato.cn.fragment.CartFragment;
import com.nordato.cn.fragment.MineFragment;
import com.nordato.cn.fragment.TaobaoFragment;
import com.nordato.cn.fragment.XiaoxiFragment;
import com.nordato.cn.util.HttpUrlConstant;
import com.nordato.cn.util.HttpUtil;
import com.nordato.cn.util.MD5Utils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Issue 11: the start screen with its five tabs, the "mine" tab, and leaving with back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends JobTest {

	@Test
	public void startsWithFiveTabsServerGoodsAndCartBadge() {
		// Only this one stored row is counted, which is why the badge shows "1".
		new GoodsDao(RuntimeEnvironment.getApplication(), new ArrayList<Goods>()).insertObject(new Goods(3, "g3a.png", "蓝牙耳机", 200, 1, 200));
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = screen.get();
		settle();
		assertTrue(shows(a.getWindow().getDecorView(), "蓝牙耳机"));
		BadgeView badge = find(a.getWindow().getDecorView(), BadgeView.class);
		assertEquals("1", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());

		Class<?>[] tabs = { TaobaoFragment.class, AllGoodsFragment.class, XiaoxiFragment.class, CartFragment.class, MineFragment.class };
		// Each array index is the tab index; going from last to first makes every call a change of
		// tab and ends back on the first one.
		for (int i = tabs.length - 1; i >= 0; i--) {
			MainActivity.mTabHost.setCurrentTab(i);
			settle();
			// The fragment is found by the current tab's tag, so each tab's fragment has to be
			// added under that tag.
			Fragment shown = a.getSupportFragmentManager().findFragmentByTag(MainActivity.mTabHost.getCurrentTabTag());
			assertTrue(tabs[i].isInstance(shown));
			assertTrue(shown.isVisible());
		}

		// the zone overlay hides the home tab and goes with a tab change; jump 1 brings the first tab back, shown, when the screen shows again
		Fragment home = a.getSupportFragmentManager().findFragmentByTag(a.getString(R.string.tabhost_taobao));
		a.findViewById(R.id.iv_baiyuan).performClick();
		settle();
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("fragment2").isVisible());
		assertFalse(home.isVisible());
		MainActivity.mTabHost.setCurrentTab(1);
		settle();
		assertNull(a.getSupportFragmentManager().findFragmentByTag("fragment2"));
		// jump is read when the screen resumes, so it must be set before pause and resume.
		MainActivity.jump = 1;
		screen.pause().resume();
		settle();
		assertEquals(0, MainActivity.mTabHost.getCurrentTab());
		assertTrue(home.isVisible());
		// so does the other zone's overlay, and its back shows the home tab again
		a.findViewById(R.id.iv_tongcheng).performClick();
		settle();
		assertFalse(home.isVisible());
		a.getSupportFragmentManager().findFragmentByTag("fragment2").getView().findViewById(R.id.iv_back).performClick();
		settle();
		assertTrue(home.isVisible());
	}

	@Test
	public void screensStayUpWhenTheServerCannotBeReached() throws Exception {
		// A stored user id and session make the screens take their logged-in path even though
		// every request fails.
		RuntimeEnvironment.getApplication().getSharedPreferences("test", 0).edit().putInt("user_id", 1).commit();
		RuntimeEnvironment.getApplication().getSharedPreferences("sessionid", 0).edit().putString("sessionid", "s1").commit();
		unreachable(() -> {
			MainActivity a = start(MainActivity.class, null);
			for (int i = 0; i < 5; i++) {
				MainActivity.mTabHost.setCurrentTab(i);
				settle();
			}
			assertFalse(a.isFinishing());
			// Each screen is started with no intent, so none gets extras, and each must survive
			// its null results without finishing.
			Class<?>[] screens = { JiexiaoMoreActivity.class, TuijianMoreActivity.class, TbRecordActivity.class, ZjRecordActivity.class,
					MyShaidanActivity.class, ShaidanActivity.class, MyHongbaoActivity.class, Cz_RecordActivity.class, MyRecommendActivity.class,
					AddressDetailsActivity.class, KaiJiangJieGuoActivity.class };
			for (Class<?> screen : screens) {
				assertFalse(screen.getSimpleName(), start(screen.asSubclass(android.app.Activity.class), null).isFinishing());
			}
		});
	}

	@Test
	public void mineTabLoggedOutThenLoggedIn() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.mTabHost.setCurrentTab(4);
		settle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_login).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tv_username).getVisibility());
		a.findViewById(R.id.ly_tb_record).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// a user of the server, who claimed a red packet of 10, logged in as LoginActivity leaves it
		String phone = "139" + (System.nanoTime() % 100000000 + 100000000L) % 100000000;
		// Registers through the app's own HttpUtil and URL constants with the password MD5-hashed;
		// the reply's user_id identifies the new user.
		int uid = new JSONObject(call(HttpUrlConstant.REGISTER_ACCESS + "mobile=" + phone + "&pwd=" + MD5Utils.MD5("secret1"))).getInt("user_id");
		JSONArray packets = new JSONArray(call(HttpUrlConstant.GET_BONUS_FINDMINE + "userId=" + uid + "&condition=1&pageIndex=1&pageSize=10"));
		for (int i = 0; i < packets.length(); i++) {
			// Only packets worth 10 are claimed, which is the "10" later expected in tv_money.
			if (packets.getJSONObject(i).getInt("send_money") == 10) {
				call(HttpUrlConstant.GET_BONUS_DATA + "bonusId=" + packets.getJSONObject(i).getInt("b_id"));
			}
		}
		// and a photo (a 3 MB picture: more than the network holds when its download starts)
		BufferedImage photo = new BufferedImage(1000, 1000, BufferedImage.TYPE_INT_RGB);
		// A fixed seed draws the same picture each run; random pixels barely compress, so the PNG
		// stays near 1000 × 1000 × 3 bytes, about 3 MB.
		Random noise = new Random(1);
		for (int i = 0; i < 1000 * 1000; i++) {
			photo.setRGB(i % 1000, i / 1000, noise.nextInt());
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(photo, "png", png);
		// The Base64 text goes in the body that JobTest.http sends as JSON.
		http("/uploadhead?uid=" + uid, Base64.getEncoder().encodeToString(png.toByteArray()));
		a.getSharedPreferences("test", 0).edit().putInt("user_id", uid).putString("phone", phone).commit();
		a.getSharedPreferences("sessionid", 0).edit().putString("sessionid", "s1").commit();

		// Switching away and back selects the mine tab anew, after the login has been stored.
		MainActivity.mTabHost.setCurrentTab(0);
		MainActivity.mTabHost.setCurrentTab(4);
		settle();
		assertEquals(View.GONE, a.findViewById(R.id.btn_login).getVisibility());
		assertEquals(phone, ((TextView) a.findViewById(R.id.tv_username)).getText().toString());
		assertEquals("10", ((TextView) a.findViewById(R.id.tv_money)).getText().toString());
		ImageView head = (ImageView) a.findViewById(R.id.go_login);
		// Polls at most 200 times at 50 ms, about ten seconds, until the head image holds a
		// bitmap.
		for (int i = 0; i < 200 && !(head.getDrawable() instanceof BitmapDrawable); i++) {
			Thread.sleep(50);	// the photo downloads on threads of its own
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(head.getDrawable() instanceof BitmapDrawable);
		a.findViewById(R.id.ly_tb_record).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(TbRecordActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(uid, next.getIntExtra("userid", 0));
	}

	@Test
	public void backOnceWarnsAndTwiceLeaves() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first back is not consumed, only warns with the toast, and starts no screen.
		assertFalse(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		// The installed manager turns System.exit into a SecurityException carrying the status;
		// checkPermission allows everything else, so the test can restore the previous manager.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// Reached only if the second back returns without calling System.exit.
			throw new AssertionError("the app did not leave");
		} catch (SecurityException left) {
			assertEquals("exit 0", left.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// Before exiting, the second back has also started the home screen.
		assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	/**
	 * Posts to the given URL with a null body and returns HttpUtil's reply.
	 */
	private static String call(String url) {
		return HttpUtil.getInstance().postAccessServer(url, null);
	}

	/**
	 * Depth-first search for a shown TextView whose text equals the given one exactly.
	 */
	private static boolean shows(View v, String text) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the first view of the given type in depth-first order, starting with the view
	 * itself, or null if there is none.
	 */
	private static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
