/*
 * Starts MainActivity from the package's launch intent under Robolectric, with the local server
 * running and AsyncTasks held on a paused executor. It pumps the main looper and that executor for
 * three seconds so the first requests and their callbacks finish. It then moves the tab indicators
 * into the TabWidget so they draw, prints every visible non-empty text, and renders the window's
 * decor view to a PNG.
 */
package com.nordato.cn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stub.server.LocalServer;

/**
 * Starts the app as the launcher would, in its host Robolectric, against the local server; prints the
 * first screen's visible texts and saves it as target/start-screen.png. Run by README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

	@Test
	public void start() throws Exception {
		System.out.println("local server: " + LocalServer.start());
		// Queued AsyncTasks run only when runAll is called, so the loop below decides when
		// requests go out and return.
		PausedExecutorService ex = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(ex);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity a = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// Unlike JobTest.settle, which stops once nothing is queued, this runs for a fixed three
		// seconds, sleeping 50 ms between passes, so work that reaches the looper later is still
		// handled.
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			ex.runAll();
		}
		// Robolectric's TabHost keeps the tab indicators to itself; on a device they sit in the TabWidget
		TabHost host = MainActivity.mTabHost;
		// Goes from the last child down to index 1, leaving child 0 in place; inserting each at
		// position 0 keeps their order (children 1,2,3 move as 3, then 2, then 1, giving 1,2,3).
		// Width 0 with weight 1 makes the tabs share the width equally.
		for (int i = host.getChildCount() - 1; i > 0; i--) {
			View tab = host.getChildAt(i);
			host.removeViewAt(i);
			host.getTabWidget().addView(tab, 0, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		// Reapplies the current tab so the moved indicators show which one is selected.
		host.getTabWidget().setCurrentTab(host.getCurrentTab());
		shadowOf(Looper.getMainLooper()).idle();
		View root = a.getWindow().getDecorView();
		System.out.println("first screen of " + launch.getComponent().getClassName() + ":");
		print(root);
		// The qualifiers give a 360dp-wide screen at xhdpi, so the bitmap is 720 px wide.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The path is relative to the working directory, and the target directory must already
		// exist or the stream cannot be opened.
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start-screen.png");
	}

	/**
	 * A hidden view ends the walk for its whole subtree; other views are printed depth first.
	 */
	private static void print(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
