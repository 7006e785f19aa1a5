package com.fenrinor.jujin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * What the screen tests share: waiting for a screen's worker threads, and following the screen
 * that an activity starts.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * Runs the main looper (real and fake time together) until the condition holds, 10 s at most; a
	 * condition that meets a view not yet filled (null adapter) does not hold yet.
	 */
	public static void waitUntil(BooleanSupplier condition) {
		for (int i = 0; i < 500 && !holds(condition); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	private static boolean holds(BooleanSupplier condition) {
		try {
			return condition.getAsBoolean();
		} catch (NullPointerException notYet) {
			return false;
		}
	}

	/** The activity that {@code from} started last, which must be a {@code type}, created and resumed with its intent. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The text of the TextView {@code id} under {@code parent}. */
	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The text of the TextView {@code id} on the activity's screen. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
