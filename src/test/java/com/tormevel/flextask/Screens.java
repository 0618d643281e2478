/*
 * Drives Robolectric screens for tests. settle advances the main looper in 100 ms device steps
 * with short real sleeps, and every tap, key or pick helper ends by settling. start builds an
 * activity from an intent's component class and brings it to resumed. follow drains the
 * application's started-activity queue, starting each in-package activity in turn. texts flattens
 * the text of visible TextViews depth first; row, pick and the drawer helpers match on those texts
 * or on drawer titles, and sent filters the broadcasts recorded so far in the test.
 */
package com.tormevel.flextask;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevel.utilities.models.Section;
import com.tormevel.utilities.models.SectionItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Runs screens as the device would: lets the main looper and background tasks run, follows started activities, taps and reads their views, lists the broadcasts sent. */
public final class Screens {

	private Screens() {
	}

	/** Lets timers, posted work and AsyncTasks run for the given (device) milliseconds. */
	public static void settle(long millis) {
		// Runs in 100 ms slices rather than one idleFor, so work posted from another thread during
		// one slice runs in a later one. Partial slices round up: 250 runs slices at t = 0, 100
		// and 200, which is 300 ms of device time. Zero or negative millis runs no slice, only the
		// final idle.
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				// The real sleep gives threads other than the main looper wall-clock time to
				// finish and post their results before the next slice is idled.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends settling at once and skips the final idle below.
				return;
			}
		}
		// Runs whatever is already due at the final device time, so work posted during the last
		// sleep still runs before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity of the intent, resumed and visible. */
	public static Activity start(Intent intent) throws ClassNotFoundException {
		// The intent must name an explicit component whose class is on the test classpath;
		// otherwise getComponent is null or forName throws ClassNotFoundException.
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class
				.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
		// setup drives create, start, postCreate, resume and visible in order, so the returned
		// activity is resumed and attached to a visible window.
		c.setup();
		return c.get();
	}

	/** Settles, then follows each activity started meanwhile; answers the last one shown. */
	public static Activity follow(Activity shown, long millis) throws ClassNotFoundException {
		// Settling first lets timers and gates fire before the queue of started activities is
		// read.
		settle(millis);
		Intent next;
		// getNextStartedActivity removes each intent from the queue, so every intent is handled
		// once. Activities that a newly started one opens join the queue and are followed too, so
		// a whole chain is walked and the last in-package one wins.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			// Intents without a component or aimed at another package, such as a market page, are
			// skipped and dropped from the queue.
			if (next.getComponent() == null || !next.getComponent().getPackageName()
					.equals(RuntimeEnvironment.getApplication().getPackageName())) {
				continue;
			}
			shown = start(next);
			settle(millis);
		}
		// When nothing in the package was started, the activity passed in comes back unchanged.
		return shown;
	}

	/** The texts of the visible TextViews under the view, one a line. */
	public static String texts(View v) {
		// A view that is not VISIBLE hides its whole subtree: its children are never visited.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder out = new StringBuilder();
		// Empty texts add no line, so an empty field leaves no blank line; EditTexts count because
		// they are TextViews.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append('\n');
		}
		// Children are appended in index order, depth first, which gives the reading order that
		// row and the tests match against.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out.toString();
	}

	/** Taps the view with the id (the parent itself, or a view under it). */
	public static void click(View parent, int id) {
		// parent must be the view with the id or an ancestor of it; otherwise findViewById yields
		// null and performClick throws. The 300 ms settle lets the click's posted work and any
		// started activity register before the caller checks.
		parent.findViewById(id).performClick();
		settle(300);
	}

	public static void click(Activity a, int id) {
		// Finds the view in the activity, then passes it as its own parent, so the lookup in the
		// other overload finds the same view again.
		click(a.findViewById(id), id);
	}

	/** Presses and releases the back key. */
	public static void back(Activity a) {
		// Both halves are sent because the activity's back handling acts on the key going up after
		// it saw the key go down.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle(300);
	}

	public static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}

	/** Measures and lays the view out at 480 x 2000, as a screen would; answers the view. */
	public static <T extends View> T layout(T v) {
		// EXACTLY forces this size whatever the view's layout params say, so a ListView builds
		// only as many rows as fit into 2000 pixels; rows below that have no child view.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 2000);
		return v;
	}

	/** The first row of the list whose texts hold the text (or are it, when exact), once laid out. */
	public static View row(ListView list, String text, boolean exact) {
		// A ListView has child views only for rows it has laid out, so it is laid out before its
		// children are read.
		layout(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			String t = texts(list.getChildAt(i)).trim();
			// Exact matching compares the row's whole trimmed text, so a multi-line row only
			// equals text with the same lines; otherwise any substring matches. The first row in
			// child order wins.
			if (exact ? t.equals(text) : t.contains(text)) {
				return list.getChildAt(i);
			}
		}
		// The failure message lists every visible text of the list, showing which rows were there.
		throw new AssertionError("no row " + text + " in " + texts(list));
	}

	public static View row(Activity a, int listId, String text) {
		// The activity overload always matches by substring.
		return row((ListView) a.findViewById(listId), text, false);
	}

	/** Touches the view, as a finger opens a picker. */
	public static void touch(View v) {
		// Only a down event is sent, at (0, 0) with time 0 and no up; a view that reacts to the
		// down receives it, one that waits for a click does not.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		settle(200);
	}

	/** Taps the row of the latest picker dialog whose text is the label. */
	public static void pick(String label) {
		// Reads the R.id.listView list of the last dialog Robolectric saw; with no dialog shown,
		// getLatestDialog is null and this throws.
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		View row = row(list, label, true);
		// performItemClick calls the list's item-click listener with the row's adapter position
		// and id 0.
		list.performItemClick(row, list.getPositionForView(row), 0);
		settle(300);
	}

	/** The drawer menu as "Group: id id | Group: id". */
	public static String menu(Activity a) {
		// Groups must be Section objects; children are printed by adapter id, so groups A with
		// child ids 3 and 5 and B with id 7 give "A: 3 5 | B: 7".
		ExpandableListAdapter ad = ((ExpandableListView) a.findViewById(R.id.slidingmenu_view)).getExpandableListAdapter();
		StringBuilder b = new StringBuilder();
		for (int g = 0; g < ad.getGroupCount(); g++) {
			b.append(g > 0 ? " | " : "").append(((Section) ad.getGroup(g)).getTitle()).append(':');
			for (int c = 0; c < ad.getChildrenCount(g); c++) {
				b.append(' ').append(ad.getChildId(g, c));
			}
		}
		return b.toString();
	}

	/** Taps the drawer item with the title, as the drawer's list does. */
	public static void menu(Activity a, String title) {
		ExpandableListView list = a.findViewById(R.id.slidingmenu_view);
		long item = item(list, title);
		// Fails with the current drawer contents when no child has the title.
		assertTrue("no menu item " + title + " in " + menu(a), item != ExpandableListView.PACKED_POSITION_VALUE_NULL);
		// The packed group and child position is turned into the flat list position, and the
		// child's adapter id is passed as the id, the values a tap on that row hands to the list.
		list.performItemClick(list, list.getFlatListPosition(item), list.getExpandableListAdapter().getChildId(
				ExpandableListView.getPackedPositionGroup(item), ExpandableListView.getPackedPositionChild(item)));
		settle(300);
	}

	/** Whether the drawer menu holds an item with the title. */
	public static boolean offers(Activity a, String title) {
		return item((ExpandableListView) a.findViewById(R.id.slidingmenu_view), title)
				!= ExpandableListView.PACKED_POSITION_VALUE_NULL;
	}

	// The packed position of the drawer item with the title.
	private static long item(ExpandableListView list, String title) {
		// Scans groups, then children, in order and returns the first match, so a title found in
		// two groups resolves to the earlier one. Group titles are never matched, and children
		// must be SectionItem or the cast throws.
		ExpandableListAdapter ad = list.getExpandableListAdapter();
		for (int g = 0; g < ad.getGroupCount(); g++) {
			for (int c = 0; c < ad.getChildrenCount(g); c++) {
				if (((SectionItem) ad.getChild(g, c)).getTitle().equals(title)) {
					return ExpandableListView.getPackedPositionForChild(g, c);
				}
			}
		}
		// PACKED_POSITION_VALUE_NULL means no match; menu and offers both test against it.
		return ExpandableListView.PACKED_POSITION_VALUE_NULL;
	}

	/** The broadcasts of the action (and syncTYPE, when given) the app has sent so far. */
	public static List<Intent> sent(String action, String type) {
		List<Intent> out = new ArrayList<Intent>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// action must not be null. A null type accepts every broadcast with the action; a
			// given type also needs an equal syncTYPE string extra, so broadcasts without that
			// extra are left out. The list holds everything the test has sent so far, not only the
			// latest broadcasts.
			if (action.equals(i.getAction()) && (type == null || type.equals(i.getStringExtra("syncTYPE")))) {
				out.add(i);
			}
		}
		return out;
	}
}
