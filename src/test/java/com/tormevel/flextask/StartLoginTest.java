/*
 * Robolectric tests of the app's entry path: application start, splash, login and the start page
 * with its gates. Most tests call FlexConnectDevice.install and session to put data and a stored
 * session in place, build an activity through Screens and settle the looper. They then check what
 * was started through next, plus toasts, dialogs, sent broadcasts and table rows read through rows
 * and sql. gate folds session, startPage and next into one answer per case. Because next consumes
 * the started-activity queue, each read sees only activities started after the previous one.
 */
package com.tormevel.flextask;

import static com.tormevel.flextask.FlexConnectDevice.SYNC;
import static com.tormevel.flextask.FlexConnectDevice.rows;
import static com.tormevel.flextask.FlexConnectDevice.session;
import static com.tormevel.flextask.FlexConnectDevice.sql;
import static com.tormevel.flextask.Screens.click;
import static com.tormevel.flextask.Screens.sent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.tormevel.flexconnector.SyncCheckService;
import com.tormevel.flextask.home.CGAApp;
import com.tormevel.flextask.login.LoginActivity;
import com.tormevel.flextask.ui.CreatedActivity;
import com.tormevel.flextask.ui.HomeActivity;
import com.tormevel.flextask.ui.InterestedActivity;
import com.tormevel.flextask.ui.SplashActivity;
import com.tormevel.flextask.ui.StartPage;
import com.tormevel.flextask.ui.UnassignedActivity;
import com.tormevel.flextask.utils.ConnectControl;
import com.tormevel.flextask.widget.WidgetProviderCategoryOverviewAll;
import com.tormevel.utilities.CrashErrorReporter;
import com.tormevel.utilities.util_Persist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/** Start, login and start page, and the rules they rest on: FlexConnect check, session gate, sync gate, tile permissions. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {

	/**
	 * One hour in milliseconds, the span added to now for a session that has not timed out.
	 */
	private static final long HOUR = 3600 * 1000;
	private static final String LOGIN = LoginActivity.class.getName();
	/**
	 * Action of the logout broadcast; logoutEndsSession matches it both to find the widget
	 * receiver and to find the sent broadcast.
	 */
	private static final String LOGOUT = "com.tormevel.flexconnector.EmployeeLogout";

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Class name of the next activity started, or null. */
	private static String next() {
		Intent i = shadowOf(app()).getNextStartedActivity();
		// Assumes the started intent is explicit; one without a component would throw here.
		return i == null ? null : i.getComponent().getClassName();
	}

	/** Starts the start page and lets the gate, the sync check and the overlay's delay pass. */
	private static StartPage startPage() throws Exception {
		StartPage a = (StartPage) Screens.start(new Intent(app(), StartPage.class));
		Screens.settle(2000);
		return a;
	}

	private static boolean onHome(Activity a) {
		// A found home_control_mine view means the tile layout is in place; a missing one means
		// the page is still gated, waiting or prompting.
		return a.findViewById(R.id.home_control_mine) != null;
	}

	/** Where the start page goes with this session: "home", or the activity it started (having finished). */
	private static String gate(int eid, int company, int usergroup, long timeout) throws Exception {
		session(eid, company, usergroup, timeout);
		StartPage a = startPage();
		String next = next();
		// With no started activity the answer is "home" or "stuck". Otherwise it is the class
		// name, with " (not finished)" added when the page stayed open, so an expected LOGIN also
		// fails if the page lingers.
		return next == null ? (onHome(a) ? "home" : "stuck") : next + (a.isFinishing() ? "" : " (not finished)");
	}

	/**
	 * Whether the options menu the window holds shows "Update" (read from the window: Robolectric keeps no copy of a
	 * menu built by an onCreateOptionsMenu that does not call super).
	 */
	private static boolean updateShown(Activity a) throws Exception {
		// getPanelState is not public on the window class, so it is reached by reflection, and the
		// options-panel state's menu field is read the same way.
		Method panel = a.getWindow().getClass().getDeclaredMethod("getPanelState", int.class, boolean.class);
		panel.setAccessible(true);
		Object state = panel.invoke(a.getWindow(), Window.FEATURE_OPTIONS_PANEL, false);
		Field menu = state.getClass().getDeclaredField("menu");
		menu.setAccessible(true);
		// Visibility is read from the menu the panel holds, so it reflects the page's own updates
		// to that menu.
		return ((Menu) menu.get(state)).findItem(R.id.mnu_update).isVisible();
	}

	private static void connectivity(NetworkInfo info) {
		ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
		// A null NetworkInfo leaves no active network; the CONNECTIVITY_ACTION broadcast then
		// makes registered receivers re-read the state.
		shadowOf(cm).setActiveNetworkInfo(info);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The short settle lets the receivers' work run before the caller reads the menu.
		Screens.settle(100);
	}

	private static int iconOf(Activity a, int id) {
		// getCreatedFromResId gives the drawable resource the image came from, so icons are
		// compared by resource id.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The app process start installs the crash reporter and keeps the connection state. */
	@Test
	public void appStartInstallsCrashReporter() {
		assertTrue(app() instanceof CGAApp);
		// The default handler belongs to the whole JVM, so this reads what the application's start
		// left installed.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashErrorReporter);
		assertNotNull(((CGAApp) app()).getConnectionState());
	}

	/** The launcher's splash switches sync on for its connection types, then opens the start page (once) and closes. */
	@Test
	public void splashEnablesSyncAndOpensStartPage() throws Exception {
		FlexConnectDevice.install();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		String launcher = app().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
		assertEquals(SplashActivity.class.getName(), launcher);
		Activity splash = Screens.start(main.setClassName(app(), launcher));
		// After 500 ms nothing has been started yet; by 1500 ms in all the start page was started
		// and the splash is finishing.
		Screens.settle(500);
		assertNull(next());
		Screens.settle(1000);
		assertEquals(StartPage.class.getName(), next());
		assertTrue(splash.isFinishing());
		// Rows of sync_status with status=1 must be exactly the names in
		// ConnectControl.CONNECT_ENABLE; sets make the order of the ';'-joined rows irrelevant.
		assertEquals(new TreeSet<String>(Arrays.asList(ConnectControl.CONNECT_ENABLE)),
				new TreeSet<String>(Arrays.asList(rows("sync_status", "name", "status=1").split(";"))));
		// Paused and resumed within the delay (screen off and on): the start page still opens once.
		ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
		Screens.settle(500);
		// Pausing and resuming 500 ms in must not start a second launch; the null from the second
		// next proves a single start.
		c.pause().resume();
		Screens.settle(1500);
		assertEquals(StartPage.class.getName(), next());
		assertNull(next());
	}

	/** Log in with a trimmed, mixed-case username; empty fields are refused with a toast. */
	@Test
	public void loginStoresSessionAndOpensStartPage() throws Exception {
		FlexConnectDevice.install();
		Activity login = Screens.start(new Intent(app(), LoginActivity.class));
		EditText user = (EditText) login.findViewById(R.id.customer_id);
		// With both fields empty, the username is refused first.
		click(login, R.id.customer_setup_button);
		assertEquals("Username cannot be empty", ShadowToast.getTextOfLatestToast());
		// Surrounding spaces and mixed case are accepted in the username field, yet the empty
		// password is still refused.
		user.setText("  JSmith ");
		click(login, R.id.customer_setup_button);
		assertEquals("Password cannot be empty", ShadowToast.getTextOfLatestToast());
		// Neither refused attempt started an activity.
		assertNull(next());
		((EditText) login.findViewById(R.id.customer_passcode)).setText("secret");
		click(login, R.id.customer_setup_button);
		// The followed chain ends on the start page showing tiles, which it does only with a valid
		// stored session, so login saved one.
		Activity shown = Screens.follow(login, 2000);
		assertTrue(login.isFinishing());
		assertTrue(shown instanceof StartPage);
		assertTrue(onHome(shown));
	}

	/** A signed-in employee gets the tile screen with the company logo (without a session the login opens: sessionGate). */
	@Test
	public void startPageShowsTilesOrLogin() throws Exception {
		FlexConnectDevice.install();
		// The timeout is only a second ahead; the second startPage below settles another 2000 ms,
		// past that first timeout.
		session(1, 0, 1, System.currentTimeMillis() + 1000);
		StartPage a = startPage();
		assertNull(next());
		assertTrue(onHome(a));
		assertNotNull(((ImageView) a.findViewById(R.id.home_companylogo)).getDrawable());
		assertTrue(Screens.texts(a.getWindow().getDecorView()).contains("My Tasks"));
		// The visit pushed the timeout an hour ahead: a visit past the first timeout still gets the tiles.
		assertTrue(onHome(startPage()));
		assertNull(next());
	}

	/** Each tile opens its list; with no WO permission the unassigned tile answers "Insufficient Permissions". */
	@Test
	public void tilesOpenTheirLists() throws Exception {
		FlexConnectDevice.install();
		session(1, 0, 1, System.currentTimeMillis() + HOUR);
		StartPage a = startPage();
		int[] tiles = { R.id.home_control_mine, R.id.home_control_createbyme, R.id.home_control_interested,
				R.id.home_control_unassigned };
		Class<?>[] lists = { HomeActivity.class, CreatedActivity.class, InterestedActivity.class, UnassignedActivity.class };
		// Each next consumes the started intent, so every tile is checked on its own.
		for (int i = 0; i < tiles.length; i++) {
			click(a, tiles[i]);
			assertEquals(lists[i].getName(), next());
		}
		// Removing the WO right after the page was built still takes effect, so the permission is
		// read at the click.
		sql("UPDATE usergroups SET wo=0 WHERE _id=1");
		click(a, R.id.home_control_unassigned);
		assertEquals("Insufficient Permissions", ShadowToast.getTextOfLatestToast());
		assertNull(next());
	}

	/** Losing connectivity hides the "Update" menu item, getting it back shows it again. */
	@Test
	public void offlineHidesUpdate() throws Exception {
		FlexConnectDevice.install();
		session(1, 0, 1, System.currentTimeMillis() + HOUR);
		StartPage a = startPage();
		assertTrue(updateShown(a));
		// Passing null leaves no active network.
		connectivity(null);
		assertFalse(updateShown(a));
		connectivity(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
				0, true, NetworkInfo.State.CONNECTED));
		assertTrue(updateShown(a));
	}

	/** Log out after confirming ("No" keeps the session): session -1, logout broadcast, next start goes to login. */
	@Test
	public void logoutEndsSession() throws Exception {
		FlexConnectDevice.install();
		session(1, 0, 1, System.currentTimeMillis() + HOUR);
		StartPage a = startPage();
		// With no widget placed the overview provider redraws widget id 0 on logout: a device ignores an id no widget
		// holds, Robolectric's AppWidgetManager throws. Its receiver is left out here (the widgets' test covers it).
		for (BroadcastReceiver r : shadowOf(app()).getReceiversForIntent(new Intent(LOGOUT))) {
			if (r instanceof WidgetProviderCategoryOverviewAll) {
				app().unregisterReceiver(r);
			}
		}
		shadowOf(a).clickMenuItem(R.id.mnu_logout);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to logout?", shadowOf(confirm).getMessage().toString());
		// "No" (negative) leaves the page open and the stored eid at 1.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.settle(100);
		assertFalse(a.isFinishing());
		assertEquals(1, util_Persist.retrieveSession(app()).getSession_eid());
		shadowOf(a).clickMenuItem(R.id.mnu_logout);
		// "Yes" (positive) finishes the page, stores eid -1 and sends the LOGOUT broadcast.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle(100);
		assertTrue(a.isFinishing());
		assertEquals(-1, util_Persist.retrieveSession(app()).getSession_eid());
		assertFalse(sent(LOGOUT, null).isEmpty());
		// A fresh start page with eid -1 then starts the login activity and finishes itself.
		StartPage again = (StartPage) Screens.start(new Intent(app(), StartPage.class));
		Screens.settle(1500);
		assertEquals(LOGIN, next());
		assertTrue(again.isFinishing());
	}

	/** "Update" makes the task tables due for sync, asks FlexConnect to sync and says so. */
	@Test
	public void updateRequestsSync() throws Exception {
		FlexConnectDevice.install();
		session(1, 0, 1, System.currentTimeMillis() + HOUR);
		StartPage a = startPage();
		// Both ends are shifted back a second, so the expected rows have next set to the click
		// time less one second.
		long before = System.currentTimeMillis() - 1000;
		shadowOf(a).clickMenuItem(R.id.mnu_update);
		long after = System.currentTimeMillis() - 1000;
		assertEquals("Update Requested", ShadowToast.getTextOfLatestToast());
		assertFalse(sent(SYNC, null).isEmpty());
		// The marked rows must be exactly these seven task tables, no more and no fewer.
		assertEquals(new TreeSet<String>(Arrays.asList("workorders", "workorderelement", "wo_cc", "workordercomment",
				"workordercategory", "wo_files", "projects")),
				new TreeSet<String>(Arrays.asList(rows("sync_status", "name", "next BETWEEN " + before + " AND " + after)
						.split(";"))));
	}

	/** The start page's help overlay shows once; Done saves it for that employee, who does not see it again. */
	@Test
	public void helpOverlayShowsOnce() throws Exception {
		FlexConnectDevice.install();
		session(1, 0, 1, System.currentTimeMillis() + HOUR);
		startPage();
		Dialog overlay = ShadowDialog.getLatestDialog();
		assertTrue(overlay.isShowing());
		assertTrue(Screens.texts(overlay.getWindow().getDecorView()).contains("Tap a tile to open a task list"));
		overlay.findViewById(R.id.doneButton).performClick();
		assertFalse(overlay.isShowing());
		// The saved row is keyed by company 0 and employee 1 with a positive date and holds the
		// screen key.
		assertEquals("flextask.start_page", rows("help_overlay", "screen", "company=0 AND employeeid=1 AND date>0"));
		// Dialogs shown so far, the baseline for the later visits.
		int shown = ShadowDialog.getShownDialogs().size();
		startPage();
		// The same employee's second visit shows no new dialog.
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		// Employee 2 has no saved row, so one more dialog is shown: the record is per employee.
		session(2, 0, 2, System.currentTimeMillis() + HOUR);
		startPage();
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
	}

	/** The start page's session gate: timeout, logged out, unknown or inactive employee, "support" (status 1 and the active flag, as everyone), sub-employees, personal device. */
	@Test
	public void sessionGate() throws Exception {
		FlexConnectDevice.install();
		// Employee 3 has status 1 but user_active 0; employee 4 is "support" with both off;
		// subemployee 2 hangs under subid 1 with status 0 and usergroup 2.
		sql("INSERT INTO employees (_id, firstname, surname, profilepicture, username, status, user_active, usergroup)"
				+ " VALUES (3, 'Ann', 'Old', '', 'aold', 1, 0, 1), (4, 'Help', 'Desk', '', 'support', 0, 0, 1);\n"
				+ "INSERT INTO subemployees (_id, subid, firstname, surname, profilepic, username, status, usergroup)"
				+ " VALUES (2, 1, 'Sam', 'Gone', '', 'sgone', 0, 2)");
		long now = System.currentTimeMillis();
		// Eid 1 with an hour left reaches home; an expired timeout, eid -1 and unknown eid 9 each
		// go to login.
		assertEquals("home", gate(1, 0, 1, now + HOUR));
		assertEquals(LOGIN, gate(1, 0, 1, now - 1000));
		assertEquals(LOGIN, gate(-1, 0, 1, now + HOUR));
		assertEquals(LOGIN, gate(9, 0, 1, now + HOUR));
		assertEquals(LOGIN, gate(3, 0, 1, now + HOUR));
		// Turning an inactive employee away also resets the stored eid to 0.
		assertEquals(0, util_Persist.retrieveSession(app()).getSession_eid());
		// "support" passes only once both status and user_active are 1, like any employee.
		assertEquals(LOGIN, gate(4, 0, 1, now + HOUR));
		sql("UPDATE employees SET status=1 WHERE _id=4");
		assertEquals(LOGIN, gate(4, 0, 1, now + HOUR));
		sql("UPDATE employees SET user_active=1 WHERE _id=4");
		assertEquals("home", gate(4, 0, 1, now + HOUR));
		// In company 1, eid 1 reaches home, while eid 2, the subemployee row with status 0, goes
		// to login.
		assertEquals("home", gate(1, 1, 2, now + HOUR));
		assertEquals(LOGIN, gate(2, 1, 2, now + HOUR));
		sql("UPDATE connectionstate SET personalDevice=1");
		// onCreate runs again so the application re-reads connectionstate with personalDevice=1;
		// then an expired timeout still reaches home, while eid -1 still goes to login.
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals("home", gate(1, 0, 1, now - 1000));
		assertEquals(LOGIN, gate(-1, 0, 1, now + HOUR));
	}

	/** Without FlexConnect the start page asks to install it (OK opens its market page) and goes no further. */
	@Test
	public void flexConnectMissing() throws Exception {
		// No install here, so the connector the page checks for is absent.
		session(1, 0, 1, System.currentTimeMillis() + HOUR);
		ActivityController<StartPage> c = Robolectric.buildActivity(StartPage.class).setup();
		Screens.settle(2000);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("FlexConnect Application", shadowOf(prompt).getTitle().toString());
		assertNull(next());
		assertFalse(onHome(c.get()));
		// The neutral button is the OK that starts the market view.
		prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Screens.settle(100);
		Intent market = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.tormevel.flexconnector", market.getDataString());
		c.pause().stop().destroy();
	}

	/** The tiles wait on "Sync in Operation" while FlexConnect's doCheck answers non-zero, polling once a second across a pause; recreation skips the wait. */
	@Test
	public void syncGate() throws Exception {
		FlexConnectDevice.install();
		final boolean[] busy = { true };
		final List<Integer> asked = new ArrayList<Integer>();
		ComponentName sync = new ComponentName(FlexConnectDevice.PACKAGE, FlexConnectDevice.PACKAGE + ".service.SyncCheck");
		// Binding to the SyncCheck component returns this stub, which records each control
		// argument and answers 1 while busy[0] is set.
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(sync), sync,
				new SyncCheckService.Stub() {
					@Override
					public int doCheck(int control) {
						asked.add(control);
						return busy[0] ? 1 : 0;
					}
				});
		session(1, 0, 1, System.currentTimeMillis() + HOUR);
		ActivityController<StartPage> c = Robolectric.buildActivity(StartPage.class).setup();
		// After 2500 ms the page still shows the wait text, and the first three checks used
		// controls 1, 1 and 2.
		Screens.settle(2500);
		assertFalse(onHome(c.get()));
		assertTrue(Screens.texts(c.get().getWindow().getDecorView()).contains("Sync in Operation\nPlease Wait"));
		assertEquals(Arrays.asList(1, 1, 2), asked.subList(0, 3));
		// Paused and resumed while pending: one poll a second goes on, not two.
		c.pause().resume();
		int before = asked.size();
		Screens.settle(2500);
		// 2500 ms after the resume adds exactly two polls; a second poller would have added about
		// four.
		assertEquals(before + 2, asked.size());
		// Once doCheck answers 0, the next poll builds the tiles.
		busy[0] = false;
		Screens.settle(1000);
		assertTrue(onHome(c.get()));
		int polls = asked.size();
		Screens.settle(2000);
		// No polls are made after the tiles appear.
		assertEquals(polls, asked.size());
		busy[0] = true;
		// The recreated page shows the tiles at once although doCheck would answer busy, and it
		// makes no new check.
		c.recreate();
		assertTrue(onHome(c.get()));
		Screens.settle(2000);
		assertEquals(polls, asked.size());
	}

	/** Tile rules: external-company staff get disabled icons and only "My Tasks"; WO level 1 is enough for unassigned. */
	@Test
	public void tilePermissions() throws Exception {
		FlexConnectDevice.install();
		// Company 1 with usergroup 2 is the external-company case.
		session(1, 1, 2, System.currentTimeMillis() + HOUR);
		StartPage a = startPage();
		assertEquals(R.drawable.home_interested_disabled, iconOf(a, R.id.image_control_interested));
		assertEquals(R.drawable.home_createdbyme_disabled, iconOf(a, R.id.image_control_createbyme));
		assertEquals(R.drawable.home_unassigned_disabled, iconOf(a, R.id.image_control_unassigned));
		for (int tile : new int[] { R.id.home_control_createbyme, R.id.home_control_interested,
				R.id.home_control_unassigned }) {
			// Toasts are reset for each tile so that each message checked is the one that tile
			// produced.
			ShadowToast.reset();
			click(a, tile);
			assertEquals("Not Available to External Employees", ShadowToast.getTextOfLatestToast());
			assertNull(next());
		}
		click(a, R.id.home_control_mine);
		assertEquals(HomeActivity.class.getName(), next());
		// Back in company 0, usergroup 2 reaches the unassigned list.
		session(2, 0, 2, System.currentTimeMillis() + HOUR);
		click(startPage(), R.id.home_control_unassigned);
		assertEquals(UnassignedActivity.class.getName(), next());
	}
}
