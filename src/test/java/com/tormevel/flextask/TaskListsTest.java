/*
 * Runs the four task lists (HomeActivity, CreatedActivity, InterestedActivity, UnassignedActivity)
 * under Robolectric on FlexConnectDevice's example rows plus per-test SQL, and checks which task
 * numbers each list shows, in what order, and what its filter menu offers. login installs the
 * data, applies the statements and sets the session; open starts a screen and waits past its sync
 * gate; list and rows read the shown list back. pick drives the sliding or docked filter menu, and
 * sort calls the screen's filterClick directly. The last tests cover the session gate, the polling
 * of a bound SyncCheckService, and a device without the sync app.
 */
package com.tormevel.flextask;

import static com.tormevel.flextask.FlexConnectDevice.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.tormevel.flexconnector.SyncCheckService;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flextask.login.LoginActivity;
import com.tormevel.flextask.ui.CreatedActivity;
import com.tormevel.flextask.ui.HomeActivity;
import com.tormevel.flextask.ui.InterestedActivity;
import com.tormevel.flextask.ui.UnassignedActivity;
import com.tormevel.flextask.ui.newTask.NewTaskActivity;
import com.tormevel.flextask.ui.viewTask.TaskActivity;
import com.tormevel.utilities.util_Persist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The task lists: my tasks, created by me, interested in and unassigned, with their filter
 * menus, through the app's own screens on FlexConnect's example data (John Smith, employee 1, is signed in).
 */
@RunWith(RobolectricTestRunner.class)
public class TaskListsTest {

	/**
	 * More tasks: project 2 (Warehouse); WO-0001 moved there, started 10 days ago; unassigned WO-0006 (project 2,
	 * Cleaning, created by John, John CC'd and read) and WO-0007 (project 2, Maintenance); John CC'd, unread, on
	 * WO-0003.
	 */
	private static final String MORE = "INSERT INTO projects (_id, name, reference, categoryid, region, country)"
			+ " VALUES (2, 'Warehouse', 'WH-02', 2, '', '');\n"
			+ "UPDATE DATA_WO_workorder SET projectid=2, startdate=strftime('%s','now')-10*86400 WHERE _id=1;\n"
			+ "INSERT INTO DATA_WO_workorder (_id, number, name, description, status, priority, category, projectid,"
			+ " companyid, owner, creator, startdate, duedate, source, sourceid) VALUES"
			+ " (6, 'WO-0006', 'Sweep loading bay', '', 1, 1, 3, 2, 0, 0, 1, strftime('%s','now')-5*86400,"
			+ " strftime('%s','now')+10*86400, 'Manual', '0-1'),"
			+ " (7, 'WO-0007', 'Service forklift', '', 1, 2, 1, 2, 0, 0, 2, strftime('%s','now')-3*86400,"
			+ " strftime('%s','now')+5*86400, 'Manual', '0-2');\n"
			+ "INSERT INTO wo_cc (_id, woid, cid, company, read, active) VALUES (2, 3, 1, 'E', 0, 1), (3, 6, 1, 'E', 1, 1);\n";

	private static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	/** FlexConnect with the example data plus the statements given; employee eid of company 0 signed in. */
	private static void login(int eid, String... sql) {
		// Installed again in each call, so the statements always apply to fresh example data; the
		// session is set last, one hour ahead.
		FlexConnectDevice.install();
		for (String s : sql) {
			// Each argument goes to sql as passed; MORE holds several statements separated by
			// ";\n".
			sql(s);
		}
		session(eid, 0, System.currentTimeMillis() + 3600000);
	}

	private static void session(int eid, int company, long timeout) {
		// The third argument is always 0 here.
		FlexConnectDevice.session(eid, company, 0, timeout);
	}

	/** Starts the screen as the system does and lets its sync gate pass. */
	private static Activity open(Class<? extends Activity> screen) throws Exception {
		return open(new Intent(ctx(), screen));
	}

	private static Activity open(Intent intent) throws Exception {
		// Settled 1500 ms so the sync gate has passed before the list is read.
		Activity a = Screens.start(intent);
		Screens.settle(1500);
		return a;
	}

	/** The numbers of the listed tasks in order, or the empty list's message. */
	private static String list(Activity a) {
		return rows(a, false);
	}

