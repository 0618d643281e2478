/*
 * Robolectric tests that drive TaskActivity over a fake device (FlexConnectDevice) and check its
 * database rows, push requests, toasts, titles and menus. Each test opens a work order by passing
 * its id as the "woid" extra, acts through the Screens helpers (menu, click, touch, pick, back),
 * then reads tables back with rows(). setUp installs the device, marks the help overlay as
 * dismissed, turns GPS on and starts a default session. The rule tests call session() or sql()
 * before each open() or create(), and the next activity reflects that change. The private helpers
 * at the end build intents, start activities and summarise what a screen shows.
 */
package com.tormevel.flextask;

import static com.tormevel.flextask.FlexConnectDevice.PUSH;
import static com.tormevel.flextask.FlexConnectDevice.rows;
import static com.tormevel.flextask.FlexConnectDevice.sql;
import static com.tormevel.flextask.Screens.back;
import static com.tormevel.flextask.Screens.click;
import static com.tormevel.flextask.Screens.menu;
import static com.tormevel.flextask.Screens.pick;
import static com.tormevel.flextask.Screens.row;
import static com.tormevel.flextask.Screens.sent;
import static com.tormevel.flextask.Screens.shown;
import static com.tormevel.flextask.Screens.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.tormevel.flexlibrary.content.model.data.Employee;
import com.tormevel.flexlibrary.content.model.data.WorkOrderCatgeory;
import com.tormevel.flextask.ui.viewTask.TaskActivity;
import com.tormevel.utilities.util_Persist;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The task screen (TaskActivity) and the action rules its jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class TaskScreenTest {

	/**
	 * Every menu(...) expectation begins with this text, so those assertions differ only in the
	 * Actions, Signatures and Time Management groups after it.
	 */
	private static final String DETAILS = "My Task Details: 2001 2002 2005 2003 2004";
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Kept in a field because task(), gps() and the util_Persist calls all need the
		// application context.
		app = RuntimeEnvironment.getApplication();
		// Runs before the insert and the session below, so each test starts on a freshly installed
		// device.
		FlexConnectDevice.install();
		// John has dismissed the overview's help overlay, so it does not cover the pickers.
		sql("INSERT INTO help_overlay (screen, company, employeeid, date) VALUES ('flextask.task_home', 0, 1, 0)");
		// GPS is on by default; gpsOffOpensLocationSettingsOnly turns it off to show that the
		// screen then does none of the read bookkeeping.
		gps(true);
		// Default session is employee 1, company 0, group 1; the rule tests switch to other
		// sessions to compare menus and buttons.
		session(1, 0, 1);
	}

	/** Opening an own task marks it read, logs "WO_Read" and asks for a push; a CC'd task marks the CC row; an unknown id says "Task not Found". */
	@Test
	public void openTaskMarksReadAndLogsEvent() throws Exception {
		TaskActivity a = open(1);
		assertEquals("Task Overview", a.getTitle().toString());
		assertEquals("1", rows("DATA_WO_workorder", "read_assigned", "_id=1"));
		// The last column is a SQL comparison that yields 1 only when date falls between 1e9 and
		// 1e10. A seconds-based time of about 1.7e9 passes, while a millisecond time of about
		// 1.7e12 would give 0.
		assertEquals("WO_Read,1,1,1", rows("up_events", "source,sourceid,by,date>1e9 AND date<1e10", null));
		// Exactly one push for up_events shows that opening the task asked for one upload and no
		// more.
		assertEquals(1, sent(PUSH, "up_events").size());
		// On task 4 the open marks wo_cc row 1 read rather than the task's read_assigned.
		open(4);
		assertEquals("1", rows("wo_cc", "read", "_id=1"));

		// Built with create() only, because a task id with no row makes the activity finish inside
		// onCreate.
		TaskActivity missing = Robolectric.buildActivity(TaskActivity.class, task(99)).create().get();
		assertTrue(missing.isFinishing());
		assertEquals("Task not Found", ShadowToast.getTextOfLatestToast());
	}

	/** The overview shows the task's details, then the help overlay once, also when rotated before it or while it shows; Done is remembered. */
	@Test
	public void overviewShowsTaskDetails() throws Exception {
		sql("DELETE FROM help_overlay");
		// setup() and then recreate() before any settle rotates the screen before the delayed
		// overlay can appear.
		ActivityController<TaskActivity> c = Robolectric.buildActivity(TaskActivity.class, task(1)).setup();
		c.recreate();
		TaskActivity a = c.get();
		String s = screen(a);
		for (String t : new String[] { "Maintenance", "Medium", "Replace light fitting", "WO-0001", "Smith, John",
				"Jones, Mary", "Reception" }) {
			assertTrue(t + " in " + s, s.contains(t));
		}
		// A longer settle than open()'s 200 ms lets the overlay show before the dialogs are
		// inspected.
		Screens.settle(600);
		Dialog overlay = ShadowDialog.getLatestDialog();
		assertTrue(overlay.isShowing());
		// Only one showing dialog proves the rotation did not stack a second overlay.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
		c.recreate();
		Screens.settle(600);
		// Recreating while the overlay shows closes the old dialog; the latest dialog after the
		// settle is the new one.
		assertFalse(overlay.isShowing());
		overlay = ShadowDialog.getLatestDialog();
		overlay.findViewById(R.id.doneButton).performClick();
		// Pressing Done writes the same row that setUp inserted, so the overlay is not shown
		// again.
		assertEquals("flextask.task_home,0,1", rows("help_overlay", "screen,company,employeeid", null));
		assertFalse(overlay.isShowing());
		// Task 5 is the work order with no owner, so its overview shows "Unassigned".
		assertTrue(screen(open(5)).contains("Unassigned"));
	}

	/** A menu item opens its screen; back goes add screen -> list -> overview -> leaves. */
	@Test
	public void menuAndBackKeyNavigate() throws Exception {
		TaskActivity a = open(1);
		menu(a, "Comments");
		assertEquals("Task Comments", a.getTitle().toString());
		// Each add button leads to a form whose title differs from the list's, which is how the
		// back steps are told apart.
		click(a, R.id.action_new_comment);
		assertEquals("Comments", a.getTitle().toString());
		back(a);
		assertEquals("Task Comments", a.getTitle().toString());
		menu(a, "Interested Parties");
		click(a, R.id.action_new_cc);
		back(a);
		// Finding the add button again shows that back from the CC form returned to the CC list.
		assertNotNull(a.findViewById(R.id.action_new_cc));
		menu(a, "Attachments");
		back(a);
		assertEquals("Task Overview", a.getTitle().toString());
		assertFalse(a.isFinishing());
		// Back from the overview is the only step that finishes the activity.
		back(a);
		assertTrue(a.isFinishing());
	}

	/** Add a job element ("Name is Required Before Saving" first), complete it (100), delete a synced one (200). */
	@Test
	public void jobElementsAddCompleteDelete() throws Exception {
		TaskActivity a = open(1);
		menu(a, "Job Elements");
		click(a, R.id.action_new_element);
		assertEquals("Job Elements", a.getTitle().toString());
		click(a, R.id.saveButton);
		assertEquals("Name is Required Before Saving", ShadowToast.getTextOfLatestToast());
		// Empty output means the refused save wrote no row to up_wo_element.
		assertEquals("", rows("up_wo_element", "name", null));
		((EditText) a.findViewById(R.id.task_element_name)).setText("Fit bulb");
		((EditText) a.findViewById(R.id.task_element_description)).setText("Cool white");
		click(a, R.id.saveButton);
		// A new element is queued in up_wo_element with status 1; after saving, the screen returns
		// to the list titled "Task Actions".
		assertEquals("1,Fit bulb,Cool white,1", rows("up_wo_element", "woid,name,description,status", null));
		assertEquals("Task Actions", a.getTitle().toString());

		click(row(a, R.id.elementlistView, "Fit bulb"), R.id.action_wo_item_complete);
		// Completing sets status 2; the second column is a comparison that yields 1 once
		// completedate has been set.
		assertEquals("2,1", rows("up_wo_element", "status,completedate>0", null));
		assertEquals(View.GONE, row(a, R.id.elementlistView, "Fit bulb").findViewById(R.id.wo_element_control)
				.getVisibility());
		// "Buy bulb" is the synced workorderelement row 1. Deleting it sets status 0 rather than
		// removing the row, and it logs an event. The push count of 2 includes the one from
		// opening the task.
		click(row(a, R.id.elementlistView, "Buy bulb"), R.id.action_wo_item_delete);
		assertEquals("0", rows("workorderelement", "status", "_id=1"));
		assertEquals("WO_Item_Delete,1,1", rows("up_events", "source,sourceid,by", "source<>'WO_Read'"));
		assertEquals(2, sent(PUSH, "up_events").size());
	}

	/** A comment draft is saved per keystroke and restored; blank text gives "You Must Enter Comments"; save submits; a synced comment is deleted. */
	@Test
	public void commentsDraftSubmitDelete() throws Exception {
		TaskActivity a = open(1);
		menu(a, "Comments");
		click(a, R.id.action_new_comment);
		EditText box = a.findViewById(R.id.task_new_comment);
		// Blank text is refused, so a whitespace-only entry is treated like an empty one.
		box.setText("   ");
		click(a, R.id.saveButton);
		assertEquals("You Must Enter Comments", ShadowToast.getTextOfLatestToast());
		assertEquals("", rows("up_wo_comment", "comment", null));
		// setText alone writes the draft, with no save click. It is stored trimmed and with
		// submitted 0.
		box.setText("Bulb fitted ");
		assertEquals("1,Bulb fitted,0,0,1", rows("up_wo_comment", "woid,comment,submitted,companyid,employeeid", null));
		back(a);
		ListView comments = a.findViewById(R.id.commentlistView);
		// The unsubmitted draft is not in the list: the count goes from 1 to 2 only after it is
		// submitted.
		assertEquals(1, comments.getCount());
		click(a, R.id.action_new_comment);
		box = a.findViewById(R.id.task_new_comment);
		// Reopening the form restores the stored draft rather than starting blank.
		assertEquals("Bulb fitted", box.getText().toString());
		click(a, R.id.saveButton);
		// Save updates the draft row in place, so there is still one up_wo_comment row, now with
		// submitted 1.
		assertEquals("Bulb fitted,1", rows("up_wo_comment", "comment,submitted", null));
		assertEquals("Task Comments", a.getTitle().toString());
		assertEquals(2, ((ListView) a.findViewById(R.id.commentlistView)).getCount());

		click(row(a, R.id.commentlistView, "Jones, Mary"), R.id.wo_comment_delete);
		// A synced comment is deactivated (active 0), not removed.
		assertEquals("0", rows("workordercomment", "active", "_id=1"));
		assertEquals("WO_Comment_Delete,1", rows("up_events", "source,sourceid", "source<>'WO_Read'"));
	}

	/** Add a sub-contractor's employee as interested party ("No Employee Selected" for a company without staff); delete a synced CC. */
	@Test
	public void interestedPartiesAddDelete() throws Exception {
		// A subcontractor with no employees, used to reach the empty-employee refusal.
		sql("INSERT INTO subcontractors (_id, companyname) VALUES (2, 'Empty Co')");
		TaskActivity a = open(4);
		menu(a, "Interested Parties");
		click(a, R.id.action_new_cc);
		assertEquals("Interested Parties", a.getTitle().toString());
		touch(a.findViewById(R.id.company_spinner));
		pick("Empty Co");
		click(a, R.id.saveButton);
		assertEquals("No Employee Selected", ShadowToast.getTextOfLatestToast());
		assertEquals("", rows("up_wo_cc", "woid", null));
		touch(a.findViewById(R.id.company_spinner));
		pick("Acme Electrical");
		touch(a.findViewById(R.id.employee_spinner));
		pick("Brown, Peter");
		click(a, R.id.saveButton);
		// Company "S" marks a subcontractor employee; the woid is 4 because this test opened task
		// 4.
		assertEquals("4,S,1", rows("up_wo_cc", "woid,company,employeeid", null));
		assertTrue(screen(a).contains("Acme Electrical"));

		// The CC list reuses the elementlistView id, so rows are found there.
		click(row(a, R.id.elementlistView, "Smith, John"), R.id.wo_cc_delete);
		assertEquals("0", rows("wo_cc", "active", "_id=1"));
		assertEquals("WO_CC_Delete,1", rows("up_events", "source,sourceid", "source<>'WO_Read'"));
	}

	/** Reassign preselects the owner, refuses a company without staff, and saves the new owner with a status row. */
	@Test
	public void reassignTask() throws Exception {
		sql("INSERT INTO subcontractors (_id, companyname) VALUES (2, 'Empty Co')");
		TaskActivity a = open(1);
		menu(a, "Reassign");
		assertEquals("Reassign Task", a.getTitle().toString());
		Spinner employees = a.findViewById(R.id.employee_spinner);
		// The employee picker starts on the current owner, employee 1.
		assertEquals(1, ((Employee) employees.getSelectedItem()).getEmployeeId());
		touch(a.findViewById(R.id.company_spinner));
		pick("Empty Co");
		click(a, R.id.saveButton);
		// The reassign form uses a different refusal text from the CC form for a company with no
		// staff.
		assertEquals("No SubEmployee Selected", ShadowToast.getTextOfLatestToast());
		touch(a.findViewById(R.id.company_spinner));
		// The blank company entry picks the session's own company, which is stored as companyid 0
		// below.
		pick("");
		touch(a.findViewById(R.id.employee_spinner));
		pick("Jones, Mary");
		click(a, R.id.saveButton);
		assertEquals("0,2", rows("DATA_WO_workorder", "companyid,owner", "_id=1"));
		// Reassigning also queues a status row with the task's status 1 and the new owner's
		// company and id.
		assertEquals("1,1,0,2", rows("up_wo_status", "woid,status,companyid,employeeid", null));
		assertEquals("Task Overview", a.getTitle().toString());
		assertFalse(screen(a).contains("Smith, John"));
	}

	/** Change category saves the pick, logs "WO_ChangeCategory" with the new id and asks for a push. */
	@Test
	public void changeCategory() throws Exception {
		TaskActivity a = open(1);
		menu(a, "Change Category");
		assertEquals("Change Category", a.getTitle().toString());
		Spinner cats = a.findViewById(R.id.category_spinner);
		// The picker starts on the task's current category, 1.
		assertEquals(1, ((WorkOrderCatgeory) cats.getSelectedItem()).getWocategoryId());
		// The wanted category is found by id, so the test does not depend on its position in the
		// picker.
		for (int i = 0; i < cats.getCount(); i++) {
			if (((WorkOrderCatgeory) cats.getItemAtPosition(i)).getWocategoryId() == 3) {
				cats.setSelection(i);
			}
		}
		// The settle lets the selection take effect before Save reads it.
		Screens.settle(200);
		click(a, R.id.saveButton);
		assertEquals("3", rows("DATA_WO_workorder", "category", "_id=1"));
		// The extra column carries the new category id, 3.
		assertEquals("WO_ChangeCategory,1,1,3", rows("up_events", "source,sourceid,by,extra", "source<>'WO_Read'"));
		assertEquals(2, sent(PUSH, "up_events").size());
		assertTrue(screen(a).contains("Cleaning"));
	}

	/** Rule: Actions need WO level 2 or ownership in the session's company; Reassign/Category/Date only for company 0; Delete needs level 3; Time Management needs TER 2. */
	@Test
	public void actionItemsFollowLevelOwnerAndCompany() throws Exception {
		assertEquals(DETAILS + " | Actions: 1007 1008 1098 1006 1010 | Signatures: 1015 1014 | Time Management: 1011",
				menu(open(1)));
		// Employee 2 in group 2 sees a shorter Actions group on task 4 and none on task 1, which
		// belongs to employee 1.
		session(2, 0, 2);
		assertEquals(DETAILS + " | Actions: 1007 1008 1098 1006 | Signatures: 1015 1014", menu(open(4)));
		assertEquals(DETAILS + " | Signatures: 1015 1014", menu(open(1)));
		// Task 3 is moved to company 1 and owner 1, so the company 1 session below owns it; task 2
		// is left unchanged for comparison.
		sql("UPDATE DATA_WO_workorder SET companyid=1, owner=1 WHERE _id=3");
		session(1, 1, 2);
		assertEquals(DETAILS + " | Actions: 1006 | Signatures: 1015 1014", menu(open(3)));
		assertEquals(DETAILS + " | Signatures: 1015 1014", menu(open(2)));
	}

	/** Rule: Actions need status 1 and a known source; "Requested By" needs a Manual/EMAIL/REOCCUR source; the timer item follows the running timer. */
	@Test
	public void actionItemsNeedOpenStatusKnownSourceAndTimer() throws Exception {
		// Several statements go in one sql() call, separated by ";\n". Task 2 is closed, task 3
		// gets source TM and task 4 gets source WEEKLY.
		sql("UPDATE DATA_WO_workorder SET status=2 WHERE _id=2;\nUPDATE DATA_WO_workorder SET source='TM' WHERE _id=3;\n"
				+ "UPDATE DATA_WO_workorder SET source='WEEKLY' WHERE _id=4;");
		assertEquals(DETAILS + " | Signatures: 1015 1014 | Time Management: 1011", menu(open(2)));
		// With source TM the task loses both its Actions and 1015; WEEKLY on task 4 keeps Actions
		// but also drops 1015.
		assertEquals(DETAILS + " | Signatures: 1014 | Time Management: 1011", menu(open(3)));
		assertEquals(DETAILS + " | Actions: 1007 1008 1098 1006 1010 | Signatures: 1014 | Time Management: 1011",
				menu(open(4)));
		// A running timer is stored in preferences for task 1, so the Time Management item differs
		// between that task and the others.
		util_Persist.storeBoolean(app, "NOTE_TER_ACTIVE", true);
		util_Persist.storeInt(app, "NOTE_TER_ACTIVE_ID", 1);
		assertTrue(menu(open(1)).endsWith("Time Management: 1012"));
		assertTrue(menu(open(5)).endsWith("Time Management: 1013"));
		// With every flexoptions value set to '0', task 5 shows no Signatures group.
		sql("UPDATE flexoptions SET value='0'");
		assertEquals(DETAILS + " | Actions: 1007 1008 1098 1006 1010 | Time Management: 1013", menu(open(5)));
	}

	/** Rule: a confidential task opens for its creator, its owner and an active CC of the session's type ("E"/"S"); others are refused. */
	@Test
	public void confidentialTaskOnlyForCreatorOwnerOrCc() throws Exception {
		// Every task becomes confidential, so each create() below tests only who may view it.
		sql("UPDATE DATA_WO_workorder SET confidential=1");
		assertFalse(create(3).isFinishing());
		assertFalse(create(4).isFinishing());
		session(2, 0, 2);
		assertFalse(create(3).isFinishing());
		session(1, 0, 1);
		// Changing the CC type to "S" means the company 0 session no longer matches it, so task 4
		// is refused.
		sql("UPDATE wo_cc SET company='S'");
		assertTrue(create(4).isFinishing());
		assertEquals("This is a Protected Task and you do not have permission to view",
				ShadowToast.getTextOfLatestToast());
		// The company 1 session matches the "S" CC row, so task 4 opens again.
		session(1, 1, 2);
		assertFalse(create(4).isFinishing());
	}

	/** Rule: with GPS off the screen opens location settings and marks nothing read. */
	@Test
	public void gpsOffOpensLocationSettingsOnly() throws Exception {
		gps(false);
		TaskActivity a = open(1);
		// The first started activity is the location settings screen.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		assertEquals("0", rows("DATA_WO_workorder", "read_assigned", "_id=1"));
		assertEquals("", rows("up_events", "source", null));
		assertEquals(0, sent(PUSH, "up_events").size());
	}

	/** Rule: "100_" rows (upload queue) are deleted outright with no event; "200_" completes log an event; WO_LINK rows have no buttons. */
	@Test
	public void uploadRowsDeletedOutrightSyncedRowsLogged() throws Exception {
		// Seeds one unsynced row in each upload table plus a synced element that carries the
		// WO_LINK source.
		sql("INSERT INTO up_wo_element (woid, name, description, status) VALUES (1, 'Local step', '', 1);\n"
				+ "INSERT INTO up_wo_comment (woid, comment, companyid, employeeid, date, submitted) VALUES (1, 'Local note', 0, 1, 1, 1);\n"
				+ "INSERT INTO up_wo_cc (woid, company, employeeid) VALUES (1, 'E', 2);\n"
				+ "INSERT INTO workorderelement (_id, orderid, name, description, status, completedate, source, sourceid)"
				+ " VALUES (2, 1, 'Linked step', '', 1, 0, 'WO_LINK', '');");
		TaskActivity a = open(1);
		menu(a, "Job Elements");
		View linked = row(a, R.id.elementlistView, "Linked step");
		// The linked element has neither complete nor delete visible.
		assertEquals(View.GONE, linked.findViewById(R.id.action_wo_item_complete).getVisibility());
		assertEquals(View.GONE, linked.findViewById(R.id.action_wo_item_delete).getVisibility());
		click(row(a, R.id.elementlistView, "Local step"), R.id.action_wo_item_delete);
		click(row(a, R.id.elementlistView, "Buy bulb"), R.id.action_wo_item_complete);
		menu(a, "Comments");
		click(row(a, R.id.commentlistView, "Smith, John"), R.id.wo_comment_delete);
		menu(a, "Interested Parties");
		click(row(a, R.id.elementlistView, "Jones, Mary"), R.id.wo_cc_delete);
		// All three upload tables end empty: unsynced rows are removed outright.
		assertEquals("", rows("up_wo_element", "_id", null) + rows("up_wo_comment", "_id", null)
				+ rows("up_wo_cc", "_id", null));
		assertEquals("2,1", rows("workorderelement", "status,completedate>0", "_id=1"));
		// Only the complete on synced element 1 logged an event; deleting the unsynced rows logged
		// nothing.
		assertEquals("WO_Item_Complete,1", rows("up_events", "source,sourceid", "source<>'WO_Read'"));
		assertEquals(2, sent(PUSH, "up_events").size());
	}

	/** Rule: add buttons need status 1 and WO level 2 or ownership (CC also company 0); delete icons need WO level 3 (elements: company 0). */
	@Test
	public void addAndDeleteButtonsFollowLevelOwnerAndCompany() throws Exception {
		session(2, 0, 2);
		// Employee 2 in group 2, not the owner, gets no add buttons but one delete icon.
		assertEquals("--- 1", buttons(open(1)));
		sql("UPDATE DATA_WO_workorder SET owner=2 WHERE _id=1");
		// Making employee 2 the owner brings back all three add buttons.
		assertEquals("+++ 1", buttons(open(1)));
		sql("UPDATE DATA_WO_workorder SET companyid=1, owner=1 WHERE _id=1");
		session(1, 1, 2);
		// The owner in company 1 gets element and comment add buttons but no CC add, and no delete
		// icons.
		assertEquals("++- 0", buttons(open(1)));
		session(1, 0, 1);
		sql("UPDATE DATA_WO_workorder SET status=2 WHERE _id=1");
		// On a closed task the group 1 employee gets no add buttons but still sees both delete
		// icons.
		assertEquals("--- 2", buttons(open(1)));
	}

	// Add buttons of elements, comments, CC as +/-, then the visible delete icons of the element, comment rows.
	private String buttons(TaskActivity a) throws Exception {
		// The result looks like "++- 0": three add-button marks, then a delete count from 0 to 2.
		// CC delete icons are not counted.
		StringBuilder b = new StringBuilder();
		menu(a, "Job Elements");
		b.append(shown(a.findViewById(R.id.action_new_element)) ? '+' : '-');
		int deletes = shown(row(a, R.id.elementlistView, "Buy bulb").findViewById(R.id.action_wo_item_delete)) ? 1 : 0;
		menu(a, "Comments");
		b.append(shown(a.findViewById(R.id.action_new_comment)) ? '+' : '-');
		deletes += shown(row(a, R.id.commentlistView, "Jones, Mary").findViewById(R.id.wo_comment_delete)) ? 1 : 0;
		menu(a, "Interested Parties");
		b.append(shown(a.findViewById(R.id.action_new_cc)) ? '+' : '-');
		return b.append(' ').append(deletes).toString();
	}

	private void session(int eid, int company, int group) {
		// The expiry passed is one hour (3 600 000 ms) after now.
		FlexConnectDevice.session(eid, company, group, System.currentTimeMillis() + 3600000);
	}

	private void gps(boolean on) {
		LocationManager lm = (LocationManager) app.getSystemService(Activity.LOCATION_SERVICE);
		// Only the GPS provider follows the argument; location and the network provider stay
		// enabled, so the tests vary GPS alone.
		shadowOf(lm).setLocationEnabled(true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	private Intent task(int woid) {
		// The id is passed as an int extra under "woid", the key every test uses to pick a task.
		return new Intent(app, TaskActivity.class).putExtra("woid", woid);
	}

	private TaskActivity open(int woid) throws Exception {
		TaskActivity a = (TaskActivity) Screens.start(task(woid));
		// The 200 ms settle gives posted work time to run before the test asserts.
		Screens.settle(200);
		return a;
	}

	// Only onCreate, as the system runs it for an activity that finishes there.
	private TaskActivity create(int woid) {
		// Unlike open(), no start or settle follows, so a refused task is seen as finishing right
		// after onCreate.
		return Robolectric.buildActivity(TaskActivity.class, task(woid)).create().get();
	}

	private static String screen(Activity a) {
		// Only the text under content_frame is collected, so the toolbar title does not count in
		// contains() checks.
		return Screens.texts(a.findViewById(R.id.content_frame));
	}
}
