/*
 * Drives TaskActivity, NewTaskActivity and UpdateTasks under Robolectric against the rows
 * FlexConnectDevice installs, then checks the table rows, toasts, dialogs and started activities
 * that result. Each test opens its screen through open, which keeps the ActivityController in ctl,
 * so recreate, shoot and the pause/resume steps always act on the screen opened last. Helpers such
 * as menu, click, type and select act on views, and rows and sent read back what the screens
 * stored or asked for. Screens.settle follows each action so the checks see its effects. setUp
 * grants location, enables both providers and the camera feature, and starts a session lasting an
 * hour.
 */
package com.tormevel.flextask;

import static com.tormevel.flextask.FlexConnectDevice.PUSH;
import static com.tormevel.flextask.FlexConnectDevice.SYNC;
import static com.tormevel.flextask.FlexConnectDevice.rows;
import static com.tormevel.flextask.FlexConnectDevice.sql;
import static com.tormevel.flextask.Screens.back;
import static com.tormevel.flextask.Screens.click;
import static com.tormevel.flextask.Screens.layout;
import static com.tormevel.flextask.Screens.menu;
import static com.tormevel.flextask.Screens.offers;
import static com.tormevel.flextask.Screens.row;
import static com.tormevel.flextask.Screens.sent;
import static com.tormevel.flextask.Screens.shown;
import static com.tormevel.flextask.Screens.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tormevel.flexlibrary.content.model.data.WorkOrderCatgeory;
import com.tormevel.flexlibrary.ui.PictureActivity;
import com.tormevel.flextask.ui.UpdateTasks;
import com.tormevel.flextask.ui.newTask.NewTaskActivity;
import com.tormevel.flextask.ui.viewTask.TaskActivity;
import com.tormevel.utilities.util_Persist;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

/** One task's actions, the new-task composer, and the draft and completion rules. */
@RunWith(RobolectricTestRunner.class)
public class TaskActionsTest {

	/**
	 * The test application, fetched again in each setUp; used for system services, the package
	 * manager, the cache directory and persisted settings.
	 */
	private Application app;
	/**
	 * Controller of the screen last created by open; recreate, shoot and the pause/resume steps
	 * use it, so calling them before any open fails on null.
	 */
	private ActivityController<? extends Activity> ctl;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Installed before the session is set, since every test reads and writes its tables.
		FlexConnectDevice.install();
		// Location is granted and both providers enabled so the time actions can record positions;
		// recordTime checks startgps and endgps against the location it simulates.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Activity.LOCATION_SERVICE);
		shadowOf(lm).setLocationEnabled(true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// The camera feature is on so the camera button of the attachments screens can be driven
		// in the photo tests.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// Employee 1 of company 0, expiring 3600000 ms (one hour) from now; the expected
		// employeeid 1 and companyid 0 in queued rows come from this session.
		FlexConnectDevice.session(1, 0, 1, System.currentTimeMillis() + 3600000);
	}