	/** As list, with "*" after each task showing the new-star. */
	private static String rows(Activity a, boolean stars) {
		// With the list view absent, the screen shows its empty-list message in error_box.
		ListView lv = a.findViewById(R.id.list_clear);
		if (lv == null) {
			return ((TextView) a.findViewById(R.id.error_box)).getText().toString();
		}
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < lv.getCount(); i++) {
			// Rows come from the adapter, not laid-out children, so every row counts whether on
			// screen or not.
			View row = lv.getAdapter().getView(i, null, lv);
			out.append(i > 0 ? " " : "").append(((TextView) row.findViewById(R.id.row_work_order_number)).getText());
			if (stars && row.findViewById(R.id.image_star_new).getVisibility() == View.VISIBLE) {
				out.append('*');
			}
		}
		return out.toString();
	}

	private static SlidingMenu menu(Activity a) {
		return ((SlidingFragmentActivity) a).getSlidingMenu();
	}

	/** True when the filter menu sits in the screen's content (docked), not behind it. */
	private static boolean docked(Activity a) {
		// The menu's list found inside the sliding menu's content means it is docked.
		return menu(a).getContent().findViewById(R.id.expandableListViewMenu) != null;
	}

	/** Opens the filter menu (when it slides), expands the group and clicks its entry with that text. */
	private static void pick(Activity a, int group, String label) {
		// A sliding menu is shown first so its list is attached and clickable.
		if (!docked(a)) {
			menu(a).showMenu();
		}
		ExpandableListView groups = a.findViewById(R.id.expandableListViewMenu);
		groups.expandGroup(group);
		Screens.settle(100);
		for (int i = 0; i < groups.getChildCount(); i++) {
			View v = groups.getChildAt(i);
			if (v.getId() == R.id.menu_list_item_text_child && label.equals(((TextView) v).getText().toString())) {
				// Only laid-out children are searched; adding the first visible position turns the
				// child index into the adapter position.
				int pos = groups.getFirstVisiblePosition() + i;
				groups.performItemClick(v, pos, groups.getItemIdAtPosition(pos));
				Screens.settle(100);
				return;
			}
		}
		fail("No entry " + label + " in the menu: " + Screens.texts(groups));
	}

	/** A finger swipe from the left edge to the right across the screen. */
	private static void swipe(Activity a) {
		SlidingMenu sm = menu(a);
		long t = SystemClock.uptimeMillis();
		float y = sm.getHeight() / 2f;
		// Down at 5 px, moves to 60 px and then 90% of the width, lifts there, all at mid-height
		// and 10 ms apart.
		float[] x = { 5, 60, sm.getWidth() * 0.9f, sm.getWidth() * 0.9f };
		int[] action = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			sm.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action[i], x[i], y, 0));
		}
		Screens.settle(100);
	}

	private static Intent started() {
		// Takes the next started activity off the queue, or null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** My open, started tasks, due first, each row with number, name, project, priority and category. */
	@Test
	public void seeMyTasks() throws Exception {
		login(1);
		// Started without open's settle so the sync overlay can be seen before it goes.
		Activity a = Screens.start(new Intent(ctx(), HomeActivity.class));
		assertTrue(Screens.texts(a.getWindow().getDecorView()).contains("Sync in Operation"));
		Screens.settle(1500);
		assertEquals(" Tasks - John", a.getTitle().toString());
		// WO-0002 before WO-0001: the earlier due date first.
		assertEquals("WO-0002 WO-0001", list(a));
		ListView lv = a.findViewById(R.id.list_clear);
		View row = lv.getAdapter().getView(0, null, lv);
		String texts = Screens.texts(row);
		for (String t : new String[] { "Check fire extinguishers", "Head Office [HO-01]", "H", "HAS" }) {
			// Each text must be followed by a newline, so "H" is matched whole and not inside
			// "HAS".
			assertTrue(t + " in " + texts, texts.contains(t + "\n"));
		}
		int overdue = ((TextView) row.findViewById(R.id.row_work_order_duedate)).getCurrentTextColor();
		// The first row is overdue and shows the class_bad colour; the second's due date is grey.
		assertEquals(a.getResources().getColor(R.color.class_bad), overdue);
		row = lv.getAdapter().getView(1, null, lv);
		assertEquals(Color.GRAY, ((TextView) row.findViewById(R.id.row_work_order_duedate)).getCurrentTextColor());
	}

	/** A swipe opens the sliding filter menu; a category filters the list and closes the menu; clear. */
	@Test
	public void filterAndClearMyTasks() throws Exception {
		login(1);
		Activity a = open(HomeActivity.class);
		// On the default screen the menu slides and starts closed.
		assertFalse(docked(a));
		assertFalse(menu(a).isMenuShowing());
		swipe(a);
		assertTrue(menu(a).isMenuShowing());
		// Group 1 holds the categories.
		pick(a, 1, "Maintenance");
		assertEquals("WO-0001", list(a));
		assertFalse(menu(a).isMenuShowing());
		shadowOf(a).clickMenuItem(R.id.mnu_clearFilters);
		Screens.settle(100);
		assertEquals("Filters Cleared", ShadowToast.getTextOfLatestToast());
		assertEquals("WO-0002 WO-0001", list(a));
	}

	/** On a large landscape screen the filter menu is docked beside the list and no swipe slides it. */
	@Test
	@Config(qualifiers = "large-land")
	public void dockedFilterMenuOnLargeScreens() throws Exception {
		login(1);
		Activity a = open(HomeActivity.class);
		assertTrue(docked(a));
		swipe(a);
		assertFalse(menu(a).isMenuShowing());
		// Group 2 holds the sorts; due date descending puts WO-0001 first.
		pick(a, 2, "Due Date - DESC");
		assertEquals("WO-0001 WO-0002", list(a));
	}

	/** The open tasks I created, whoever owns them. */
	@Test
	public void tasksCreatedByMe() throws Exception {
		login(1);
		Activity a = open(CreatedActivity.class);
		assertEquals("Tasks Created by John", a.getTitle().toString());
		assertEquals("WO-0002 WO-0003", list(a));
	}

	/** The tasks I am CC'd on, not a sub-employee's of the same id; someone on no CC list gets the empty-list message and an empty menu. */
	@Test
	public void tasksImInterestedIn() throws Exception {
		// A CC row for employee 1 under company S on task 2 must not list task 2, since the test
		// expects only WO-0004.
		login(1, "INSERT INTO wo_cc (woid, cid, company, active) VALUES (2, 1, 'S', 1)");
		Activity a = open(InterestedActivity.class);
		assertEquals("Interested In Tasks - John", a.getTitle().toString());
		assertEquals("WO-0004", list(a));
		// Only the session changes; the data stays.
		session(2, 0, System.currentTimeMillis() + 3600000);
		a = open(InterestedActivity.class);
		assertEquals("No Interested In Tasks for Mary", list(a));
		ExpandableListView groups = a.findViewById(R.id.expandableListViewMenu);
		// The empty project group offers only "...".
		assertEquals(1, groups.getExpandableListAdapter().getChildrenCount(0));
		assertEquals("...", groups.getExpandableListAdapter().getChild(0, 0));
	}

	/** The open tasks nobody owns. */
	@Test
	public void unassignedTasks() throws Exception {
		login(1);
		Activity a = open(UnassignedActivity.class);
		assertEquals("Unassigned Tasks", a.getTitle().toString());
		assertEquals("WO-0005", list(a));
	}

	/** Tapping a row of each list opens that task. */
	@Test
	public void openTaskFromEachList() throws Exception {
		login(1);
		Class<?>[] screens = { HomeActivity.class, CreatedActivity.class, InterestedActivity.class,
				UnassignedActivity.class };
		// The woid each list's first row should open.
		int[] first = { 2, 2, 4, 5 };
		for (int i = 0; i < screens.length; i++) {
			@SuppressWarnings("unchecked")
			Activity a = open((Class<? extends Activity>) screens[i]);
			ListView lv = a.findViewById(R.id.list_clear);
			assertNotNull(lv.getChildAt(0));
			lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
			Intent task = started();
			assertEquals(TaskActivity.class.getName(), task.getComponent().getClassName());
			assertEquals(first[i], task.getIntExtra("woid", 0));
			// Only the task from the home list is opened, to check it shows its number.
			if (i == 0) {
				Activity shown = open(task);
				assertFalse(shown.isFinishing());
				assertTrue(Screens.texts(shown.getWindow().getDecorView()).contains("WO-0002"));
			}
		}
	}

	/** "New Task" opens the composer with WO level 2; less gets a warning; external staff don't see it. */
	@Test
	public void newTaskFromListMenu() throws Exception {
		login(1);
		Activity a = open(InterestedActivity.class);
		shadowOf(a).clickMenuItem(R.id.mnu_new_task);
		assertEquals(NewTaskActivity.class.getName(), started().getComponent().getClassName());

		// Employee 2 gets no composer, only the alert.
		session(2, 0, System.currentTimeMillis() + 3600000);
		a = open(HomeActivity.class);
		shadowOf(a).clickMenuItem(R.id.mnu_new_task);
		assertNull(started());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("You do not have suffient permissions to Add new Task", shadowOf(d).getMessage().toString());

		// Company 1 hides the item; a fresh RoboMenu shows what onCreateOptionsMenu makes.
		session(1, 1, System.currentTimeMillis() + 3600000);
		a = open(HomeActivity.class);
		Menu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		assertFalse(m.findItem(R.id.mnu_new_task).isVisible());
	}

	/** Each other list's menu filters by project (1) and category (2) and sorts by label (3); clear. A sort text without its direction sorts ascending (each list). */
	@Test
	public void filtersAndSortsOfEachList() throws Exception {
		// Each pick replaces the previous filter rather than adding to it: in the interested list
		// Warehouse leaves WO-0006, then Health and Safety gives WO-0003, and the sorts list all
		// three again.
		login(1, MORE);
		check(CreatedActivity.class, "WO-0002 WO-0003 WO-0006", "WO-0006", "Cleaning", "WO-0006",
				"WO-0003 WO-0006 WO-0002", "WO-0006 WO-0003 WO-0002", "WO-0002 WO-0006 WO-0003");
		check(InterestedActivity.class, "WO-0004 WO-0003 WO-0006", "WO-0006", "Health and Safety", "WO-0003",
				"WO-0004 WO-0003 WO-0006", "WO-0006 WO-0003 WO-0004", "WO-0006 WO-0003 WO-0004");
		check(UnassignedActivity.class, "WO-0005 WO-0007 WO-0006", "WO-0007 WO-0006", "Maintenance",
				"WO-0005 WO-0007", "WO-0005 WO-0007 WO-0006", "WO-0006 WO-0007 WO-0005", "WO-0006 WO-0007 WO-0005");
		Activity a = open(HomeActivity.class);
		// Ascending start date puts WO-0001, started 10 days ago, first.
		sort(a, "Start Date");
		assertEquals("WO-0001 WO-0002", list(a));
		sort(a, "Due Date");
		assertEquals("WO-0002 WO-0001", list(a));
	}

	/** The host's filter callback, as its menu calls it, with a sort (3) text. */
	private static void sort(Activity a, String text) throws Exception {
		// Looked up on the runtime class, so a screen without a public filterClick(int, String)
		// throws NoSuchMethodException.
		a.getClass().getMethod("filterClick", int.class, String.class).invoke(a, 3, text);
		Screens.settle(100);
	}

	private static void check(Class<? extends Activity> screen, String all, String warehouse, String category,
			String byCategory, String startDesc, String dueDesc, String startAsc) throws Exception {
		Activity a = open(screen);
		// Arguments in order: whole list, after project, category label, after category, start
		// descending, due descending, start ascending.
		assertEquals(all, list(a));
		pick(a, 0, "Warehouse [WH-02]");
		assertEquals(warehouse, list(a));
		pick(a, 1, category);
		assertEquals(byCategory, list(a));
		pick(a, 2, "Start Date - DESC");
		assertEquals(startDesc, list(a));
		pick(a, 2, "Due Date - DESC");
		assertEquals(dueDesc, list(a));
		sort(a, "Start Date");
		assertEquals(startAsc, list(a));
		shadowOf(a).clickMenuItem(R.id.mnu_clearFilters);
		Screens.settle(100);
		assertEquals(all, list(a));
	}

	/** A menu offers only the projects and categories of its own list. */
	@Test
	public void menuOffersOnlyListedProjectsAndCategories() throws Exception {
		login(1);
		Activity a = open(HomeActivity.class);
		ExpandableListView groups = a.findViewById(R.id.expandableListViewMenu);
		// Three groups; the only project is Head Office because both of the user's tasks are
		// there.
		assertEquals(3, groups.getExpandableListAdapter().getGroupCount());
		assertEquals("Project", groups.getExpandableListAdapter().getGroup(0));
		assertEquals(1, groups.getExpandableListAdapter().getChildrenCount(0));
		assertEquals("Head Office [HO-01]", groups.getExpandableListAdapter().getChild(0, 0));
		assertEquals(2, groups.getExpandableListAdapter().getChildrenCount(1));
		assertEquals("Health and Safety", groups.getExpandableListAdapter().getChild(1, 0));
		assertEquals("Maintenance", groups.getExpandableListAdapter().getChild(1, 1));
	}

	/** Empty lists say why, and their menus' empty groups offer only "...". */
	@Test
	public void emptyListsMessages() throws Exception {
		// Every task closed, so each list is empty.
		login(1, "UPDATE DATA_WO_workorder SET status=0;\n");
		Activity a = open(HomeActivity.class);
		assertEquals("No Pending Tasks for John", list(a));
		// Picking "..." changes nothing.
		pick(a, 0, "...");
		assertEquals("No Pending Tasks for John", list(a));
		assertEquals("No Created Tasks by John", list(open(CreatedActivity.class)));
		assertEquals("No Interested In Tasks for John", list(open(InterestedActivity.class)));
		a = open(UnassignedActivity.class);
		assertEquals("No Unassigned Tasks", list(a));
		pick(a, 1, "...");
		assertEquals("No Unassigned Tasks", list(a));
	}

	/** MessageRead: star = unread: my own company-0 task by its flag (not my CC row), others' by my CC row. */
	@Test
	public void newStarRule() throws Exception {
		// WO-0008 is employee 1's task in company 1 with read_assigned 0 and a read CC row;
		// WO-0002 gets an unread CC row for employee 1.
		login(1, MORE, "INSERT INTO DATA_WO_workorder (_id, number, name, status, category, projectid, companyid,"
				+ " owner, creator, startdate, duedate, read_assigned) VALUES (8, 'WO-0008', 'Sub job', 1, 1, 1, 1, 1,"
				+ " 2, strftime('%s','now')-86400, strftime('%s','now')+20*86400, 0);\n"
				+ "INSERT INTO wo_cc (_id, woid, cid, company, read, active) VALUES (8, 2, 1, 'E', 0, 1),"
				+ " (9, 8, 1, 'E', 1, 1);\n");
		assertEquals("WO-0002 WO-0001*", rows(open(HomeActivity.class), true));
		// WO-0002 has an unread CC row but no star, being judged by its own flag; WO-0008 has no
		// star because its CC row is read.
		assertEquals("WO-0002 WO-0004* WO-0003* WO-0006 WO-0008", rows(open(InterestedActivity.class), true));
		assertEquals("WO-0005 WO-0007 WO-0006", rows(open(UnassignedActivity.class), true));
	}

	/** Unassigned rule: selectprojects 0 all, 1 own projects (also when filtered), 2 granted category (none: all). */
	@Test
	public void unassignedRestrictedByUserGroup() throws Exception {
		login(1, MORE);
		assertEquals("WO-0005 WO-0007 WO-0006", list(open(UnassignedActivity.class)));
		sql("UPDATE usergroups SET selectprojects=1 WHERE _id=1;\n");
		Activity a = open(UnassignedActivity.class);
		// With selectprojects 1 only WO-0005 remains.
		assertEquals("WO-0005", list(a));
		pick(a, 1, "Maintenance");
		// A category filter cannot bring back the hidden tasks.
		assertEquals("WO-0005", list(a));
		sql("UPDATE usergroups SET selectprojects=2 WHERE _id=1;\n");
		assertEquals("WO-0005 WO-0007 WO-0006", list(open(UnassignedActivity.class)));
		sql("INSERT INTO projectpermissions (_id, employeeid, projectid, catid) VALUES (2, 1, 0, 1);\n");
		// A grant for category 1 leaves WO-0005 and WO-0007 and drops WO-0006, category 3.
		assertEquals("WO-0005 WO-0007", list(open(UnassignedActivity.class)));
	}

	/** The category intent's filter applies once, survives recreation without a sync wait, clears. */
	@Test
	public void intentFilterSurvivesRecreationOnce() throws Exception {
		login(1);
		// FILTER_TYPE 2 with text "1" filters to category 1, leaving WO-0001.
		Intent i = new Intent(ctx(), HomeActivity.class).putExtra("FILTER_TYPE", 2).putExtra("FILTER_TEXT", "1");
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, i).setup();
		Screens.settle(1500);
		assertEquals("WO-0001", list(c.get()));
		c.recreate();
		// A 100 ms settle is enough after recreation, so no sync wait comes back.
		Screens.settle(100);
		assertEquals("WO-0001", list(c.get()));
		shadowOf(c.get()).clickMenuItem(R.id.mnu_clearFilters);
		Screens.settle(100);
		assertEquals("WO-0002 WO-0001", list(c.get()));
	}

	/** Expired session -> login on each list; a personal device passes; a pass stores usergroup, +1 h. */
	@Test
	public void sessionGate() throws Exception {
		login(1);
		long now = System.currentTimeMillis();
		// The session expired a second ago.
		session(1, 0, now - 1000);
		for (Class<? extends Activity> screen : java.util.Arrays.asList(HomeActivity.class, CreatedActivity.class,
				InterestedActivity.class, UnassignedActivity.class)) {
			Activity a = open(screen);
			// The message names the screen whose check failed.
			assertEquals(screen.getName(), LoginActivity.class.getName(), started().getComponent().getClassName());
			assertTrue(a.isFinishing());
		}
		sql("UPDATE connectionstate SET personalDevice=1");
		// onCreate runs again so the application reads the personal-device flag.
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals("WO-0002 WO-0001", list(open(HomeActivity.class)));
		Session s = util_Persist.retrieveSession(ctx());
		assertEquals(1, s.getSession_usergroup());
		// The pass extends the timeout to at least an hour from the test's start.
		assertTrue(s.getSession_timeout() >= now + 3600000);
	}

	/** On each list, while FlexConnect syncs, the list polls once a second, across a pause and a failed check; a closed list stops. */
	@Test
	public void syncGateOfEachList() throws Exception {
		login(1);
		// A one-element array so the anonymous stub can read and reset it.
		final boolean[] fail = { false };
		final List<Integer> asked = new ArrayList<Integer>();
		ComponentName sync = new ComponentName(FlexConnectDevice.PACKAGE, FlexConnectDevice.PACKAGE + ".service.SyncCheck");
		// Any bind to the SyncCheck component gets this stub, which records each control and
		// reports 1.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent().setComponent(sync), sync, new SyncCheckService.Stub() {
					@Override
					public int doCheck(int control) throws RemoteException {
						asked.add(control);
						if (fail[0]) {
							fail[0] = false;
							// Thrown once, then the flag resets so later checks succeed.
							throw new RemoteException();
						}
						return 1;
					}
				});
		for (Class<? extends Activity> screen : Arrays.asList(HomeActivity.class, CreatedActivity.class,
				InterestedActivity.class, UnassignedActivity.class)) {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(screen).setup();
			Screens.settle(1500);
			c.pause().resume();
			int before = asked.size();
			// After pause and resume, 2500 ms bring exactly two more checks, one a second.
			Screens.settle(2500);
			assertEquals(screen.getName(), before + 2, asked.size());
			fail[0] = true;
			Screens.settle(2000);
			// The failed check doesn't stop polling: two more come within 2000 ms and the sync
			// text stays.
			assertEquals(screen.getName(), before + 4, asked.size());
			assertNotNull(menu(c.get()).getContent().findViewById(R.id.syncText));
			c.pause().stop().destroy();
			before = asked.size();
			Screens.settle(2000);
			// Once destroyed, the screen asks no more.
			assertEquals(screen.getName(), before, asked.size());
		}
	}

	/** Without FlexConnect a list stays on the sync page (each list, past its overlay's delay) and offers FlexConnect's store page. */
	@Test
	public void withoutFlexConnectOffersStore() throws Exception {
		// No FlexConnectDevice.install here, so the screens find no sync app.
		session(1, 0, System.currentTimeMillis() + 3600000);
		Activity a = open(HomeActivity.class);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("FlexConnect Application", shadowOf(d).getTitle().toString());
		assertNotNull(menu(a).getContent().findViewById(R.id.syncText));
		// The neutral button starts a view of the sync app's store page.
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Screens.settle(100);
		assertEquals("market://details?id=com.tormevel.flexconnector", started().getDataString());
		for (Class<? extends Activity> screen : Arrays.asList(CreatedActivity.class, InterestedActivity.class,
				UnassignedActivity.class)) {
			// Each other list also stays on its sync page.
			assertNotNull(menu(open(screen)).getContent().findViewById(R.id.syncText));
		}
	}
}
