/*
 * Drives the app's broadcast receivers, home-screen widgets and project picker against FlexConnect
 * data loaded per test. It checks started activities, sent broadcasts, the stored session and
 * table rows. Widgets are created through Robolectric's widget manager. rows does what a home
 * screen does: it takes the row service the provider last started for that widget id, builds its
 * factory and feeds a ListView; reload repeats the host's data-changed step on that same factory.
 * Most tests use the example data through signIn, while the rule tests install their own SQL from
 * people() plus orders, with dates relative to SQLite's current time.
 */
package com.tormevel.flextask;

import static com.tormevel.flextask.FlexConnectDevice.PUSH;
import static com.tormevel.flextask.FlexConnectDevice.sql;
import static com.tormevel.flextask.Screens.layout;
import static com.tormevel.flextask.Screens.sent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flextask.receiver.NetworkChangeReceiver;
import com.tormevel.flextask.ui.HomeActivity;
import com.tormevel.flextask.ui.InterestedActivity;
import com.tormevel.flextask.ui.newTask.NewTaskActivity;
import com.tormevel.flextask.ui.projectselect.ProjectSelect;
import com.tormevel.flextask.ui.viewTask.TaskActivity;
import com.tormevel.flextask.widget.Configure;
import com.tormevel.flextask.widget.WidgetProviderCategoryOverviewAll;
import com.tormevel.flextask.widget.WidgetProviderCreatedByMe;
import com.tormevel.flextask.widget.WidgetProviderInterestedIn;
import com.tormevel.flextask.widget.WidgetProviderMyTasks;
import com.tormevel.flextask.widget.WidgetProviderTaskCategory;
import com.tormevel.flextask.widget.WidgetProviderUnassigned;
import com.tormevel.flextask.widget.WidgetProviderUnread;
import com.tormevel.flextask.widget.WidgetServiceMyTasks;
import com.tormevel.utilities.util_Persist;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/** The broadcast receivers, the home-screen widgets and ProjectSelect. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversWidgetsTest {

	/**
	 * SQLite's current Unix time in seconds, spliced into the SQL so that offsets such as
	 * +14*86400 (fourteen days) are computed when the rows are inserted.
	 */
	private static final String NOW = "strftime('%s','now')";
	private Application app;
	private ShadowAppWidgetManager widgets;
	/**
	 * Filled by rows and read by reload. It is keyed by view identity so each widget list keeps
	 * the factory that fills it.
	 */
	private final Map<ListView, RemoteViewsService.RemoteViewsFactory> factories = new IdentityHashMap<ListView, RemoteViewsService.RemoteViewsFactory>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Taken once per test, so widgets created and views read back all go through one manager.
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Id 0 (INVALID_APPWIDGET_ID) is no widget: the device ignores updates to it, Robolectric's manager
		// throws on an unknown id, so it gets a placeholder that nothing lists.
		widgets.bindAppWidgetId(AppWidgetManager.INVALID_APPWIDGET_ID, new ComponentName(app, "none"));
	}

	// ---- receivers ----

	/** "newTask" opens the composer, which queues a draft carrying the sender's source. */
	@Test
	public void taskNewOpensComposerWithSource() throws Exception {
		signIn(1, 0, 1);
		Intent sent = new Intent("com.tormevel.flextask.newTask").putExtra("wo_source", "Email")
				.putExtra("wo_source_id", "mail-7");
		// receive fails unless the broadcast started an activity, so the composer intent is
		// checked before it is run.
		Intent started = receive(sent);
		assertEquals(NewTaskActivity.class.getName(), started.getComponent().getClassName());
		// Running the composer is what queues the draft. Its row carries the source and source id
		// from the extras, eid 1 as owner and creator, and status 1.
		Screens.start(started);
		assertEquals("Email,mail-7,1,1,1", FlexConnectDevice.rows("up_wo_order", "source,sourceid,owner,creator,status", null));
	}

	/** "newTaskFromPDF" opens the composer with the PDF's source; no source id gives "0-<eid>". */
	@Test
	public void taskNewFromPdfOpensComposer() throws Exception {
		signIn(1, 0, 1);
		Intent started = receive(new Intent("com.tormevel.flextask.newTaskFromPDF").putExtra("wo_source", "PDF")
				.putExtra("filePath", "/sdcard/order.pdf"));
		assertEquals(NewTaskActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("/sdcard/order.pdf", started.getStringExtra("filePath"));
		Screens.start(started);
		// With no wo_source_id extra, the source id is built from 0 and eid 1 as "0-1".
		assertEquals("PDF,0-1", FlexConnectDevice.rows("up_wo_order", "source,sourceid", null));
	}

	/** "viewTask" with an int woid opens that task. */
	@Test
	public void taskViewOpensTask() throws Exception {
		signIn(1, 0, 1);
		Intent started = receive(new Intent("com.tormevel.flextask.viewTask").putExtra("woid", 1));
		assertEquals(TaskActivity.class.getName(), started.getComponent().getClassName());
		// A receiver starts the activity from outside any activity task, which Android only allows
		// with this flag.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		Activity task = Screens.follow(Screens.start(started), 1000);
		assertTrue(Screens.texts(task.getWindow().getDecorView()), Screens.texts(task.getWindow().getDecorView())
				.contains("Replace light fitting"));
	}

	/** "viewTaskMulti" only reads the id: nothing opens, nothing is sent. */
	@Test
	public void taskViewMultiDoesNothingElse() {
		signIn(1, 0, 1);
		app.sendBroadcast(new Intent("com.tormevel.flextask.viewTaskMulti").putExtra("woid", 1));
		Screens.settle(200);
		assertNull(shadowOf(app).getNextStartedActivity());
		// The one recorded broadcast is the test's own, so the receiver sent none.
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
	}

	/** The notification jumps clear the task note and open my tasks / interested-in tasks. */
	@Test
	public void taskJumpsOpenListsAndClearNote() {
		Session s = signIn(1, 0, 1);
		for (String[] jump : new String[][] { { "jumpMy", HomeActivity.class.getName() },
				{ "jumpCC", InterestedActivity.class.getName() } }) {
			// The note count is set to 3 and stored before each jump, so a 0 afterwards shows that
			// this jump cleared it.
			s.setNote_task(3);
			util_Persist.storeSession(app, s);
			Intent started = receive(new Intent("com.tormevel.flextask." + jump[0]));
			assertEquals(jump[1], started.getComponent().getClassName());
			String stored = new Gson().toJson(util_Persist.retrieveSession(app));
			// Reading the stored session as JSON checks both that note_task went to 0 and that the
			// rest of the session, here eid 1, was kept.
			assertTrue(stored, stored.contains("\"note_task\":0") && stored.contains("\"session_eid\":1"));
			assertFalse(sent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, null).isEmpty());
		}
	}

	/** "markRead" marks my orders and my CC rows read, queues one event and asks for its push. */
	@Test
	public void markAllReadMarksOrdersAndCcRead() {
		signIn(1, 0, 1);
		app.sendBroadcast(new Intent("com.tormevel.flextask.markRead"));
		Screens.settle(200);
		// Order 1, assigned to me, gets read_assigned 1. Order 4 keeps 0 in that column, and its
		// read state is set in wo_cc instead.
		assertEquals("1", FlexConnectDevice.rows("DATA_WO_workorder", "read_assigned", "_id=1"));
		assertEquals("1", FlexConnectDevice.rows("wo_cc", "read", "_id=1"));
		assertEquals("0", FlexConnectDevice.rows("DATA_WO_workorder", "read_assigned", "_id=4"));
		// One event covers all orders rather than one per order: source WO_Read_All, with eid 1 as
		// both source id and author.
		assertEquals("WO_Read_All,1,1", FlexConnectDevice.rows("up_events", "source,sourceid,by", null));
		assertEquals(101, sent("com.tormevel.flex.cancelNotification", null).get(0).getIntExtra("noteType", 0));
		assertEquals("up_events", sent(PUSH, null).get(0).getStringExtra("syncTYPE"));
	}

	/** "viewMyCategoryTaskView" opens my tasks filtered to the category. */
	@Test
	public void myCategoryTaskViewFiltersMyTasks() throws Exception {
		signIn(1, 0, 1);
		Intent started = receive(new Intent("com.tormevel.flextask.viewMyCategoryTaskView").putExtra("catid", 2));
		assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(2, started.getIntExtra("FILTER_TYPE", 0));
		String shown = Screens.texts(Screens.follow(Screens.start(started), 3000).getWindow().getDecorView());
		// Of my open orders, only the one in category 2 stays after the filter.
		assertTrue(shown, shown.contains("Check fire extinguishers") && !shown.contains("Replace light fitting"));
	}

	/** The connectivity receiver only reads the connection state: no screen, no broadcast. */
	@Test
	public void networkChangeReceiverHasNoEffect() {
		// The receiver is called directly with the connectivity action, so it runs without any
		// broadcast being sent.
		new NetworkChangeReceiver().onReceive(app, new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		Screens.settle(100);
		assertNull(shadowOf(app).getNextStartedActivity());
		// No broadcast is recorded at all, since onReceive was called rather than a broadcast
		// sent.
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
	}

	// ---- widgets ----

	/** MY TASKS lists my open started orders, due first; a row tap opens the task. */
	@Test
	public void myTasksWidgetListsAndOpensTask() {
		signIn(1, 0, 1);
		int id = widget(WidgetProviderMyTasks.class);
		// Two of my orders are open and started, so the title reads "(2 )".
		assertEquals("MY TASKS   (2 )", title(id));
		ListView list = rows(id);
		assertEquals("WO-0002|HIGH|Check fire extinguishers|Health and Safety", text(list, 0));
		assertEquals("WO-0001|MEDIUM|Replace light fitting|Maintenance", text(list, 1));
		// Row 0 is WO-0002, so its tap must open woid 2.
		assertEquals(2, tapOpens(list, 0));
	}

	/** CREATED BY ME lists the open orders I created. */
	@Test
	public void createdByMeWidgetListsMyCreations() {
		signIn(1, 0, 1);
		int id = widget(WidgetProviderCreatedByMe.class);
		assertEquals("CREATED BY ME  ( 2 )", title(id));
		ListView list = rows(id);
		assertEquals("WO-0003|LOW|Order safety signs|Health and Safety", text(list, 1));
		// Row 1 is WO-0003, so its tap opens woid 3.
		assertEquals(3, tapOpens(list, 1));
	}

	/** INTERESTED IN lists the orders I am CC'd on; on no CC list, none. */
	@Test
	public void interestedInWidgetListsCcOrders() {
		signIn(1, 0, 1);
		int id = widget(WidgetProviderInterestedIn.class);
		assertEquals("INTERESTED IN   ( 1 )", title(id));
		ListView list = rows(id);
		assertEquals(1, list.getChildCount());
		assertEquals("WO-0004|LOW|Clean meeting room|Cleaning", text(list, 0));
		assertEquals(4, tapOpens(list, 0));
		// After the CC table is emptied a new widget is created, because the first widget's
		// factory is not reloaded here. The new widget's row service is the one rows picks up.
		sql("DELETE FROM wo_cc");
		int none = widget(WidgetProviderInterestedIn.class);
		assertEquals("INTERESTED IN   ( 0 )", title(none));
		assertEquals(0, rows(none).getChildCount());
	}

	/** UNASSIGNED TASKS lists ownerless orders for WO level 1; without it, nothing. */
	@Test
	public void unassignedWidgetNeedsPermission() {
		signIn(1, 0, 1);
		int id = widget(WidgetProviderUnassigned.class);
		assertEquals("UNASSIGNED TASKS   (1 )", title(id));
		ListView list = rows(id);
		assertEquals("WO-0005|MEDIUM|Fix door lock|Maintenance", text(list, 0));
		assertEquals(5, tapOpens(list, 0));
		// The session switches to user group 9 without reloading data. Only a new widget shows the
		// effect, since the old one keeps its first views.
		storeSession(1, 0, 9);
		int denied = widget(WidgetProviderUnassigned.class);
		// Without the permission the title is bare, with no count.
		assertEquals("UNASSIGNED TASKS ", title(denied));
		assertEquals(0, rows(denied).getChildCount());
	}

	/** UNREAD TASKS lists what I have not read (own or CC'd); after "mark all read" the list reloads empty. */
	@Test
	public void unreadWidgetListsUnreadUntilMarkedRead() {
		signIn(1, 0, 1);
		int id = widget(WidgetProviderUnread.class);
		assertEquals("UNREAD TASKS   (2 )", title(id));
		ListView list = rows(id);
		assertEquals("WO-0004", text(list, 0).split("\\|")[0]);
		assertEquals("WO-0001", text(list, 1).split("\\|")[0]);
		// Row 0 is WO-0004, a CC'd order, so its tap opens woid 4.
		assertEquals(4, tapOpens(list, 0));
		app.sendBroadcast(new Intent("com.tormevel.flextask.markRead"));
		Screens.settle(200);
		// No new widget is made, so the existing factory's reload must already find no unread
		// order.
		assertEquals(0, reload(list).getChildCount());
	}

	/** Configure stores the chosen category; the widget then counts my orders in it, a tap filters my tasks. */
	@Test
	public void orderCategoryWidgetConfiguredAndOpensFilteredList() throws Exception {
		signIn(1, 0, 1);
		// As a home screen adds a widget that has a configure screen: bound, then configured, no first update.
		int id = 7;
		widgets.bindAppWidgetId(id, new ComponentName(app, WidgetProviderTaskCategory.class));
		Activity configure = Screens.start(new Intent(app, Configure.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		// Configure sets RESULT_CANCELED at start, so a home screen drops the widget if the screen
		// is left before the create button is pressed.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(configure).getResultCode());
		((Spinner) configure.findViewById(R.id.category_spinner)).setSelection(1);
		configure.findViewById(R.id.addCategory).performClick();
		ListView chosen = configure.findViewById(R.id.listView1);
		// The add button puts the selected category into the chosen list once.
		assertEquals(1, chosen.getAdapter().getCount());
		configure.findViewById(R.id.createWidget).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
		assertEquals(id, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(configure.isFinishing());
		// The settle gives the update started by Configure time to run before the views are read.
		Screens.settle(200);
		assertEquals("Order Category", title(id));
		ListView list = rows(id);
		assertEquals(1, list.getChildCount());
		// One open order of mine is in this category, with priority HIGH, so the total and HIGH
		// are 1 and the rest 0.
		assertEquals("Health and Safety ( 1 ) |LOW ( 0 )|MEDIUM ( 0 )|HIGH ( 1 )", text(list, 0));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Screens.settle(300);
		Intent home = null;
		// Several started intents may be queued. The one kept is the HomeActivity start whose
		// FILTER_TEXT is "2".
		for (Intent i : started()) {
			if (i.getComponent().getClassName().equals(HomeActivity.class.getName())
					&& "2".equals(i.getStringExtra("FILTER_TEXT"))) {
				home = i;
			}
		}
		assertNotNull(home);
		assertEquals(2, home.getIntExtra("FILTER_TYPE", 0));
		// A second widget, configured with another category, leaves the first one's categories.
		widgets.bindAppWidgetId(8, new ComponentName(app, WidgetProviderTaskCategory.class));
		Activity second = Screens.start(new Intent(app, Configure.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 8));
		((Spinner) second.findViewById(R.id.category_spinner)).setSelection(0);
		second.findViewById(R.id.addCategory).performClick();
		second.findViewById(R.id.createWidget).performClick();
		Screens.settle(200);
		// Widget 8 shows Cleaning, chosen at spinner position 0, with no open orders of mine.
		assertEquals("Cleaning ( 0 ) |LOW ( 0 )|MEDIUM ( 0 )|HIGH ( 0 )", text(rows(8), 0));
		// The first widget, reloaded after the second was configured, still shows its own
		// category, so categories are stored per widget id.
		assertEquals("Health and Safety ( 1 ) |LOW ( 0 )|MEDIUM ( 0 )|HIGH ( 1 )", text(reload(list), 0));
		// With no category to choose, the add button adds nothing.
		sql("DELETE FROM workordercategory");
		// Widget id 9 is never bound. Configure is opened only to try the add button with an empty
		// spinner.
		Activity none = Screens.start(new Intent(app, Configure.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 9));
		none.findViewById(R.id.addCategory).performClick();
		assertEquals(0, ((ListView) none.findViewById(R.id.listView1)).getChildCount());
	}

	/** The overview counts each category; a category tap lists its orders, an order tap goes back. */
	@Test
	public void overviewWidgetDrillsIntoCategoryAndBack() {
		signIn(1, 0, 1);
		int id = widget(WidgetProviderCategoryOverviewAll.class);
		assertEquals("TASK CATEGORY OVERVIEW ALL ", title(id));
		ListView list = rows(id);
		// The example data has three categories, one row each, and row 2 is Maintenance.
		assertEquals(3, list.getChildCount());
		// Maintenance holds my two MEDIUM orders, both due within a week, so MEDIUM and NOW are 2.
		assertEquals("Maintenance ( 2 ) |LOW ( 0 )|MEDIUM ( 2 )|HIGH ( 0 )|DUE ( 0 )|NOW ( 2 )|OVERDUE ( 0 )",
				text(list, 2));
		// Tapping row 1 switches the factory shared by this list to that category's orders.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Screens.settle(200);
		// A row asked for before the reload (a scroll) already reads the new mode: none yet.
		assertNull(factories.get(list).getViewAt(0));
		reload(list);
		assertEquals(2, list.getChildCount());
		assertEquals("WO-0002|HIGH|Check fire extinguishers|Health and Safety", text(list, 0));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Screens.settle(200);
		assertEquals(3, reload(list).getChildCount());
		// Unlike the other widgets, an order tap here starts no task screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** The refresh icon, a configuration change and the logout broadcast redraw the widgets. */
	@Test
	public void widgetRefreshPaths() {
		signIn(1, 0, 1);
		int id = widget(WidgetProviderMyTasks.class);
		ListView list = rows(id);
		// Closing order 1 (status 2) drops it from MY TASKS. The title shows this only after the
		// refresh icon is clicked.
		sql("UPDATE DATA_WO_workorder SET status=2 WHERE _id=1");
		widgets.getViewFor(id).findViewById(R.id.widgetImgLauncher).performClick();
		Screens.settle(200);
		assertEquals("MY TASKS   (1 )", title(id));
		// The list shows the one remaining row once its factory reloads.
		assertEquals(1, reload(list).getChildCount());
		// A home screen that recreates the widget (rotation, restart) applies the views given last: still the whole widget.
		widgets.reconstructWidgetViewAsIfPhoneWasRotated(id);
		assertTrue(widgets.getViewFor(id).findViewById(R.id.widgetImgLauncher).hasOnClickListeners());
		// The empty view shows that the collection setup was part of the last views applied, not
		// only the title.
		assertNotNull(((ListView) widgets.getViewFor(id).findViewById(R.id.widgetCollectionList)).getEmptyView());
		sql("UPDATE DATA_WO_workorder SET status=2 WHERE _id=2");
		// A fresh service instance receives the configuration change. With order 2 now closed too,
		// the title's count falls to 0.
		Robolectric.buildService(WidgetServiceMyTasks.class).create().get().onConfigurationChanged(new Configuration());
		assertEquals("MY TASKS   (0 )", title(id));
		int overview = widget(WidgetProviderCategoryOverviewAll.class);
		ListView categories = rows(overview);
		// eid -1 is the session logout leaves, and the broadcast below must make both widgets
		// reflect it.
		FlexConnectDevice.session(-1, 0, 0, 0);
		Intent logout = new Intent("com.tormevel.flexconnector.EmployeeLogout");
		List<String> hearing = new ArrayList<String>();
		// The manifest must register both providers for the logout action, or the system would not
		// deliver it to them.
		for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(logout, 0)) {
			hearing.add(r.activityInfo.name);
		}
		assertTrue(hearing.toString(), hearing.contains(WidgetProviderMyTasks.class.getName())
				&& hearing.contains(WidgetProviderCategoryOverviewAll.class.getName()));
		// The system delivers each broadcast to a new receiver instance.
		new WidgetProviderMyTasks().onReceive(app, logout);
		new WidgetProviderCategoryOverviewAll().onReceive(app, logout);
		// After logout the title has no count, and both lists reload to zero rows.
		assertEquals("MY TASKS ", title(id));
		assertEquals(0, reload(list).getChildCount());
		assertEquals(0, reload(categories).getChildCount());
	}

	// ---- ProjectSelect ----

	/** ProjectSelect lists the projects; a tap stores the project in the session, the back key (no other) goes home. */
	@Test
	public void projectSelectStoresProject() throws Exception {
		signIn(1, 0, 1);
		Activity select = Screens.start(new Intent(app, ProjectSelect.class));
		ListView list = select.findViewById(android.R.id.list);
		String shown = Screens.texts(list);
		assertTrue(shown, shown.contains("Head Office (HO-01)") && shown.contains("North West"));
		// Tapping row 0 with id 1 stores project 1 in the session and closes the screen.
		list.performItemClick(list.getChildAt(0), 0, 1);
		assertTrue(select.isFinishing());
		assertTrue(new Gson().toJson(util_Persist.retrieveSession(app)).contains("\"session_pid\":1"));
		Activity again = Screens.start(new Intent(app, ProjectSelect.class));
		// A key other than back is passed on, so the screen stays open and nothing starts.
		again.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(again.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());
		assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- rules ----

	/** MY TASKS rule: only my open, started orders in my company; priority 1 LOW, 2 MEDIUM, anything else HIGH. */
	@Test
	public void myTasksWidgetFiltersAndPriorityLabels() {
		// Of seven orders only 1, 2 and 3 pass: 5 is closed (status 2), 6 starts an hour from now,
		// 7 is in company 4, and 8 is owned by employee 2.
		FlexConnectDevice.install(people() + "INSERT INTO DATA_WO_workorder (_id, number, name, priority, status, category,"
				+ " companyid, owner, creator, startdate, duedate) VALUES"
				+ " (1, 'A', 'a', 0, 1, 1, 0, 1, 1, " + NOW + "-10, " + NOW + "+1),"
				+ " (2, 'B', 'b', 1, 1, 1, 0, 1, 1, " + NOW + "-10, " + NOW + "+2),"
				+ " (3, 'C', 'c', 2, 1, 1, 0, 1, 1, " + NOW + "-10, " + NOW + "+3),"
				+ " (5, 'E', 'done', 1, 2, 1, 0, 1, 1, " + NOW + "-10, " + NOW + "+5),"
				+ " (6, 'F', 'later', 1, 1, 1, 0, 1, 1, " + NOW + "+3600, " + NOW + "+6),"
				+ " (7, 'G', 'other company', 1, 1, 1, 4, 1, 1, " + NOW + "-10, " + NOW + "+7),"
				+ " (8, 'H', 'Mary''s', 1, 1, 1, 0, 2, 1, " + NOW + "-10, " + NOW + "+8);");
		storeSession(1, 0, 1);
		int id = widget(WidgetProviderMyTasks.class);
		assertEquals("MY TASKS   (3 )", title(id));
		ListView list = rows(id);
		assertEquals(3, list.getChildCount());
		// By due date the rows are orders 1, 2 and 3 with priorities 0, 1 and 2, which read HIGH,
		// LOW and MEDIUM.
		String[] labels = { "HIGH", "LOW", "MEDIUM" };
		for (int i = 0; i < 3; i++) {
			assertEquals(labels[i], text(list, i).split("\\|")[1]);
		}
	}

	/** Overview rule: counts by priority, DUE (> 1 week), NOW (within a week), OVERDUE; open orders; project and category limits. */
	@Test
	public void overviewCountsByPriorityAndDueWindow() {
		// Of five Maintenance orders, 4 is closed, leaving four. Priorities 1, 2, 3, 3 give LOW 1,
		// MEDIUM 1, HIGH 2. Due dates 14 days ahead, 2 days ahead and two a day past give DUE 1,
		// NOW 1, OVERDUE 2.
		String orders = "INSERT INTO DATA_WO_workorder (_id, number, name, priority, status, category, projectid, companyid,"
				+ " owner, creator, startdate, duedate) VALUES"
				+ " (1, 'A', 'a', 1, 1, 1, 1, 0, 2, 2, " + NOW + "-10, " + NOW + "+14*86400),"
				+ " (2, 'B', 'b', 2, 1, 1, 1, 0, 2, 2, " + NOW + "-10, " + NOW + "+2*86400),"
				+ " (3, 'C', 'c', 3, 1, 1, 1, 0, 2, 2, " + NOW + "-10, " + NOW + "-86400),"
				+ " (4, 'D', 'd', 3, 2, 1, 1, 0, 2, 2, " + NOW + "-10, " + NOW + "-86400),"
				+ " (5, 'E', 'e', 3, 1, 1, 2, 0, 2, 2, " + NOW + "-10, " + NOW + "-86400);\n"
				+ "UPDATE projects SET categoryid=5;\nINSERT INTO projectpermissions (employeeid, catid) VALUES (1, 5);\n";
		// Employee 1 holds project 1 through people() and category 5 through this script, and
		// every existing project gets category 5. Order 5 is in project 2, which has no row in
		// projects, so either limit leaves 3 orders with HIGH 1 and OVERDUE 1.
		FlexConnectDevice.install(people() + orders);
		storeSession(1, 0, 1);
		ListView list = rows(widget(WidgetProviderCategoryOverviewAll.class));
		String all = "Maintenance ( 4 ) |LOW ( 1 )|MEDIUM ( 1 )|HIGH ( 2 )|DUE ( 1 )|NOW ( 1 )|OVERDUE ( 2 )";
		assertEquals(all, text(list, 0));
		String limited = "Maintenance ( 3 ) |LOW ( 1 )|MEDIUM ( 1 )|HIGH ( 1 )|DUE ( 1 )|NOW ( 1 )|OVERDUE ( 1 )";
		// Ending on 0 checks that the unlimited counts come back after both limits, on the same
		// reloaded list.
		for (int select : new int[] { 1, 2, 0 }) {
			sql("UPDATE usergroups SET selectprojects=" + select + " WHERE _id=1");
			// Neither limit outlives the setting that made it (a shared device's next user).
			assertEquals(select == 0 ? all : limited, text(reload(list), 0));
		}
	}

	/** Widget rule: after logout (eid -1) no widget title carries a count and no widget list has rows. */
	@Test
	public void loggedOutSessionShowsNoRows() {
		FlexConnectDevice.install();
		// The default example data, with a logged-out session of eid -1.
		FlexConnectDevice.session(-1, 0, 0, 0);
		Object[][] all = { { WidgetProviderMyTasks.class, "MY TASKS " },
				{ WidgetProviderCreatedByMe.class, "CREATED BY ME  " },
				{ WidgetProviderInterestedIn.class, "INTERESTED IN " },
				{ WidgetProviderUnassigned.class, "UNASSIGNED TASKS " }, { WidgetProviderUnread.class, "UNREAD TASKS " },
				{ WidgetProviderTaskCategory.class, "Order Category" },
				{ WidgetProviderCategoryOverviewAll.class, "TASK CATEGORY OVERVIEW ALL " } };
		for (Object[] w : all) {
			@SuppressWarnings("unchecked")
			int id = widget((Class<? extends AppWidgetProvider>) w[0]);
			assertEquals(w[1], title(id));
			assertEquals(w[1].toString(), 0, rows(id).getChildCount());
		}
	}

	/** Overview rule: in a category's list a confidential order shows only to its owner, creator or CC'd people. */
	@Test
	public void overviewHidesConfidentialOrders() {
		// All orders but OPEN are confidential. MINE is owned by me, and CCD has me (cid 1) on its
		// CC list. CCOTHER's CC row names employee 3, so SECRET and CCOTHER stay hidden.
		FlexConnectDevice.install(people() + "INSERT INTO DATA_WO_workorder (_id, number, name, priority, status, category,"
				+ " companyid, owner, creator, confidential, startdate, duedate) VALUES"
				+ " (1, 'OPEN', 'a', 1, 1, 1, 0, 2, 2, 0, " + NOW + "-10, " + NOW + "+1),"
				+ " (2, 'SECRET', 'b', 1, 1, 1, 0, 2, 2, 1, " + NOW + "-10, " + NOW + "+2),"
				+ " (3, 'MINE', 'c', 1, 1, 1, 0, 1, 2, 1, " + NOW + "-10, " + NOW + "+3),"
				+ " (4, 'CCD', 'd', 1, 1, 1, 0, 2, 2, 1, " + NOW + "-10, " + NOW + "+4),"
				+ " (5, 'CCOTHER', 'e', 1, 1, 1, 0, 2, 2, 1, " + NOW + "-10, " + NOW + "+5);\n"
				+ "INSERT INTO wo_cc (_id, woid, cid, company) VALUES (1, 4, 1, 'E'), (2, 5, 3, 'E');\n");
		storeSession(1, 0, 1);
		ListView list = rows(widget(WidgetProviderCategoryOverviewAll.class));
		// The single category row is tapped to drill into its orders before the list is read.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Screens.settle(200);
		reload(list);
		List<String> numbers = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			numbers.add(text(list, i).split("\\|")[0]);
		}
		// The remaining rows follow due date: +1, +3 and +4 seconds.
		assertEquals("[OPEN, MINE, CCD]", numbers.toString());
	}

	/** ProjectSelect rule: a user group limited to own projects lists only the granted projects. */
	@Test
	public void projectSelectLimitedToGrantedProjects() throws Exception {
		// The group is limited to own projects. Project 2 exists, but employee 1 is granted only
		// project 1.
		FlexConnectDevice.install(people() + "UPDATE usergroups SET selectprojects=1;\n"
				+ "INSERT INTO projects (_id, name, reference) VALUES (2, 'Depot', 'DE-02');\n");
		storeSession(1, 0, 1);
		String shown = Screens.texts(Screens.start(new Intent(app, ProjectSelect.class)).findViewById(android.R.id.list));
		assertTrue(shown, shown.contains("Head Office (HO-01)") && !shown.contains("Depot"));
	}

	// ---- helpers ----

	/** Example data plus a stored session, as the login leaves it. */
	private Session signIn(int eid, int company, int usergroup) {
		FlexConnectDevice.install();
		return storeSession(eid, company, usergroup);
	}

	private Session storeSession(int eid, int company, int usergroup) {
		// The session expires an hour (3600000 ms) after now.
		return FlexConnectDevice.session(eid, company, usergroup, System.currentTimeMillis() + 3600000);
	}

	/** One employee (1, group 1 with all rights), one category, one project. */
	private static String people() {
		// The employee id is 1 and the group 1, to match the sessions the rule tests store.
		return "INSERT INTO usergroups (_id, selectprojects, wo, ter) VALUES (1, 0, 3, 2);\n"
				+ "INSERT INTO employees (_id, firstname, surname, username, status, user_active, usergroup) VALUES"
				+ " (1, 'John', 'Smith', 'jsmith', 1, 1, 1);\n"
				+ "INSERT INTO workordercategory (_id, name, background, font) VALUES (1, 'Maintenance', '#1E88E5', '#FFFFFF');\n"
				+ "INSERT INTO projects (_id, name, reference) VALUES (1, 'Head Office', 'HO-01');\n"
				+ "INSERT INTO projectpermissions (_id, employeeid, projectid) VALUES (9, 1, 1);\n";
	}

	/** Sends the broadcast and answers the one activity its receiver started. */
	private Intent receive(Intent broadcast) {
		app.sendBroadcast(broadcast);
		Screens.settle(200);
		// Only the next queued start is returned, and any others stay queued for later checks.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull(started);
		return started;
	}

	private List<Intent> started() {
		List<Intent> all = new ArrayList<Intent>();
		Intent i;
		// Drains the queue, so a later call sees only starts made after this one.
		while ((i = shadowOf(app).getNextStartedActivity()) != null) {
			all.add(i);
		}
		return all;
	}

	/** Places a widget of the provider on the home screen (the system's first update included). */
	private int widget(Class<? extends AppWidgetProvider> provider) {
		// createWidget runs the provider's first update, which starts the row service that rows
		// looks for.
		int id = widgets.createWidget(provider, R.layout.widget_provider_layout);
		Screens.settle(200);
		return id;
	}

	private String title(int id) {
		// The title is read from the views last applied for this id.
		return ((TextView) widgets.getViewFor(id).findViewById(R.id.txvWidgetTitle)).getText().toString();
	}

	/**
	 * The widget's list as a home screen fills it: the RemoteViewsService its provider started last gives the
	 * factory, whose rows (marked as collection items, as the host marks them) go into the widget's ListView.
	 */
	private ListView rows(int id) {
		Intent service = null;
		Intent i;
		// Every queued service start is consumed and the last one for this id wins, so each rows
		// call needs a start made since the previous call.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (i.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1) == id) {
				service = i;
			}
		}
		assertNotNull("no row service started", service);
		final RemoteViewsService.RemoteViewsFactory f;
		try {
			@SuppressWarnings("unchecked")
			Class<RemoteViewsService> type = (Class<RemoteViewsService>) Class.forName(service.getComponent().getClassName());
			// The service and factory get the same intent the provider used, so a factory that
			// reads extras from it sees the widget id.
			f = Robolectric.buildService(type, service).create().get().onGetViewFactory(service);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		// The factory is created before any count or row is asked for, as a host does.
		f.onCreate();
		ListView list = widgets.getViewFor(id).findViewById(R.id.widgetCollectionList);
		// Registered so that reload can reach this factory later.
		factories.put(list, f);
		list.setAdapter(new BaseAdapter() {
			public int getCount() {
				return f.getCount();
			}

			public Object getItem(int position) {
				// No item objects are needed, since the adapter only passes counts, ids and built
				// rows.
				return null;
			}

			public long getItemId(int position) {
				return f.getItemId(position);
			}

			public View getView(int position, View convert, ViewGroup parent) {
				RemoteViews row = f.getViewAt(position);
				// addFlags is not public, so it is called by reflection before apply builds the
				// row's views.
				ReflectionHelpers.callInstanceMethod(row, "addFlags", ReflectionHelpers.ClassParameter.from(int.class, 2));
				return row.apply(parent.getContext(), parent);
			}
		});
		return layout(list);
	}

	/** The host's answer to notifyAppWidgetViewDataChanged: the factory reloads, the list redraws. */
	private ListView reload(ListView list) {
		// The factory reloads first and the adapter redraws after, so rows built afterwards
		// reflect the new data.
		factories.get(list).onDataSetChanged();
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		return layout(list);
	}

	/** The visible texts of a row, joined by "|". */
	private static String text(ListView list, int position) {
		// Line breaks in the joined texts become "|" after the ends are trimmed, giving for
		// example "WO-0001|MEDIUM|Replace light fitting|Maintenance".
		return Screens.texts(list.getChildAt(position)).trim().replace('\n', '|');
	}

	/** Taps the row; answers the woid of the task screen its fill-in intent opened (via provider and TaskView). */
	private int tapOpens(ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, position);
		Screens.settle(300);
		int woid = 0;
		for (Intent i : started()) {
			// Answers 0 when the tap started no task screen. If several started, the last one
			// counts.
			if (i.getComponent().getClassName().equals(TaskActivity.class.getName()) && i.getIntExtra("woid", 0) > 0) {
				woid = i.getIntExtra("woid", 0);
			}
		}
		return woid;
	}
}