	/** The date and 24 h time pickers set the due date, also when the screen is rotated or paused while one is open; save stores it, logs "WO_AdjustDate" with it and asks for a push. */
	@Test
	public void changeDueDate() throws Exception {
		TaskActivity a = task(1);
		menu(a, "Adjust Date");
		assertEquals("Due Date", a.getTitle().toString());
		Calendar due = Calendar.getInstance();
		// duedate is stored in seconds, so it is scaled to milliseconds; due keeps those seconds,
		// which the later set calls never touch.
		due.setTimeInMillis(Long.parseLong(rows("DATA_WO_workorder", "duedate", "_id=1")) * 1000);
		click(a, R.id.adjustButton);
		// Recreating while the date picker is open checks that the picker comes back and still
		// writes into the new screen; a is replaced because the old instance is gone.
		a = recreate();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar months count from 0, so 4 is May, matching "17 May 2031" below.
		date.updateDate(2031, 4, 17);
		date.getButton(Dialog.BUTTON_POSITIVE).performClick();
		click(a, R.id.adjustTimeButton);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(16, 45);
		time.getButton(Dialog.BUTTON_POSITIVE).performClick();
		// The date shows as dd MMM yyyy and the time as 24-hour HH:mm, zero-padded, as "08:05"
		// later confirms.
		assertEquals("17 May 2031 16:45", text(a, R.id.duedate) + " " + text(a, R.id.duetime));
		// Counted before save so only the push that save causes is measured, whatever earlier
		// steps sent.
		int pushes = sent(PUSH, "up_events").size();
		click(a, R.id.saveButton);
		due.set(2031, 4, 17, 16, 45);
		// set changes only year to minute; the seconds read above stay, and dividing by 1000 drops
		// the milliseconds, giving the seconds the screen stores.
		String s = "" + due.getTimeInMillis() / 1000;
		assertEquals(s, rows("DATA_WO_workorder", "duedate", "_id=1"));
		// sourceid 1 is the task, by 1 the signed-in employee, and extra the new due time in
		// seconds.
		assertEquals("1,1," + s, rows("up_events", "sourceid,by,extra", "source='WO_AdjustDate'"));
		assertEquals(pushes + 1, sent(PUSH, "up_events").size());
		assertEquals("Task Overview", a.getTitle().toString());
		menu(a, "Adjust Date");
		click(a, R.id.adjustTimeButton);
		// This time the time picker is open when the screen is recreated.
		a = recreate();
		time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(8, 5);
		time.getButton(Dialog.BUTTON_POSITIVE).performClick();
		assertEquals("08:05", text(a, R.id.duetime));
		click(a, R.id.saveButton);
		// Only the time changed, so the date stays 17 May 2031 and the expected value is 17 May
		// 2031 08:05.
		due.set(2031, 4, 17, 8, 5);
		assertEquals("" + due.getTimeInMillis() / 1000, rows("DATA_WO_workorder", "duedate", "_id=1"));
		menu(a, "Adjust Date");
		click(a, R.id.adjustButton);
		// Pausing and resuming with the date picker open, rather than recreating, must also leave
		// the dialog usable.
		ctl.pause().resume();
		Screens.settle(600);
		date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2032, 0, 3);
		date.getButton(Dialog.BUTTON_POSITIVE).performClick();
		Screens.settle(300);
		assertEquals("03 Jan 2032", text(a, R.id.duedate));
		click(a, R.id.saveButton);
		// set with a date only keeps 08:05 in due, so a date-only change must keep the saved time:
		// 3 Jan 2032 08:05.
		due.set(2032, 0, 3);
		assertEquals("" + due.getTimeInMillis() / 1000, rows("DATA_WO_workorder", "duedate", "_id=1"));
	}

	/** A camera picture (PictureActivity, result 1010) is queued as a photo; editing a synced photo (2205) queues the edit, which replaces it in the list; delete removes a queued photo; a cancelled gallery pick says "You haven't picked Image". */
	@Test
	public void attachEditDeletePhoto() throws Exception {
		// A synced photo with file id 7; the list tags it 200_7, while queued photos are tagged
		// 100_ plus their up_wo_photo id.
		sql("INSERT INTO wo_files (_id, woid, file, image, filedata, filethumb) VALUES (7, 1, 'door.jpg', 1, '" + jpeg()
				+ "', '" + jpeg() + "')");
		TaskActivity a = task(1);
		menu(a, "Attachments");
		assertEquals("Task Files", a.getTitle().toString());
		// The picture file written by shoot no longer exists once the result has been handled.
		assertFalse(shoot(a).exists());
		// fileid 0 marks a new picture rather than an edit of a synced file; filedata>'' and
		// thumbnail>'' give 1 when both were stored non-empty.
		assertEquals("1,1,0,0,1,1", rows("up_wo_photo", "woid,employeeid,companyid,fileid,filedata>'',thumbnail>''", null));
		String id = rows("up_wo_photo", "_id", null);
		// Queued photos are listed before synced ones.
		assertEquals("100_" + id + " 200_7", photos(a));
		photo(a, "200_7", R.id.image_edit);
		assertEquals("Edit Photo", a.getTitle().toString());
		click(a, R.id.saveButton);
		assertEquals("Task Files", a.getTitle().toString());
		// The edit is a second queued row with fileid 7, found as the row whose id is larger than
		// the first photo's.
		assertEquals("1,7,1", rows("up_wo_photo", "woid,fileid,filedata>''", "_id>" + id));
		String edit = rows("up_wo_photo", "_id", "_id>" + id);
		// The edit takes the synced photo's place in the list instead of appearing beside it.
		assertEquals("100_" + id + " 100_" + edit, photos(a));
		photo(a, "100_" + id, R.id.image_delete);
		// Deleting the first queued photo leaves only the edit's row, in the table and in the
		// list.
		assertEquals(edit, rows("up_wo_photo", "_id", null));
		assertEquals("100_" + edit, photos(a));

		// Found by its shown text inside the content frame.
		find(a.findViewById(R.id.content_frame), "Gallery").performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		// 1020 is the gallery request, apart from the camera's 1010.
		assertEquals(1020, pick.requestCode);
		// A cancelled pick with no data must only show the toast.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertEquals("You haven't picked Image", ShadowToast.getTextOfLatestToast());
	}

	/** An open element blocks completion (a link back to the elements); once done, submit saves status 2, queues it, closes the running timer, requests a sync and closes. */
	@Test
	public void completeTask() throws Exception {
		TaskActivity a = task(1);
		// Starts a timer so there is a running timer for completion to close.
		menu(a, "Start Time");
		// The task still has an open element, so Close offers only the way back.
		assertEquals("back", complete(a));
		click(a, R.id.return_wrapper);
		assertEquals("Task Actions", a.getTitle().toString());
		// Completing the element "Buy bulb" in the actions list is what lifts the block.
		click(row(a, R.id.elementlistView, "Buy bulb"), R.id.action_wo_item_complete);
		assertEquals("submit Complete Task", complete(a));
		click(a, R.id.submit_wrapper);
		// Status 2 is complete; completedate>0 gives 1 once a date is set.
		assertEquals("2,1", rows("DATA_WO_workorder", "status,completedate>0", "_id=1"));
		assertEquals("1,2,1,0,1", rows("up_wo_status", "woid,status,employeeid,companyid,date>0", null));
		assertEquals("1,1", rows("up_wo_time_management", "complete,endtime>0", null));
		// Eight up_wo_ entries of sync_status have a next time set after submit.
		assertEquals("8", rows("sync_status", "count(*)", "name LIKE 'up_wo_%' AND next>0"));
		assertEquals(1, sent(SYNC, null).size());
		assertTrue(a.isFinishing());
		// A newly opened task offers Start Time again, so the closed timer no longer counts as
		// running.
		assertTrue(offers(task(1), "Start Time"));
	}

	/** "Owner" opens the owner's signature pad; saving it blank says "Signature Required Before Saving"; a drawn one is queued as type 1. */
	@Test
	public void signTask() throws Exception {
		TaskActivity a = task(1);
		menu(a, "Owner");
		assertEquals("Owner Signature", a.getTitle().toString());
		// Saving with nothing drawn queues nothing, as the empty result below shows; rows gives ""
		// when no row matches.
		click(a, R.id.saveButton);
		assertEquals("Signature Required Before Saving", ShadowToast.getTextOfLatestToast());
		assertEquals("", rows("up_wo_signature", "_id", null));
		sign(a);
		// Type 1 is the owner's signature.
		assertEquals("1,1,1", rows("up_wo_signature", "woid,type,signature>''", null));
		assertEquals("Signature Saved", ShadowToast.getTextOfLatestToast());
		assertEquals("Task Overview", a.getTitle().toString());
	}

	/** Delete asks "Delete Confirmation"; Cancel keeps the task; Delete sets status 0, queues status 0 by the user and closes. */
	@Test
	public void deleteTask() throws Exception {
		TaskActivity a = task(1);
		menu(a, "Delete");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete Confirmation", shadowOf(d).getTitle().toString());
		// The negative button cancels and the positive one deletes.
		d.getButton(Dialog.BUTTON_NEGATIVE).performClick();
		Screens.settle(200);
		assertEquals("1", rows("DATA_WO_workorder", "status", "_id=1"));
		assertEquals("", rows("up_wo_status", "_id", null));
		assertFalse(a.isFinishing());
		menu(a, "Delete");
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		Screens.settle(200);
		assertEquals("0", rows("DATA_WO_workorder", "status", "_id=1"));
		// status 0 by employee 1, the signed-in user, with a date set.
		assertEquals("1,0,1,1", rows("up_wo_status", "woid,status,employeeid,date>0", null));
		assertTrue(a.isFinishing());
	}

	/** Start Time queues a running record with the start position; End Time closes it; a timer noted on another task gives "Currently Tracking Time Against another Task". */
	@Test
	public void recordTime() throws Exception {
		// A fixed position at 53.5, -2.25 is fed to the location service so the start and end
		// positions can be asserted exactly.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(53.5);
		here.setLongitude(-2.25);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(here);
		TaskActivity a = task(1);
		menu(a, "Start Time");
		// starttime>1e12 holds only for a time in milliseconds, unlike duedate, which is stored in
		// seconds.
		assertEquals("WO,1,0,1,53.5,-2.25,0,1", rows("up_wo_time_management",
				"source,sourceid,companyid,employeeid,startgps,complete,starttime>1e12", null));
		assertTrue(offers(a, "End Time"));
		menu(a, "End Time");
		// The end position is the same simulated location, and endtime never precedes starttime.
		assertEquals("1,1,53.5,-2.25", rows("up_wo_time_management", "complete,endtime>=starttime,endgps", null));
		assertTrue(offers(a, "Start Time"));

		// Persisted flags marking a timer running on task 2, so task 1 must refuse to start
		// another.
		util_Persist.storeBoolean(app, "NOTE_TER_ACTIVE", true);
		util_Persist.storeInt(app, "NOTE_TER_ACTIVE_ID", 2);
		menu(task(1), "Start Time");
		assertEquals("Currently Tracking Time Against another Task", ShadowToast.getTextOfLatestToast());
		// Still one timer record: the refused start queued nothing.
		assertEquals("1", rows("up_wo_time_management", "count(*)", null));
	}

	/** A task link opens a task on the device at once; for one not on the device (or with no numeric id) UpdateTasks requests a sync and reopens the task screen, which says "Task not Found" when the sync brought nothing. */
	@Test
	public void fetchMissingTask() throws Exception {
		assertEquals("Task Overview", open(link(1)).getTitle().toString());
		int shown = ShadowToast.shownToastCount();
		// Task 99 isn't on the device: the link screen finishes without a toast and starts
		// UpdateTasks with woid 99.
		assertTrue(open(link(99)).isFinishing());
		assertEquals(shown, ShadowToast.shownToastCount());
		Intent fetch = started(UpdateTasks.class);
		assertEquals(99, fetch.getIntExtra("woid", 0));
		Activity u = open(fetch);
		assertEquals("Sync in Operation\nPlease Wait", text(u, R.id.syncText));
		// UpdateTasks asks for one sync and marks the workorders entry of sync_status, then
		// finishes and starts TaskActivity again.
		Screens.settle(1000);
		assertEquals(1, sent(SYNC, null).size());
		assertEquals("1", rows("sync_status", "count(*)", "name='workorders' AND next>0"));
		assertTrue(u.isFinishing());
		Intent again = started(TaskActivity.class);
		// updateTasks false keeps the reopened screen from fetching again, so it reports the task
		// missing instead.
		assertFalse(again.getBooleanExtra("updateTasks", true));
		int toasts = ShadowToast.shownToastCount();
		assertTrue(open(again).isFinishing());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("Task not Found", ShadowToast.getTextOfLatestToast());
		// No second UpdateTasks starts, so the fetch is not repeated.
		assertEquals(null, started(UpdateTasks.class));
		// setData replaces the link's data and keeps its component; a non-numeric id is passed on
		// as woid 0.
		assertTrue(open(link(1).setData(Uri.parse("flextask://task?id=x"))).isFinishing());
		assertEquals(0, started(UpdateTasks.class).getIntExtra("woid", -1));
	}

	/** A new task is stored as a draft at once (status 1, owner and creator the user, "Manual", "0-<eid>"); its fields are saved as entered; a category permission without projects says "No category permission assigned". */
	@Test
	public void createAndFillNewTask() throws Exception {
		NewTaskActivity n = newTask();
		// A draft row exists right after opening, before anything is typed; startdate is in
		// seconds and within a minute of now.
		assertEquals("1,1,1,Manual,0-1,1", rows("up_wo_order",
				"status,owner,creator,source,sourceid,abs(startdate-" + System.currentTimeMillis() / 1000 + ")<60", null));
		type(n, R.id.text_jobname, "Fix gutter");
		type(n, R.id.task_description, "Rear of building");
		// Priority position 2 is stored as 3, so the stored priority is the position plus 1.
		select(n, R.id.spinner_priority, 2);
		select(n, R.id.spinner_category, 1);
		// findViewById(1) on the group reaches its radio button with id 1, stored as confidential
		// 1.
		n.findViewById(R.id.radioConfidential).findViewById(1).performClick();
		Screens.settle(600);
		// The category is read from the selected item because its id need not equal the position;
		// with position 1 it is 2.
		int category = ((WorkOrderCatgeory) ((Spinner) n.findViewById(R.id.spinner_category)).getSelectedItem())
				.getWocategoryId();
		assertEquals("Fix gutter,Rear of building,3," + category + ",1,1",
				rows("up_wo_order", "name,description,priority,category,confidential,projectid", null));
		assertEquals(2, category);

		// A permission with projectid 0 and category 3: the composer has no project to offer and
		// shows the toast.
		sql("INSERT INTO projectpermissions (_id, employeeid, projectid, catid) VALUES (2, 1, 0, 3)");
		newTask();
		assertEquals("No category permission assigned", ShadowToast.getTextOfLatestToast());
	}

	/** On a new task, elements ("Name is Required Before Saving" first), comments, interested parties and camera photos are queued under the draft's local id. */
	@Test
	public void newTaskElementsCommentsCcPhotos() throws Exception {
		NewTaskActivity n = newTask();
		// The draft's local id; its children point at it through lwoid, not woid.
		String id = rows("up_wo_order", "_id", null);
		menu(n, "Job Elements");
		click(n, R.id.action_new_element);
		click(n, R.id.saveButton);
		assertEquals("Name is Required Before Saving", ShadowToast.getTextOfLatestToast());
		type(n, R.id.task_element_name, "Clear drain");
		click(n, R.id.saveButton);
		assertEquals(id + ",Clear drain,1", rows("up_wo_element", "lwoid,name,status", null));
		menu(n, "Comments");
		click(n, R.id.action_new_comment);
		type(n, R.id.task_new_comment, "Ladder needed");
		// Back from the new comment saves nothing, so the list stays empty.
		back(n);
		assertEquals(0, ((ListView) n.findViewById(R.id.commentlistView)).getCount());
		click(n, R.id.action_new_comment);
		// The text typed before back is still in the field, and save stores it.
		click(n, R.id.saveButton);
		assertEquals(id + ",Ladder needed,1,1", rows("up_wo_comment", "lwoid,comment,submitted,employeeid", null));
		assertEquals(1, ((ListView) n.findViewById(R.id.commentlistView)).getCount());
		menu(n, "Interested Parties");
		click(n, R.id.action_new_cc);
		pick(n, R.id.employee_spinner, "Jones, Mary");
		click(n, R.id.saveButton);
		// Company E with employee 2, the one picked.
		assertEquals(id + ",E,2", rows("up_wo_cc", "lwoid,company,employeeid", null));
		menu(n, "Attachments");
		shoot(n);
		assertEquals(id + ",1,1", rows("up_wo_photo", "lwoid,employeeid,filedata>''", null));
		assertEquals("100_" + rows("up_wo_photo", "_id", null), photos(n));
	}

	/** Reassign on a new task sets the picked owner and shows it on its home; a company without employees says "No Employee Selected". */
	@Test
	public void assignNewTaskOwner() throws Exception {
		NewTaskActivity n = newTask();
		menu(n, "Reassign");
		assertEquals("Task Assignment", n.getTitle().toString());
		pick(n, R.id.employee_spinner, "Jones, Mary");
		click(n, R.id.saveButton);
		// companyid 0 and owner 2 after picking employee 2.
		assertEquals("0,2", rows("up_wo_order", "companyid,owner", null));
		assertEquals("Jones, Mary", text(n, R.id.text_assignedto));

		// A subcontractor with no employees: picking it leaves no employee, so save refuses and
		// the owner stays 2.
		sql("INSERT INTO subcontractors (_id, companyname) VALUES (2, 'Empty Ltd')");
		menu(n, "Reassign");
		pick(n, R.id.company_spinner, "Empty Ltd");
		click(n, R.id.saveButton);
		assertEquals("No Employee Selected", ShadowToast.getTextOfLatestToast());
		assertEquals("0,2", rows("up_wo_order", "companyid,owner", null));
	}

	/** Submitting a new task marked Complete sets its completion date and submitted flag, asks FlexConnect to push "up_wo_order", says "Task Queued to Server" and closes. */
	@Test
	public void submitNewTask() throws Exception {
		NewTaskActivity n = newTask();
		type(n, R.id.text_jobname, "Paint fence");
		// Status position 1 is Complete, stored as 2 on submit.
		select(n, R.id.spinner_status, 1);
		menu(n, "Submit");
		assertEquals("Task Complete", n.getTitle().toString());
		assertEquals("Submit Task", text(n, R.id.submit_text));
		click(n, R.id.submit_wrapper);
		assertEquals("Paint fence,2,1,1", rows("up_wo_order", "name,status,submitted,completedate>0", null));
		assertEquals(1, sent(PUSH, "up_wo_order").size());
		assertEquals("Task Queued to Server", ShadowToast.getTextOfLatestToast());
		assertTrue(n.isFinishing());
	}

	/** Back on the new task's home asks "Back Button Confirmation"; Stay keeps the draft, Exit deletes its order, elements, comments, CC and photos by its local id (another draft's rows stay) and closes. */
	@Test
	public void abandonNewTask() throws Exception {
		NewTaskActivity n = newTask();
		String id = rows("up_wo_order", "_id", null);
		// A second draft, id 50, whose rows must survive discarding the first.
		sql("INSERT INTO up_wo_order (_id, status, submitted) VALUES (50, 1, 0)");
		String[] children = { "up_wo_element", "up_wo_comment", "up_wo_cc", "up_wo_photo" };
		for (String t : children) {
			// Each child table gets one row per draft, linked only by lwoid.
			sql("INSERT INTO " + t + " (lwoid) VALUES (" + id + "), (50)");
		}
		back(n);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Back Button Confirmation", shadowOf(d).getTitle().toString());
		d.getButton(Dialog.BUTTON_NEGATIVE).performClick();
		Screens.settle(200);
		// rows joins rows with ";", so both drafts remain after Stay.
		assertEquals(id + ";50", rows("up_wo_order", "_id", null));
		assertFalse(n.isFinishing());
		back(n);
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		Screens.settle(200);
		assertEquals("50", rows("up_wo_order", "_id", null));
		for (String t : children) {
			// The message names the table if a row of the discarded draft is left.
			assertEquals(t, "50", rows(t, "lwoid", null));
		}
		assertTrue(n.isFinishing());
	}

	/** Draft rule: the draft stays one row across recreation (same screen, typed name shown), or starts afresh when it no longer loads; back from an add screen goes to its list, from other screens home, never discarding. */
	@Test
	public void newTaskDraftKeptAcrossRecreation() throws Exception {
		NewTaskActivity n = newTask();
		type(n, R.id.text_jobname, "Replace tiles");
		// Recreation must reuse the stored draft, not insert a second row.
		n = recreate();
		assertEquals("1", rows("up_wo_order", "count(*)", null));
		assertEquals("Replace tiles", text(n, R.id.text_jobname));
		menu(n, "Comments");
		click(n, R.id.action_new_comment);
		// Back from the add-comment screen returns to the comments list.
		back(n);
		assertEquals("Task Comments", n.getTitle().toString());
		menu(n, "Job Elements");
		click(n, R.id.action_new_element);
		// Back from the add-element screen returns to the elements list, titled "Task Actions".
		back(n);
		assertEquals("Task Actions", n.getTitle().toString());
		// Recreation keeps the screen that was showing.
		n = recreate();
		assertEquals("Task Actions", n.getTitle().toString());
		// Back from a list goes home without a confirmation dialog.
		back(n);
		assertEquals("Replace tiles", text(n, R.id.text_jobname));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("1,Replace tiles", rows("up_wo_order", "count(*),name", null));
		// A draft gone from the queue when the screen comes back starts afresh (the field keeps what was typed).
		sql("DELETE FROM up_wo_order");
		// The recreated screen finds no draft and queues a new one, while the name field keeps its
		// text.
		n = recreate();
		assertEquals("Replace tiles", text(n, R.id.text_jobname));
		assertEquals("1", rows("up_wo_order", "count(*)", null));
	}

	/** Completion rules: with mandatory signatures the operator's shows over the requestor's (queued blank signatures count as none); the requestor's applies to Manual/EMAIL/REOCCUR tasks only; signatures taken on the pads lift both; an open element added on the device blocks. */
	@Test
	public void completionRules() throws Exception {
		// Every mandatory-signature option on; every element done so only signatures can block.
		sql("UPDATE flexoptions SET value='1' WHERE name LIKE 'WO_SIGN_%_MAN'");
		sql("UPDATE workorderelement SET status=2");
		// Blank queued signatures of both types, which must not count.
		sql("INSERT INTO up_wo_signature (woid, type, signature) VALUES (1, 1, ''), (1, 2, '')");
		TaskActivity a = task(1);
		assertEquals("Operator Signature Required", complete(a));
		sql("UPDATE flexoptions SET value='0' WHERE name='WO_SIGN_Operator_MAN'");
		// With the operator's signature no longer mandatory, the requestor's shows.
		assertEquals("Requestor Signature Required", complete(a));
		// WEEKLY is not one of the sources the requestor rule covers.
		sql("UPDATE DATA_WO_workorder SET source='WEEKLY' WHERE _id=1");
		assertEquals("submit Complete Task", complete(a));
		sql("UPDATE DATA_WO_workorder SET source='Manual' WHERE _id=1");
		// The operator's rule is back on before both pads are used.
		sql("UPDATE flexoptions SET value='1' WHERE name='WO_SIGN_Operator_MAN'");
		menu(a, "Owner");
		sign(a);
		assertEquals("Requestor Signature Required", complete(a));
		menu(a, "Requested By");
		assertEquals("Requested By Signature", a.getTitle().toString());
		sign(a);
		// Types 1 and 2 each appear twice: the blank rows inserted above, then those drawn.
		assertEquals("1;2;1;2", rows("up_wo_signature", "type", null));
		assertEquals("submit Complete Task", complete(a));
		// An element queued on the device with status 1 is open and blocks completion again.
		sql("INSERT INTO up_wo_element (woid, name, status) VALUES (1, 'Test lamp', 1)");
		assertEquals("back", complete(a));
	}

	// Opens "Close" and answers what it offers: "back", or the footer text, led by "submit" when it can be pressed.
	private String complete(TaskActivity a) {
		menu(a, "Close");
		assertEquals("Task Complete", a.getTitle().toString());
		// return_wrapper shown means completion is blocked.
		if (shown(a.findViewById(R.id.return_wrapper))) {
			return "back";
		}
		assertTrue(shown(a.findViewById(R.id.submit_wrapper)));
		// With submit_button hidden only the text is returned, e.g. "Operator Signature Required";
		// shown, it gives "submit Complete Task".
		return (shown(a.findViewById(R.id.submit_button)) ? "submit " : "") + text(a, R.id.submit_text);
	}

	// Draws on the open signature pad and saves it.
	private void sign(Activity a) {
		stroke(((ViewGroup) a.findViewById(R.id.signature_pad)).getChildAt(0));
		click(a, R.id.saveButton);
	}

	// A finger stroke across the middle of the view, once the screen is laid out.
	private static void stroke(View pad) {
		// Laid out first, since an unmeasured pad has zero width and height and the assert below
		// would fail.
		layout(pad.getRootView());
		float w = pad.getWidth(), h = pad.getHeight();
		assertTrue(w > 0 && h > 0);
		// From a quarter across at half height to three quarters across at a third, at 0, 10 and
		// 20 ms.
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w / 4, h / 2, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, w * 3 / 4, h / 3, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, w * 3 / 4, h / 3, 0));
	}

	// The edit tags of the photo rows shown, in order.
	private static String photos(Activity a) {
		ListView list = a.findViewById(R.id.filelistView);
		// Laid out so the list has child views to read; only created rows are counted.
		layout(list);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Each tag is 100_ or 200_ followed by an id, as the tests expect.
			b.append(i > 0 ? " " : "").append(list.getChildAt(i).findViewById(R.id.image_edit).getTag());
		}
		return b.toString();
	}

	// Taps the button of the photo row with that tag.
	private static void photo(Activity a, String tag, int button) {
		ListView list = a.findViewById(R.id.filelistView);
		layout(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (tag.equals(list.getChildAt(i).findViewById(R.id.image_edit).getTag())) {
				click(list.getChildAt(i), button);
				return;
			}
		}
		// Reached only when no shown row carries the tag.
		fail("no photo " + tag);
	}

	/**
	 * A 64x48 solid blue JPEG at quality 90, Base64-encoded; used as stored file data and as the
	 * camera's picture.
	 */
	private static String jpeg() {
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	// Taps the camera button, then answers PictureActivity (request 1010) with a picture in the cache, as the camera leaves it.
	private File shoot(Activity a) throws Exception {
		click(a, R.id.action_new_file);
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(PictureActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(1010, r.requestCode);
		// Only the file name goes back, in the "pictures" list.
		File f = new File(app.getCacheDir(), "picture_1.jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(Base64.decode(jpeg(), Base64.DEFAULT));
		}
		ArrayList<String> names = new ArrayList<String>();
		names.add(f.getName());
		// Paused around the result as on a device, where returning from another activity resumes
		// this one.
		ctl.pause();
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pictures", names));
		ctl.resume();
		Screens.settle(300);
		return f;
	}

	private TaskActivity task(int woid) throws Exception {
		// The task id goes in the "woid" extra.
		return (TaskActivity) open(new Intent(app, TaskActivity.class).putExtra("woid", woid));
	}

	// As the menus start it.
	private NewTaskActivity newTask() throws Exception {
		return (NewTaskActivity) open(new Intent(app, NewTaskActivity.class));
	}

	// A browser's link, resolved through the manifest.
	private Intent link(int id) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("flextask://task?id=" + id));
		ResolveInfo r = app.getPackageManager().resolveActivity(i, 0);
		return i.setClassName(r.activityInfo.packageName, r.activityInfo.name);
	}

	// Creates the activity; one that finishes in onCreate goes no further, as on a device.
	private Activity open(Intent i) throws Exception {
		// The class comes from the intent's component, so the intent must be explicit; link sets
		// it.
		ctl = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
				.create();
		// A screen that finished in onCreate is neither started nor resumed.
		if (!ctl.get().isFinishing()) {
			ctl.start().postCreate(null).resume().visible();
		}
		Screens.settle(600);
		return ctl.get();
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T recreate() {
		// The result is cast to whatever the caller assigns it to; the type is not checked here.
		ctl.recreate();
		Screens.settle(600);
		return (T) ctl.get();
	}

	// The next started activity of that class (others are skipped), or null.
	private Intent started(Class<?> type) {
		Intent i;
		// Takes started activities off the queue up to the match, so a later call sees only later
		// starts.
		while ((i = shadowOf(app).getNextStartedActivity()) != null) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
				return i;
			}
		}
		return null;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
		// Settled so listeners run before the stored row is checked.
		Screens.settle(300);
	}

	private static void select(Activity a, int id, int position) {
		((Spinner) a.findViewById(id)).setSelection(position);
		Screens.settle(300);
	}

	// Touches the spinner, which opens its search dialog, and taps the row with that text.
	private static void pick(Activity a, int spinner, String label) {
		touch(a.findViewById(spinner));
		Screens.pick(label);
	}

	private static View find(View v, String text) {
		// Depth-first; contentEquals compares the shown CharSequence with the string.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	private static String text(Activity a, int id) {
		// Throws if the id is absent or not a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
