/*
 * Starts the local server once for the class, then sends one goods-list request through
 * RequestTask and checks the page it returns. AsyncTask work goes to a paused executor, so the
 * request runs only at runAll. The main looper is then idled to deliver the callback into got.
 */
package com.nordato.cn.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stub.server.LocalServer;

/** The app's own request path reaches the local server started in-process. */
@RunWith(RobolectricTestRunner.class)
public class LocalServerTest {

	@BeforeClass
	public static void startServer() {
		LocalServer.start();
	}

	@Test
	public void goodsListComesFromTheSeed() throws Exception {
		PausedExecutorService executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		// A one-element array, because the lambda may only capture effectively final locals.
		final String[] got = new String[1];
		RequestTask.getInstance().requestBase(HttpUrlConstant.ZONGXU_GOODS_ACCESS + "?pageIndex=1&pageSize=5&condition=4", null,
				msg -> got[0] = msg);
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		JSONObject page = new JSONObject(got[0]);
		// count is the total number of goods, while the list holds only the requested page of
		// five.
		assertEquals(21, page.getInt("count"));
		assertEquals(5, page.getJSONArray("list").length());
		JSONObject cheapest = page.getJSONArray("list").getJSONObject(0).getJSONObject("goods");
		assertEquals("话费充值卡5元", cheapest.getString("goods_name"));
		assertTrue(cheapest.getString("goods_smimg").startsWith(HttpUrlConstant.URL.substring("http://".length()) + "/img/"));
	}
}
