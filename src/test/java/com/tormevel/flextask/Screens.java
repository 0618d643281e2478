package com.tormevel.flextask;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Runs screens as the device would: lets the main looper and background tasks run, follows started activities. */
public final class Screens {

	private Screens() {
	}

	/** Lets timers, posted work and AsyncTasks run for the given (device) milliseconds. */
	public static void settle(long millis) {
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity of the intent, resumed and visible. */
	public static Activity start(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class
				.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
		c.setup();
		return c.get();
	}

	/** Settles, then follows each activity started meanwhile; answers the last one shown. */
	public static Activity follow(Activity shown, long millis) throws ClassNotFoundException {
		settle(millis);
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() == null || !next.getComponent().getPackageName()
					.equals(RuntimeEnvironment.getApplication().getPackageName())) {
				continue;
			}
			shown = start(next);
			settle(millis);
		}
		return shown;
	}

	/** The texts of the visible TextViews under the view, one a line. */
	public static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder out = new StringBuilder();
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out.toString();
	}
}
