/*
 * Checks that RequestTask.requestBase hands the response body unchanged to its callback. It uses a
 * JDK HttpServer on a free loopback port whose /echo handler answers with the request's query and
 * method as JSON. The request runs on a paused executor at runAll, and idling the main looper
 * delivers the body.
 */
package com.nordato.cn.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class RequestTaskTest {

	@Test
	public void requestBaseHandsTheBodyBack() throws Exception {
		// Port 0 lets the system choose a free port, read back through getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", exchange -> {
			byte[] body = ("{\"q\":\"" + exchange.getRequestURI().getQuery() + "\",\"m\":\"" + exchange.getRequestMethod() + "\"}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			PausedExecutorService executor = new PausedExecutorService();
			ShadowPausedAsyncTask.overrideExecutor(executor);
			final String[] got = new String[1];
			RequestTask.getInstance().requestBase("http://127.0.0.1:" + server.getAddress().getPort() + "/echo?uid=7", null,
					msg -> got[0] = msg);
			executor.runAll();
			shadowOf(Looper.getMainLooper()).idle();
			// The echo shows the query uid=7 arrived intact and that requestBase sent POST even
			// with a null second argument.
			assertEquals("{\"q\":\"uid=7\",\"m\":\"POST\"}", got[0]);
		} finally {
			// stop(0) in finally frees the port at once, even when the assertion fails.
			server.stop(0);
		}
	}
}
