package com.nordato.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stub.server.LocalServer;

/** What the job tests share: the local server (started before HttpUrlConstant loads), held AsyncTasks, screens and server calls. */
public abstract class JobTest {

	/**
	 * Set once per test class, before any test runs, so the server is up before app code reads its
	 * address.
	 */
	protected static String base;
	protected PausedExecutorService ex;

	@BeforeClass
	public static void startServer() {
		base = LocalServer.start();
	}

	@Before
	public void pauseRequests() {
		// Set before every test, so any text the app formats with the default locale gets a
		// decimal comma rather than a point.
		Locale.setDefault(Locale.GERMANY); // a locale that writes a decimal comma
		// A fresh executor per test, so tasks held in one test never run in the next; AsyncTasks
		// queue here until settle runs them.
		ex = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(ex);
	}

	/** Runs the requests sent, then their callbacks, until none is left. */
	protected void settle() {
		// A callback on the main looper may start new requests, so idle and run alternate until a
		// pass runs no task.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (ex.runAll() > 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens a screen with its requests answered. */
	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		T a = open(cls, intent);
		settle();
		return a;
	}

	protected static Intent started(Activity from, Class<?> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started, expected " + cls.getSimpleName(), next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Opens a goods detail's buy dialog, which must start at 10 and step by 10; returns it showing 20. */
	protected static AlertDialog buyDialogOfTen(Activity detail) {
		detail.findViewById(R.id.btn_buy).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText count = (EditText) dialog.findViewById(R.id.et_num_renci);
		assertEquals("10", count.getText().toString());
		dialog.findViewById(R.id.btn_add_renci).performClick();
		assertEquals("20", count.getText().toString());
		return dialog;
	}

	protected interface Step {
		void run() throws Exception;
	}

	/** Runs a step while no connection succeeds: each request ends with a null result. */
	protected static void unreachable(Step step) throws Exception {
		ProxySelector net = ProxySelector.getDefault();
		// The default selector is JVM-wide, so the app's requests and this class's http() calls
		// all go to a SOCKS proxy on port 1, where the connection is refused; with one proxy in
		// the list there is nothing else to try.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 1)));
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			step.run();
		} finally {
			// Restored even when the step fails, or every later test in the JVM would lose the
			// server.
			ProxySelector.setDefault(net);
		}
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The data rows of a pull-to-refresh list (its header row is left out). */
	protected static ListView rows(View root, int id) {
		return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
	}

	protected static int count(ListView lv) {
		// A null adapter means the list was never filled, which counts as 0; header rows are
		// subtracted, e.g. 1 header and 5 items give 6 − 1 = 5.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount();
	}

	/** The view of data row {@code i} as the list shows it. */
	protected static View row(ListView lv, int i) {
		// Shifted past the header rows; a null convertView makes the adapter build a fresh view.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	protected static String http(String path) throws Exception {
		return http(path, null);
	}

	/** A call to the local server; a body is sent as JSON. */
	protected static String http(String path, String json) throws Exception {
		// Without a body this is a GET; setDoOutput turns it into a POST. A status of 400 or more
		// makes getInputStream throw.
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		if (json != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	protected static JSONObject get(String path) throws Exception {
		return new JSONObject(http(path));
	}

	/** Claims all of a user's unclaimed red packets. */
	protected static void claimAll(int uid) throws Exception {
		// Only the first page, up to 20 packets, is read and claimed.
		JSONArray packets = new JSONArray(http("/bonus/findMine?userId=" + uid + "&condition=1&pageIndex=1&pageSize=20"));
		for (int i = 0; i < packets.length(); i++) {
			get("/bonus/usebonus?bonusId=" + packets.getJSONObject(i).getInt("b_id"));
		}
	}

	/** Buys n shares of a goods' open period by balance; returns that period. */
	protected static int buy(int uid, int goodsId, int n) throws Exception {
		// An order has to name the period that is open now, so it is looked up first; the body is
		// a JSON array holding one order.
		int qishu = get("/goods/findNewQishu?goodsId=" + goodsId).getInt("qishu");
		JSONObject out = new JSONObject(http("/goods/buyGoods", "[{\"in_userId\":" + uid + ",\"in_goodId\":" + goodsId + ",\"in_goodQishu\":"
				+ qishu + ",\"in_joinPerson\":" + n + ",\"in_zhifuType\":2,\"in_buyip\":\"127.0.0.1\",\"in_buycity\":\"北京市\"}]"));
		// The server's reply is the message, so a refused order shows why.
		assertEquals(out.toString(), 200, out.getInt("code"));
		return qishu;
	}
}
