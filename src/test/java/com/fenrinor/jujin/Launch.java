/*
 * Starts the app against the local BackendServer and saves screenshots. It runs the server, routes
 * the app's HTTP through it as a proxy and builds the launcher GuideActivity. It then clicks the
 * guide button, builds whatever activity that click started and saves both screens. The server is
 * stopped in finally, even when a step throws.
 */
package com.fenrinor.jujin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.fenrinor.jujin.ui.GuideActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.BackendServer;

/**
 * The start command (README): runs the backend replacement, points the app at it, launches the
 * launcher activity, follows its button to the area list and saves each screen as a PNG in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		BackendServer server = BackendServer.start();
		server.useAsProxy();
		try {
			Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().visible().get();
			save(guide, "target/launch-guide.png");
			guide.findViewById(R.id.guide_btn).performClick();
			Intent next = shadowOf(guide).getNextStartedActivity();
			// The class comes from the started intent, so the test follows whatever screen the
			// button launches.
			Activity area = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().visible().get();
			// Fifty rounds of 100 ms of real sleep plus 100 ms of looper time give background
			// loads about 5 s to post their results before the capture.
			for (int i = 0; i < 50; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			save(area, "target/launch-area.png");
		} finally {
			server.stop();
		}
	}

	/**
	 * Draws the decor view into an ARGB bitmap of its laid-out size and writes it as a
	 * full-quality PNG. The view must already be laid out (visible()), or a zero size makes
	 * createBitmap throw, and target/ must exist.
	 */
	private static void save(Activity activity, String path) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
