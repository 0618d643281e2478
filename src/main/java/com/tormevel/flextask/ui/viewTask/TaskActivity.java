/*
 * Hosts one task (work order) on the device. It loads the order named by the "woid" extra or a
 * link's "id" query, and it closes when the order is missing or hidden from the session user. It
 * then shows a sliding menu beside a content pane. The menu and every view or action fragment call
 * back through small interfaces, and processAction is the one switch that swaps screens, opens and
 * closes time records, finishes or deletes the task. The order, the current time record and the
 * active screen id are static, so fragments read them through the static getters and they outlive
 * any single instance. Changes are stored through helper classes as local rows or upload events,
 * and broadcasts request that they be pushed. Location updates run between onResume and onPause
 * and fill the GPS fields of time records.
 */
package com.tormevel.flextask.ui.viewTask;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.tormevel.flexlibrary.content.helper.Helper_Sync;
import com.tormevel.flexlibrary.content.helper.data.Helper_WOCC;
import com.tormevel.flexlibrary.content.helper.data.Helper_WOComment;
import com.tormevel.flexlibrary.content.helper.data.Helper_WOFiles;
import com.tormevel.flexlibrary.content.helper.data.Helper_WOItem;
import com.tormevel.flexlibrary.content.helper.data.Helper_WorkOrder;
import com.tormevel.flexlibrary.content.helper.upload.Helper_Events;
import com.tormevel.flexlibrary.content.helper.upload.timemanagement.Helper_UP_TER_Time;
import com.tormevel.flexlibrary.content.helper.upload.wo.Helper_UP_WO_CC;
import com.tormevel.flexlibrary.content.helper.upload.wo.Helper_UP_WO_Comment;
import com.tormevel.flexlibrary.content.helper.upload.wo.Helper_UP_WO_Element;
import com.tormevel.flexlibrary.content.helper.upload.wo.Helper_UP_WO_Photo;
import com.tormevel.flexlibrary.content.helper.upload.wo.Helper_UP_WO_Status;
import com.tormevel.flexlibrary.content.model.data.WOCC;
import com.tormevel.flexlibrary.content.model.data.WOComment;
import com.tormevel.flexlibrary.content.model.data.WOFiles;
import com.tormevel.flexlibrary.content.model.data.WorkItem;
import com.tormevel.flexlibrary.content.model.data.WorkOrder;
import com.tormevel.flexlibrary.content.model.upload.UP_Event;
import com.tormevel.flexlibrary.content.model.upload.timemanagement.UP_TER_TimeManagement;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_element;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_photo;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_status;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flexlibrary.ui.PictureActivity;
import com.tormevel.flextask.R;
import com.tormevel.flextask.ui.newTask.MyTasksConstants;
import com.tormevel.flextask.ui.UpdateTasks;
import com.tormevel.flextask.ui.viewTask.Actions.ActionCC;
import com.tormevel.flextask.ui.viewTask.Actions.ActionChange;
import com.tormevel.flextask.ui.viewTask.Actions.ActionComment;
import com.tormevel.flextask.ui.viewTask.Actions.ActionDueDate;
import com.tormevel.flextask.ui.viewTask.Actions.ActionJobElement;
import com.tormevel.flextask.ui.viewTask.Actions.ActionReassign;
import com.tormevel.flextask.ui.viewTask.Actions.ActionTimeManagement;
import com.tormevel.flextask.ui.viewTask.Views.SectionSignature;
import com.tormevel.flextask.ui.viewTask.Views.TasksHome;
import com.tormevel.flextask.ui.viewTask.Views.ViewCC;
import com.tormevel.flextask.ui.viewTask.Views.ViewComments;
import com.tormevel.flextask.ui.viewTask.Views.ViewComplete;
import com.tormevel.flextask.ui.viewTask.Views.ViewElements;
import com.tormevel.flextask.ui.viewTask.Views.ViewFiles;
import com.tormevel.flextask.ui.viewTask.Views.ViewTimeManagement;
import com.tormevel.flextask.utils.WOConstants;
import com.tormevel.utilities.L;
import com.tormevel.utilities.notifications.TaskTime;
import com.tormevel.utilities.util_Persist;
import com.tormevel.utilities.util_Photo;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TaskActivity extends SlidingFragmentActivity implements LocationListener, ViewMenu.TaskMenuaction, ActionMenu.TaskMenuaction, TasksHome.MyTasksSetTitle, ViewComments.SetTitle, ViewElements.SetTitle, ViewCC.SetTitle, ViewFiles.SetTitle,
	ActionComment.SetTitle, ActionComment.ProcessAction, ActionJobElement.SetTitle, ActionJobElement.ProcessAction, ActionCC.SetTitle, ActionCC.ProcessAction,
	ActionReassign.SetTitle, ActionReassign.ProcessAction, SectionSignature.SetTitle, SectionSignature.localMenuControl, ActionDueDate.SetTitle, ActionDueDate.ProcessAction,
	ViewComplete.SetTitle,  ActionTimeManagement.SetTitle, ActionTimeManagement.ProcessAction, ViewComplete.ProcessAction, ActionChange.SetTitle, ActionChange.ProcessAction, PhotoEdit.EQSetTitle, PhotoEdit.updateEditImage{
	
	public final static String ARG_STRING_ITEM_ID = "workorderId";
	/**
	 * Static, so it holds whichever order the latest onCreate, checkTaskExist or SyncUpdateTask
	 * loaded; fragments read it through getWorkOrder, and a second instance of this activity
	 * overwrites it for the first.
	 */
	private static WorkOrder mWorkOrder;
	private static UP_TER_TimeManagement mWTimeManagement;
	/**
	 * Id of the screen last dispatched by processAction. Because it is static it outlives the
	 * activity: onResume of a later instance reopens whatever value it holds, and only the finish
	 * and delete paths set it back to 0.
	 */
	private static long ActiveFragment = 0;
	Context context;
	Session sess;
	String _Filter;
	/**
	 * Set only when the order is flagged confidential and checkConfidential reports it hidden;
	 * onCreate then closes the activity.
	 */
	boolean _NEW = true;
	boolean confidential = false;
	/**
	 * Result of checkTaskExist for an id taken from a link; stays true for launches without a
	 * link.
	 */
	boolean task = true;
	/**
	 * Read from the "updateTasks" extra, default true; when false, a link to an order not on the
	 * device ends in "Task not Found" instead of opening UpdateTasks.
	 */
	boolean updateTasks = true;
	/**
	 * Main-thread handler used only to delay reopening the photo editor in onResume.
	 */
	Handler handler = new Handler();
	
	/**
	 * Returns null before any order is loaded, and after onCreate has cleared it for an id that
	 * was not found.
	 */
	public static WorkOrder getWorkOrder(){
		return mWorkOrder;
	}
	
	/**
	 * Replaces the shared order in memory only; nothing is written to storage here, so a caller
	 * that changed the order must persist it itself.
	 */
	public static void updateWorkOrder(WorkOrder wo){
		mWorkOrder = wo;
	}
	
	public static UP_TER_TimeManagement getTimeManagement(){
		return mWTimeManagement;
	}
	
	/**
	 * Unlike updateWorkOrder this writes through: the static is replaced and the record is updated
	 * with the application context set in onCreate, so it needs onCreate to have run first.
	 */
	public void updateTimeManagement(UP_TER_TimeManagement time){
		mWTimeManagement = time;
		Helper_UP_TER_Time.Update(context, mWTimeManagement);
	}
	
	
	/**
	 * Resolves the order and builds the sliding menu, but only when the saved state has no "woid"
	 * string. The "woid" extra gives the id, and a link's "id" query parameter overrides it.
	 * Screens are not created here; onResume builds the menu and the content.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		setContentView(R.layout.content_frame);
		task =true;
		sess = util_Persist.retrieveSession(context);
		String savedWoid = null; 
		if(savedInstanceState!=null){
			savedWoid = savedInstanceState.getString("woid");
		}
		
		Bundle extras;
		int workorderID = 0;
		if(savedInstanceState!=null){
			// Restoring the photo editor state here, before onResume, lets a recreated activity
			// reopen the editor on the same photo id and type.
			photoEditQid = savedInstanceState.getInt("activeEditPhoto", 0);
			photoEditType = savedInstanceState.getInt("activeEditType", 0);
		}
		
		if (savedWoid == null) {
			// Launches without extras get an empty Bundle, so the defaults apply: workorderID 0
			// and updateTasks true.
			extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
			workorderID = extras.getInt("woid", 0);
			updateTasks = extras.getBoolean("updateTasks", true);
		
			// A link's "id" query parameter replaces the extra. A missing or non-numeric id gives
			// 0, which no order has.
			Uri uri = getIntent().getData();
			if (uri != null && !uri.equals("")) {
				String taskid = uri.getQueryParameter("id");
				
				L.i("PARAMETR", "taskid" + taskid);
			
				try {
					workorderID = Integer.parseInt(taskid);
				} catch (NumberFormatException e) {
					workorderID = 0;
				}

				L.i("TASK_MAIL", "here 1");
				// chec if task exist on device
				task = checkTaskExist(workorderID);
				if (task == false && updateTasks == true) {
					L.i("TASK_MAIL", "here update");
					try {
						// launch the update tasks process
						Intent intent = new Intent(context,
								UpdateTasks.class);

						// UpdateTasks receives the id under "woid". This activity finishes and
						// returns at once, so no order or menu setup runs for the missing order.
						Bundle bundle = new Bundle();
						bundle.putInt("woid", workorderID);
						intent.putExtras(bundle);
						startActivity(intent);
						
						finish();
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}
			L.i("TASK_MAIL", "here 2");
			// The order of a task opened earlier in the process is dropped, so no id gives "Task
			// not Found".
			mWorkOrder = null;
			// Id 0 (absent extra, missing or non-numeric link id) skips the lookup, so mWorkOrder
			// stays null and the "Task not Found" branch runs.
			if (workorderID > 0) {
				mWorkOrder = Helper_WorkOrder.getEmployeeGroup(
						getApplicationContext(), workorderID);

				// Only a confidential value of exactly 1 triggers the check. Example: flag 1, and
				// the user is neither a cc'd party, creator nor owner; checkConfidential returns
				// true, so the protected-task toast shows and the activity finishes.
				if (mWorkOrder != null && mWorkOrder.getConfidential() == 1) {
					// check the task if it is confidential
					confidential = checkConfidential(mWorkOrder.getWorkorderId());
					L.i("TASK_CONF", "confidential" + confidential);
				}
			}
			// finish() only asks for the activity to close; execution still continues through the
			// menu setup below.
			if (mWorkOrder == null) {
				Toast.makeText(context, "Task not Found", Toast.LENGTH_SHORT)
						.show();
				finish();
			}

			if (confidential == true) {
				Toast.makeText(
						context,
						"This is a Protected Task and you do not have permission to view",
						Toast.LENGTH_LONG).show();
				finish();

			}

			// When the content layout already contains menu_frame, the menu is shown inline, so an
			// empty View goes behind it and sliding is turned off; otherwise menu_frame becomes
			// the sliding panel with full-screen swipe.
			if (this.findViewById(R.id.menu_frame) == null) {
				setBehindContentView(R.layout.menu_frame);
				getSlidingMenu().setSlidingEnabled(true);
				getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				// The masked size bits are ordered constants, so both large and xlarge screens
				// pass this test and get the wider panel.
				Boolean LARGE_SCREEN = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
				if (LARGE_SCREEN) {
					getSlidingMenu().setSideNavigationWidth(800);
				}
			} else {
				View v = new View(this);
				setBehindContentView(v);
				getSlidingMenu().setSlidingEnabled(false);
				getSlidingMenu().setTouchModeAbove(
						SlidingMenu.TOUCHMODE_NONE);
			}
			// customize the SlidingMenu
			sm = getSlidingMenu();
			sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			sm.setShadowWidthRes(R.dimen.shadow_width);
			sm.setShadowDrawable(R.drawable.shadow);
			sm.setBehindScrollScale(0.25f);
			sm.setFadeDegree(0.25f);
			
		}
		
	}
	
	/**
	 * Returns whether the order is on the device, and leaves the looked-up order, or null, in
	 * mWorkOrder as a side effect.
	 */
	public boolean checkTaskExist(int id) {

		
		mWorkOrder = Helper_WorkOrder.getEmployeeGroup(
				getApplicationContext(), id);
		if (mWorkOrder != null){
			L.i("TASK_MAIL", "here true");
			return true;
		}
		else {
			L.i("TASK_MAIL", "here false");
			return false;
		}
		
	}
	
	/**
	 * The input is lower-cased and the whole string must match Patterns.WEB_URL (matches, not
	 * find), so surrounding text makes it fail, while letter case never matters.
	 */
	private boolean isValidUrl(String url) {
	    Pattern p = Patterns.WEB_URL;
	    Matcher m = p.matcher(url.toLowerCase());
	    return m.matches();
	}
	

	/**
	 * Returns true when the session user must not see the order, and false when the user is a
	 * matching cc'd party, the creator or the owner. The lookup uses getOrder, not the
	 * getEmployeeGroup call that loaded mWorkOrder.
	 */
	public boolean checkConfidential(int id) {
		boolean result = false;
		L.i("TASK_CONF", "check confidential");
		L.i("TASK_CONF", "check confidential session" + sess.getSession_eid());
		WorkOrder order = Helper_WorkOrder.getOrder(context, id);
		if (order == null){
			L.i("TASK_CONF", "oder null");
		} else {
			L.i("TASK_CONF", "oder creator" + order.getCreator());
			L.i("TASK_CONF", "oder owner" + order.getOwner());
		}
		
		// check the interested table for itemid and my id
		WOCC[] interested = Helper_WOCC.getWO(context, id);
		// A session with a company id above 0 matches cc rows of company type "S", otherwise rows
		// of type "E".
		String Ctype;
		if (sess.getCompany() > 0) {
			Ctype = "S";
		} else {
			Ctype = "E";
		}
		if (interested != null && interested.length > 0) {
			// Both the id and the type must match. Example: session company 5 and employee 42 give
			// Ctype "S"; a row with cid 42 and company "s" matches (case is ignored), so the order
			// is visible; the same row with "E" does not.
			for (WOCC cc : interested) {
				if (cc.getCid() == sess.getSession_eid()) {
					if (cc.getCompany().equalsIgnoreCase(Ctype)){
	            	L.i("TASK_CONF", "confidential it");
	                return result;
					}
				}
			}
		}

		// check the same for order owner and creator
		if (order != null && order.getCreator() == sess.getSession_eid()) {
			L.i("TASK_CONF", "confidential creator");
		} else if (order != null && order.getOwner() == sess.getSession_eid()) {
			L.i("TASK_CONF", "confidential owner");
		} else {
			L.i("TASK_CONF", "else");
			result = true;
		}

		return result;

	}
	
	/**
	 * mWorkOrder must be non-null here. The order id goes under "eqid", and the photo editor keys
	 * are the ones onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
		savedInstanceState.putInt("eqid", mWorkOrder.getWorkorderId());
		savedInstanceState.putLong("activeFragment", ActiveFragment);
		savedInstanceState.putInt("activeEditPhoto", photoEditQid);
		savedInstanceState.putInt("activeEditType", photoEditType);
		
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Rebuilds the menu fragment with the order id and status, so it has to be called again after
	 * a status change to reflect it.
	 */
	public void setMenu(){
		Bundle bundle = new Bundle();
		bundle.putInt("woid", mWorkOrder.getWorkorderId());
		bundle.putInt("wostatus", mWorkOrder.getStatus());
		
		Fragment menuContent = new ViewMenu();
		menuContent.setArguments(bundle);
		
		try {
			getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, menuContent).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Closes the sliding panel so the content pane is in view after the menu is replaced.
		getSlidingMenu().showContent();
	}
	
	
	
	
	/**
	 * On each resume this marks the task read, logs a read event, rebuilds the menu, reopens the
	 * active screen and restarts location updates. It needs mWorkOrder to be loaded.
	 */
	@Override 
	public void onResume(){
		super.onResume();
		
		service = (LocationManager) getSystemService(LOCATION_SERVICE);
		boolean GPSenabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
		
		// With GPS off, only the location settings screen is opened and everything else is
		// skipped; returning from settings runs onResume, and so this check, again.
		if (!GPSenabled) {
			
			Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(intent);
		} else {
			
		// if this work order was created on device for me - set the read flag
		// otherwise mark my cc record on device as read
		sess = util_Persist.retrieveSession(context);
		// Only a device-created order (company id 0) owned by the session user has its read flag
		// set, and only when it is still 0. Example: company 0, owner 42, session 42, flag 0: the
		// flag becomes 1 and the order is saved.
		if (mWorkOrder.getCompanyid() == 0 && mWorkOrder.getOwner() == sess.getSession_eid() ){
			if (mWorkOrder.getRead_assigned() == 0){
			 mWorkOrder.setRead_assigned(1);
		    Helper_WorkOrder.Update(context, mWorkOrder );}
		} else {
			
			// not owner so check 	
			WOCC cc = Helper_WOCC.getCCForEmployee(context, mWorkOrder.getWorkorderId(),0, sess.getSession_eid());
			if (cc != null){
				cc.setRead(1);
				Helper_WOCC.Update(context, cc);
				
			}
		}
		
		// log a WO_Read event so the office knows the task was read
	 	
	 	UP_Event event = new UP_Event();
	 	// Logged on every resume, so coming back from settings, the camera or the gallery logs
	 	// another read. The date is in seconds: 1234567 ms gives 1234.
	 	event.setSource("WO_Read");
	 	event.setSourceid(mWorkOrder.getWorkorderId());
	 	event.setDate((System.currentTimeMillis()/1000));
	 	event.setBy(sess.getSession_eid());
	 	
	 	Helper_Events.Save(context, event);
	 	// Asks for the saved "up_events" rows to be pushed right away instead of waiting for a
	 	// full sync.
	 	Intent triggerPush = new Intent();
		triggerPush.setAction("com.tormevel.flexconnector.pushItem");
		triggerPush.putExtra("syncTYPE", "up_events");
		sendBroadcast(triggerPush);
		
		// The menu is built before the content; when no screen was active yet, the home screen is
		// chosen and the menu is built a second time.
		setMenu();
		if (ActiveFragment==0){
			ActiveFragment = MyTasksConstants.T_HOME;
			setMenu();
		}
		if (ActiveFragment > 0){
			try {
				// The editor sizes itself from content_frame's width, which is 0 until the view
				// has been laid out, so this screen is reopened after a short delay instead of
				// directly.
				if(ActiveFragment == MyTasksConstants.V_EDIT){
					// do a pause for photo editing
					handler.postDelayed(reopenActiveScreen, 500);
				} else {
					// Any exception while reopening the screen is swallowed here, leaving the
					// previous content in place.
					processAction(ActiveFragment);
				}
			} catch (Exception e){
				
			}
		}
		// The returned location is ignored here; the call matters for filling the location field
		// and registering for updates that onPause removes.
		getLocation();
		}
	}
	
	/**
	 * Reads ActiveFragment when it runs, not when it is posted, so a screen change within the 500
	 * ms delay wins.
	 */
	Runnable reopenActiveScreen = new Runnable() {

        @Override
        public void run() {
        	processAction(ActiveFragment);
        }

    };
	
	/**
	 * Central dispatcher for menu picks, callbacks and button clicks. Screen ids put a new
	 * fragment in the content pane with the order's "woid" and "wostatus". Time ids open or close
	 * time records, and the finish and delete ids end the task. An id with no case only updates
	 * ActiveFragment.
	 */
	public void processAction(long id) {
		
		Fragment newContent;
		Bundle bundle = new Bundle();
		bundle.putInt("woid", mWorkOrder.getWorkorderId());
		bundle.putInt("wostatus", mWorkOrder.getStatus());
		
		
        // An open menu panel is closed first, so the chosen screen is visible.
        SlidingMenu sm = getSlidingMenu();
        if (sm.isMenuShowing() || sm.isSecondaryMenuShowing()) {
            getSlidingMenu().toggle();
        }

		
		
		// Stored before the switch. The long is cast to int, and the timer cases overwrite it with
		// T_HOME afterwards.
		ActiveFragment = (int)id;
		switch((int)id){
		case MyTasksConstants.A_JOBELEMENTS:
			// add an element
			newContent = new ActionJobElement();
			newContent.setArguments(bundle);
			switchContent(newContent);
			break;
		case MyTasksConstants.A_COMMENTS:
			// add a comment
			newContent = new ActionComment();
			newContent.setArguments(bundle);
			switchContent(newContent);
			break;
		case MyTasksConstants.A_INTERESTEDPARTIES:
			// add a cc
			newContent = new ActionCC();
			newContent.setArguments(bundle);
			switchContent(newContent);
			break;
		case MyTasksConstants.A_ORDER:
			// requested completion
			newContent = new ViewComplete();
			newContent.setArguments(bundle);
			switchContent(newContent);
			break;
		case MyTasksConstants.A_REASSIGN:
			// reassign wo to other associate
			newContent = new ActionReassign();
			newContent.setArguments(bundle);
			switchContent(newContent);
			break;
		case 1008:
			// change the work order
			newContent = new ActionChange();
			newContent.setArguments(bundle);
			switchContent(newContent);
			break;
		// 1011 falls through into 1013, so both first close the record of whichever order has the
		// running timer, then try to start one for this order.
		case 1011:
			// start tracking time on this work order
		case 1013:
			// The running timer's order id is kept in persisted storage under
			// "NOTE_TER_ACTIVE_ID", so it may belong to a different task; when no open "WO" record
			// matches it, nothing is closed.
			int timerWoid = util_Persist.retrieveInt(context, "NOTE_TER_ACTIVE_ID");
			UP_TER_TimeManagement old = Helper_UP_TER_Time.getSourceID(context, "WO", timerWoid);
			if (old != null){
				// update the time record

				// grab geolocation if not null
				if (location != null){
					// Written as "latitude,longitude", for example "51.5,-0.12"; it is left unset
					// when no fix has arrived yet.
					old.setEndgps(String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude()));
				}
				// Time records hold milliseconds, unlike the event and status dates in this class,
				// which are in seconds.
				old.setEndtime(System.currentTimeMillis());
				old.setComplete(1);
				Helper_UP_TER_Time.Update(context, old);	
				TaskTime.endNotifications(context, sess, mWorkOrder);
			}
				
			
			// A new record is created only when startNotifications agrees; otherwise the toast
			// shows. The old record has been closed above in either case.
			if (TaskTime.startNotifications(context, sess, mWorkOrder, true)){		
			
			UP_TER_TimeManagement time_new = new UP_TER_TimeManagement();
			time_new.setCompanyid(sess.getCompany());
			time_new.setEmployeeid(sess.getSession_eid());
			time_new.setSourceid(mWorkOrder.getWorkorderId());
			time_new.setSource("WO");
			time_new.setStarttime(System.currentTimeMillis());
			if (location != null){
			time_new.setStartgps(String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude()));
			}
			Helper_UP_TER_Time.Save(context,time_new);
			
			} else {
				
				Toast.makeText(context, "Currently Tracking Time Against another Task", Toast.LENGTH_SHORT).show();
			}
			
			// After a time action the menu is rebuilt and the home id recorded, but the content
			// pane is not replaced.
			ActiveFragment = MyTasksConstants.T_HOME;
			setMenu();
			break;
		case 1012: 
			// stop current work order
			UP_TER_TimeManagement time = Helper_UP_TER_Time.getSourceID(context, "WO", mWorkOrder.getWorkorderId());
			if (time != null){
				// update the time record

				// grab geolocation if not null
				if (location != null){
					time.setEndgps(String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude()));
				}
				time.setEndtime(System.currentTimeMillis());
				time.setComplete(1);
				Helper_UP_TER_Time.Update(context, time);
				
				TaskTime.endNotifications(context, sess, mWorkOrder);
			}
			ActiveFragment = MyTasksConstants.T_HOME;
			setMenu();
			break;
		case 1014:
			// sign for acceptance
			newContent = new SectionSignature();
			bundle.putInt("TYPE", WOConstants.WO_SIGNATURE_OWNER);
			newContent.setArguments(bundle);
			switchContent(newContent);
			break;
		case 1015:
			// sign for completion
			newContent = new SectionSignature();
			bundle.putInt("TYPE", WOConstants.WO_SIGNATURE_FOR);
			newContent.setArguments(bundle);
			switchContent(newContent);
			break;
		case 1098:
			// Set due date time
			newContent = new ActionDueDate();
			newContent.setArguments(bundle);
			switchContent(newContent);
			break;
		case MyTasksConstants.A_FINISH:
			// close
			ActiveFragment=0;
			// find the associated time and update status to closed;
			UP_TER_TimeManagement time_close = Helper_UP_TER_Time.getSourceID(context, "WO", mWorkOrder.getWorkorderId());
			if (time_close != null){
				// update the time record

				// grab geolocation if not null
				if (location != null){
					time_close.setEndgps(String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude()));
				}
				time_close.setEndtime(System.currentTimeMillis());
				time_close.setComplete(1);
				Helper_UP_TER_Time.Update(context, time_close);
				
				TaskTime.endNotifications(context, sess, mWorkOrder);
			}
			// The next time of each listed upload table is set to one second before now (for
			// example 5000 ms gives 4000). A doSync broadcast follows, and the activity then
			// closes.
			String[] Tables = new String[]{"up_wo_element", "up_wo_cc", "up_wo_comment", "up_wo_photo", "up_wo_read", "up_wo_signature", "up_wo_status", "up_wo_time_management"};
			Helper_Sync.bulkSetNext(context, Tables, (System.currentTimeMillis()-1000));
			Intent triggerPush = new Intent();
			triggerPush.setAction("com.tormevel.flexconnect.doSync");
			sendBroadcast(triggerPush);
			finish();
			
			break;
		case 1010:
			// DELETE
			ActiveFragment=0;
			// ActiveFragment is already 0 while the dialog is showing, so a recreation in between
			// opens the home screen.
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		    alertDialog.setTitle("Delete Confirmation");
		    alertDialog.setMessage("Are you sure you want to DELETE this Task?");
		   
		    
	        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Delete", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	ActiveFragment=0;
		            	
		            	// Deletion is a status of 0 saved on the local order, plus an UP_WO_status
		            	// row with status 0 and a date in seconds for upload; the order row itself
		            	// stays on the device.
		            	mWorkOrder.setStatus(0);
		            	Helper_WorkOrder.Update(context, mWorkOrder);
		            	// log record for the status change

						UP_WO_status status = new UP_WO_status();
						status.setStatus(0);
						status.setDate(System.currentTimeMillis()/1000);
						status.setEmployeeid(sess.getSession_eid());
						
						status.setWoid(mWorkOrder.getWorkorderId());
						
						Helper_UP_WO_Status.Save(context, status);
						
		            	finishActivity();
		            }
		    });

		    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	// Re-dispatches ActiveFragment, which the delete case has already set to
		            	// 0.
		            	processAction(ActiveFragment);
		            }
		    });
	        alertDialog.setIcon(R.drawable.alert_warning);
	        alertDialog.show(); 
			break;
		case MyTasksConstants.T_HOME:
			newContent = new TasksHome();
			newContent.setArguments(bundle);
			switchContent(newContent);
			break;
		case MyTasksConstants.V_JOBELEMENTS:
			newContent = new ViewElements();
			newContent.setArguments(bundle);
			switchContent(newContent);
			break;
		case MyTasksConstants.V_COMMENTS:
			newContent = new ViewComments();
			newContent.setArguments(bundle);
			switchContent(newContent);
			break;
		case MyTasksConstants.V_INTERESTEDPARTIES:
			newContent = new ViewCC();
			newContent.setArguments(bundle);
			switchContent(newContent);
			break;
		case MyTasksConstants.V_FILES:
			newContent = new ViewFiles();
			newContent.setArguments(bundle);
			switchContent(newContent);
			break;
		case 2007:
			
			newContent = new ViewTimeManagement();
			newContent.setArguments(bundle);
			switchContent(newContent);
			break;
		case MyTasksConstants.V_EDIT:
			// photo edit
			
			FrameLayout frame = (FrameLayout) findViewById(R.id.content_frame);
			newContent = new PhotoEdit();
			bundle.putInt("photoid", photoEditQid);
			bundle.putInt("photoType", photoEditType);
			bundle.putFloat("_width", (float) frame.getWidth());
			newContent.setArguments(bundle);
			switchContent(newContent);
			break;
		}
		
		 
	}
	
	public void finishActivity(){
		finish();
	}

	/**
	 * Uses replace without a back stack entry, so the system back stack never holds these screens;
	 * onKeyDown does the back navigation. Commit failures are only printed.
	 */
	public void switchContent(Fragment fragment) {
		try {
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
			getSlidingMenu().showContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Serves as the title callback for the fragments' SetTitle interfaces; the text becomes the
	 * activity title.
	 */
	@Override
	public void updateTitle(String title) {
		setTitle(title);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press maps each add screen to its list (comments, elements, cc) and any
		// other screen except 2001 to home. super is not called for those, so only screen 2001
		// gets the default back handling; held-key repeats also go to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (ActiveFragment == MyTasksConstants.A_COMMENTS) {
				processAction(MyTasksConstants.V_COMMENTS);
				return false;
			} else  if  (ActiveFragment == MyTasksConstants.A_JOBELEMENTS){
				processAction(MyTasksConstants.V_JOBELEMENTS);
				return false;
			} else  if  (ActiveFragment == MyTasksConstants.A_INTERESTEDPARTIES){
				processAction(MyTasksConstants.V_INTERESTEDPARTIES);
				return false;
			} else if (ActiveFragment != 2001) {
				processAction(MyTasksConstants.T_HOME);
				return false;
			} else {
				return super.onKeyDown(keyCode, event);
			}

		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Last fix, from getLastKnownLocation or onLocationChanged; null until one arrives, and the
	 * time records then get no GPS text.
	 */
	Location location;
	LocationManager service;
	String product;
	@Override
	public void onLocationChanged(Location location) {
		this.location = location; 
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
	/**
	 * Handles clicks by view id. Row buttons carry a tag "<type>_<id>": type 100 is a local row
	 * still waiting for upload and is deleted outright. Type 200 is a synced row that is kept,
	 * flagged inactive and reported through an upload event. Any other type changes nothing, yet
	 * the list is still reloaded.
	 */
	public void onClick(View v) {
        switch (v.getId()) {
        
        case R.id.wo_comment_delete: // check the ACTIVE flag etc and details
			// findViewById on the clicked view with its own id returns that view, so this reads
			// the tag of the button that was pressed.
			ImageView woc=(ImageView) v.findViewById(v.getId()); 
			String woc_id = (String) woc.getTag();
			
			// Example: tag "200_57" splits into "200" and "57", selecting the remote comment with
			// id 57. The tag must hold both parts for types 100 and 200.
			String[] parts = woc_id.split("_");
			switch (Integer.parseInt(parts[0])){
			case 100:
				// local
				
				Helper_UP_WO_Comment.deleteID(context, Integer.parseInt(parts[1]));
				break;
			case 200:
				// remote
				WOComment item = Helper_WOComment.getId(context, Integer.parseInt(parts[1]));
				if (item != null){
					item.setActive(0);
					Helper_WOComment.Update(context, item);
					
					UP_Event event = new UP_Event();
				 	event.setSource("WO_Comment_Delete");
				 	event.setSourceid(item.getWocommentId());
				 	event.setDate((System.currentTimeMillis()/1000));
				 	event.setBy(sess.getSession_eid());
				 	
				 	Helper_Events.Save(context, event);
					Intent triggerPush = new Intent();
					triggerPush.setAction("com.tormevel.flexconnector.pushItem");
					triggerPush.putExtra("syncTYPE", "up_events");
					sendBroadcast(triggerPush);
				}
				break;
			}
			
			// The list is rebuilt after every delete, so removed or deactivated rows disappear.
			processAction(MyTasksConstants.V_COMMENTS);
			break;
        case R.id.wo_cc_delete:
			ImageView wocc=(ImageView) v.findViewById(v.getId()); 
			String wocc_id = (String) wocc.getTag();
			String[] woparts = wocc_id.split("_");
			switch (Integer.parseInt(woparts[0])){
			case 100:
				// local
				Helper_UP_WO_CC.deleteID(context,Integer.parseInt(woparts[1]));
				break;
			case 200:
				// remote
				WOCC item = Helper_WOCC.getId(context, Integer.parseInt(woparts[1]));
				if (item != null){
					item.setActive(0);
					Helper_WOCC.Update(context, item);
					
					UP_Event event = new UP_Event();
				 	event.setSource("WO_CC_Delete");
				 	event.setSourceid(item.getWoccId());
				 	event.setDate((System.currentTimeMillis()/1000));
				 	event.setBy(sess.getSession_eid());
				 	
				 	Helper_Events.Save(context, event);
					Intent triggerPush = new Intent();
					triggerPush.setAction("com.tormevel.flexconnector.pushItem");
					triggerPush.putExtra("syncTYPE", "up_events");
					sendBroadcast(triggerPush);
				}
				break;
			}
			
			processAction(MyTasksConstants.V_INTERESTEDPARTIES);
			break;
	        case R.id.wo_file_delete:
				ImageView wof=(ImageView) v.findViewById(v.getId()); 
				String wof_id = (String) wof.getTag();
				String[] wofparts = wof_id.split("_");
				switch (Integer.parseInt(wofparts[0])){
				case 100:
					// local
					Helper_UP_WO_Photo.deleteID(context, Integer.parseInt(wofparts[1]));
					break;
				case 200:
					// remote
					WOFiles item = Helper_WOFiles.getId(context, Integer.parseInt(wofparts[1]));
					if (item != null){
						item.setActive(0);
						Helper_WOFiles.Update(context, item);
						
						UP_Event event = new UP_Event();
					 	event.setSource("WO_File_Delete");
					 	event.setSourceid(item.getWophotoId());
					 	event.setDate((System.currentTimeMillis()/1000));
					 	event.setBy(sess.getSession_eid());
					 	
					 	Helper_Events.Save(context, event);
						Intent triggerPush = new Intent();
						triggerPush.setAction("com.tormevel.flexconnector.pushItem");
						triggerPush.putExtra("syncTYPE", "up_events");
						sendBroadcast(triggerPush);
					}
					break;
				}
				
				processAction(MyTasksConstants.V_FILES);
				break;
	    case R.id.image_delete:
	    
	    	
			ImageView photo = (ImageView) v.findViewById(v.getId()); 
	    	String photo_id = (String) photo.getTag();
	    	L.i("WO FILES", photo_id);
	    	// Same "<type>_<id>" tag scheme as the other delete buttons.
	    	String[] _parts = photo_id.split("_");
	    	switch (Integer.parseInt(_parts[0])){
			case 100:
				// photo captured use same as the above
				Helper_UP_WO_Photo.deleteID(context, Integer.parseInt(_parts[1]));
				break;
			case 200:
				// remote
				WOFiles _item = Helper_WOFiles.getId(context, Integer.parseInt(_parts[1]));
				if (_item != null){
					_item.setActive(0);
					// BO longer delete the file - empty the photo attachment though
					_item.setFiledata("");
					Helper_WOFiles.Update(context, _item);
					
					UP_Event event = new UP_Event();
				 	event.setSource("WO_File_Delete");
				 	event.setSourceid(_item.getWophotoId());
				 	event.setDate((System.currentTimeMillis()/1000));
				 	event.setBy(sess.getSession_eid());
				 	
				 	Helper_Events.Save(context, event);
					Intent triggerPush = new Intent();
					triggerPush.setAction("com.tormevel.flexconnector.pushItem");
					triggerPush.putExtra("syncTYPE", "up_events");
					sendBroadcast(triggerPush);
				}
				break;
			}
	    	
	    	processAction(MyTasksConstants.V_FILES);
	    	break;  
	        // The tag holds the address to open; when no app can handle it, the click does
	        // nothing.
	        case R.id.employee_files_url:
	        	// just grabs the url tag and tries to launch it in the browser
				ImageView linkImage=(ImageView) v.findViewById(v.getId()); 
				String _url = (String) linkImage.getTag();
				try {
				Intent _intent = new Intent(Intent.ACTION_VIEW);
				
				_intent.setData(Uri.parse(_url));
				
				startActivity(_intent);
				} catch (ActivityNotFoundException e) {
					// TODO display an error message that we cannot open the
					// file
				
				}
				break;
        // Returns from a file detail screen to the file list.
        case R.id.backButton:
        	
        	processAction(MyTasksConstants.V_FILES);
        	break;
           
		case R.id.action_wo_item_complete:
			ImageView woic=(ImageView) v.findViewById(v.getId()); 
			String woic_id = (String) woic.getTag();
			String[] woicparts = woic_id.split("_");
			L.i("WO ELEMENT", "TYpe: " + Integer.parseInt(woicparts[0]));
			switch (Integer.parseInt(woicparts[0])){
			case 100:
				// local
				
				UP_WO_element item = Helper_UP_WO_Element.getID(context, Integer.parseInt(woicparts[1]));
				// A local element is marked with status 2 and a completion date in seconds; only
				// the remote branch logs an event.
				item.setStatus(2);
				item.setCompletedate(System.currentTimeMillis()/1000);
				Helper_UP_WO_Element.Update(context, item);
							
				break;
			case 200:
				// remote
				WorkItem workItem = Helper_WOItem.getId(context, Integer.parseInt(woicparts[1]));
				if (workItem != null){
					workItem.setStatus(2);
					workItem.setCompletedate(System.currentTimeMillis()/1000);
					Helper_WOItem.Update(context, workItem);
					
					UP_Event event = new UP_Event();
				 	event.setSource("WO_Item_Complete");
				 	event.setSourceid(workItem.getWorkitemId());
				 	event.setDate((System.currentTimeMillis()/1000));
				 	event.setBy(sess.getSession_eid());
				 	
				 	Helper_Events.Save(context, event);
					Intent triggerPush = new Intent();
					triggerPush.setAction("com.tormevel.flexconnector.pushItem");
					triggerPush.putExtra("syncTYPE", "up_events");
					sendBroadcast(triggerPush);
				}
				break;
			}
			
			processAction(MyTasksConstants.V_JOBELEMENTS);
			break;
			
		case R.id.action_wo_item_delete:
			ImageView woi=(ImageView) v.findViewById(v.getId()); 
			String woi_id = (String) woi.getTag();
			String[] woiparts = woi_id.split("_");
			switch (Integer.parseInt(woiparts[0])){
			case 100:
				// local
				
				Helper_UP_WO_Element.deleteID(context, Integer.parseInt(woiparts[1]));
				break;
			case 200:
				// remote
				WorkItem workItem = Helper_WOItem.getId(context, Integer.parseInt(woiparts[1]));
				if (workItem != null){
					// A remote element is not removed; its status becomes 0 and a "WO_Item_Delete"
					// event is queued.
					workItem.setStatus(0);
					Helper_WOItem.Update(context, workItem);
					
					UP_Event event = new UP_Event();
				 	event.setSource("WO_Item_Delete");
				 	event.setSourceid(workItem.getWorkitemId());
				 	event.setDate((System.currentTimeMillis()/1000));
				 	event.setBy(sess.getSession_eid());
				 	
				 	Helper_Events.Save(context, event);
					Intent triggerPush = new Intent();
					triggerPush.setAction("com.tormevel.flexconnector.pushItem");
					triggerPush.putExtra("syncTYPE", "up_events");
					sendBroadcast(triggerPush);
				}
				break;
			}
			
			processAction(MyTasksConstants.V_JOBELEMENTS);
			break;
			
		case R.id.action_new_comment:
			processAction(MyTasksConstants.A_COMMENTS);
			break;
		
		case R.id.action_new_element:
			processAction(MyTasksConstants.A_JOBELEMENTS);
			break;

		case R.id.action_new_cc:
			processAction(MyTasksConstants.A_INTERESTEDPARTIES);
			break;
			
		case R.id.action_new_file:

			PackageManager pm = context.getPackageManager();
			// Without a camera only a toast is shown; otherwise PictureActivity is started with
			// request code 1010, handled in onActivityResult.
			if (!pm.hasSystemFeature("android.hardware.camera")) {
			    Toast.makeText(context, "Camera not supported", Toast.LENGTH_SHORT).show();
			}else{
				Intent pictureActivity = new Intent(context, PictureActivity.class);
				startActivityForResult(pictureActivity, 1010);
			}
			break;
			
		case R.id.image_edit:
			
	       ImageView editImage=(ImageView) v.findViewById(v.getId()); 
		   String wofi_id = (String) editImage.getTag();
		   String[] wofiparts = wofi_id.split("_");
		   // The tag's type and id are kept in fields, which onSaveInstanceState stores so the
		   // editor can be reopened after recreation.
		   photoEditType = Integer.parseInt(wofiparts[0]);
		   photoEditQid = Integer.parseInt(wofiparts[1]);
		   processAction(MyTasksConstants.V_EDIT);
			break;
        }
    }
	int photoEditQid = 0;
	int photoEditType = 0;
	/**
	 * Opens a chooser for images that may allow several picks; results come back with request code
	 * 1020.
	 */
	public void loadImagefromGallery(View view) {
	// Create intent to Open Image applications like Gallery, Google Photos
	
	   Intent intent = new Intent();
	   intent.setType("image/*");
	   intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
	   intent.setAction(Intent.ACTION_GET_CONTENT);
	// Start the Intent
	startActivityForResult(Intent.createChooser(intent,"Select Picture"), 1020);
	}
	/**
	 * Target size passed to imageResize for stored photos; thumbnails below use 400.
	 */
	static final int FULL_SIZE = 1024;
	static final int THUMBNAIL_SIZE = 250;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		

	   if (requestCode == 1010) {
		   
		   if (resultCode == RESULT_OK){
			   
			   try {
				   
				   // paths of the captured images
				   ArrayList<String> pictures = data.getStringArrayListExtra("pictures");
				   for (String pic: pictures ) {        
					  
					  if (pic != null){
						  
						  Bitmap image = util_Photo.readCachedImage(context, pic);
						  if (image != null){
							  // resize
							  image = util_Photo.imageResize(image, FULL_SIZE);
								// prep model objects to hold the data
								
								UP_WO_photo photo = new UP_WO_photo();
								photo.setWoid(mWorkOrder.getWorkorderId());
								// encode then store
								photo.setFiledata(util_Photo.encodeImage(image));
								
								
								photo.setCompanyid(sess.getCompany());
								photo.setEmployeeid(sess.getSession_eid());
								// The thumbnail is made from the already-resized image, not the
								// original bitmap.
								Bitmap thumb = util_Photo.imageResize(image, 400);
								photo.setThumbnail(util_Photo.encodeImage(thumb));
								// save the object in the database
								
								
								Uri u = Helper_UP_WO_Photo.Save(context, photo);
								// The id comes from the saved row's Uri; the cached file is
								// removed only when the id is above 0, so a failed save keeps the
								// picture in the cache.
								int pid =(int) ContentUris.parseId(u);
								if (pid>0){
									// remove cached file
									util_Photo.deleteCachedImage(context, pic);
								}
						  }
						  
						  
						  
					}}
				   
				   
				   
			   } catch (Exception e) {
				   // Photos saved before the exception remain saved; only the rest of the batch is
				   // lost.
				   Toast.makeText(this, "Something went wrong. Try again.", Toast.LENGTH_LONG).show();
				   e.printStackTrace();
			   }
			   
		   }
	   }
	   
	   // Gallery results give content Uris, not cache paths, so nothing is deleted afterwards.
	   if (requestCode == 1020) {
		   try {
			   
			   if(resultCode == RESULT_OK){
				 L.i("PIC", "RESULT : " + resultCode);
			   
				 // Several picks arrive as ClipData; a single pick has none and comes through
				 // getData instead.
				 ClipData clipData = data.getClipData();
			   
				 if (clipData != null) {
					// multiple picture
					 L.i("PIC", "Multi Photo");
					  
					  // Multiple pictures
					  L.i("PIC", "Picture: " + clipData.getItemCount());
					  // save each picture locally
					  for(int i = 0; i < clipData.getItemCount(); i++) {
						  ClipData.Item item = clipData.getItemAt(i);
						  Uri uri = item.getUri();
						  
						  L.i("PIC", uri.toString());
						  // The Uri is turned into a file path for BitmapFactory; a file that
						  // cannot be decoded yields null and is skipped with a log entry.
						  String realPath = util_Photo.getRealPathFromURI(context, uri);
						  
						  L.i("PIC", realPath);
						  Bitmap bitmap = BitmapFactory.decodeFile(realPath);
						  
						  
						  if (bitmap != null){
							  Bitmap image = util_Photo.imageResize(bitmap, FULL_SIZE);
								// prep model objects to hold the data
								
								UP_WO_photo photo = new UP_WO_photo();
								photo.setWoid(mWorkOrder.getWorkorderId());
								// encode then store
								photo.setFiledata(util_Photo.encodeImage(image));
								
								
								photo.setCompanyid(sess.getCompany());
								photo.setEmployeeid(sess.getSession_eid());
								Bitmap thumb = util_Photo.imageResize(image, 400);
								photo.setThumbnail(util_Photo.encodeImage(thumb));
								// save the object in the database
								
								
								Helper_UP_WO_Photo.Save(context, photo);
						  } else {
							  L.i("PIC", "cant read picture");
						  }
						  
					  }
				      
				 } else {
					// single picture
					 
					 L.i("PIC", "Single Photo");
					  Uri selectedImage = data.getData();
					  String realPath = util_Photo.getRealPathFromURI(context, selectedImage);
					  L.i("PIC", realPath);
					  Bitmap bitmap = BitmapFactory.decodeFile(realPath);
					  if (bitmap != null){
					  Bitmap image = util_Photo.imageResize(bitmap, FULL_SIZE);
						// prep model objects to hold the data
						
						UP_WO_photo photo = new UP_WO_photo();
						photo.setWoid(mWorkOrder.getWorkorderId());
						// encode then store
						photo.setFiledata(util_Photo.encodeImage(image));
						
						
						photo.setCompanyid(sess.getCompany());
						photo.setEmployeeid(sess.getSession_eid());
						Bitmap thumb = util_Photo.imageResize(image, 400);
						photo.setThumbnail(util_Photo.encodeImage(thumb));
						// save the object in the database
						
						
						Helper_UP_WO_Photo.Save(context, photo);
				   }	
				 
				 }
			 
			   } else {
				   // A cancelled or failed pick only shows this toast; nothing is saved.
				   Toast.makeText(this, "You haven't picked Image",Toast.LENGTH_LONG).show();
			   }

			   
			   
		} catch (Exception e) {
			Toast.makeText(this, "Something went wrong. Try again.", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	   }
	   
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// service is set in onResume before the GPS check, so it exists here after any resume.
		service.removeUpdates(this);
	}
	
	@Override
	public void handleEditImage() {
		// used when a picture has been editted - to refresh the view
		postEditImage();
		
	}

	public void postEditImage() {
		// refresh the view
		processAction(MyTasksConstants.V_FILES);
	}
	
	
	
	/**
	 * Registers for location updates and returns the best last known fix; the network provider is
	 * tried first. On error, the trace is printed and the current value of location is returned.
	 */
	public Location getLocation(){
		try {
			service = (LocationManager) context.getSystemService(LOCATION_SERVICE);
			product = Build.PRODUCT;
			isGPSEnabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
		
			// When Build.PRODUCT equals "razor" (any case), the network provider is not checked,
			// so isNetworkEnabled keeps its earlier value, false on first use.
			if (!product.equalsIgnoreCase("razor")) {
				isNetworkEnabled = service.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			}
		
			if(isGPSEnabled || isNetworkEnabled) {
				this.canGetLocation = true;
				if (isNetworkEnabled){
					// Updates are requested at most every 1000 ms and after 1 m of movement, and
					// arrive in onLocationChanged.
					service.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1,this);
					if(service != null){
						location = service.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						
					}
				}
				if(isGPSEnabled){
					// GPS is asked only when the network provider gave no fix, so with both on the
					// network fix is kept.
					if (location == null){
						service.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
						if (service != null){
							location = service.getLastKnownLocation(LocationManager.GPS_PROVIDER);
							
						}
					}
				}
			}
		
		} catch (Exception e){
			e.printStackTrace();
		}
        return location;
	}
	
	boolean isGPSEnabled = false;
	boolean isNetworkEnabled = false;
	boolean canGetLocation = false;

	/**
	 * Lets a fragment switch menu swiping on or off.
	 */
	@Override
	public void menuControl(Boolean action) {
		sm.setSlidingEnabled(action);
		
	}
	SlidingMenu sm;
	
	/**
	 * Moves the sync timestamps of the listed pull tables to just before now and broadcasts doSync
	 * in the background. Afterwards, onPostExecute reloads the order for woID and closes the
	 * activity when it is still missing.
	 */
	private class SyncUpdateTask extends AsyncTask<Integer, Void, String> {
		Context context;
		int woID;

		public SyncUpdateTask(Context c, int wo) {
			this.context = c;
			this.woID = wo;
		}

		@Override
		public String doInBackground(Integer... params) {
			// Stays "FAILED" only when bulkSetNext or the broadcast throws; the exception itself
			// is dropped.
			String s = "FAILED";
			try {
			// set all pulls to now and trigger a sync
			String[] Tables = new String[]{"workorders", "workorderelement", "wo_cc", "workordercomment", "workordercategory", "wo_files", "projects"};
			Helper_Sync.bulkSetNext(context, Tables, (System.currentTimeMillis()-1000));
			
			Intent triggerPush = new Intent();
			triggerPush.setAction("com.tormevel.flexconnect.doSync");
			sendBroadcast(triggerPush);
			s = "SUCCESS";
			} catch (Exception e){
			
			}
			return s;
		}

		@Override
		public void onPostExecute(String result) {
			// Compared by reference: result holds the literal assigned in doInBackground, and
			// identical literals are interned, so a success matches.
			if (result == "SUCCESS"){
				
				// A woID of 0 keeps the current mWorkOrder instead of reloading.
				if (woID > 0) {
					L.i("TASK_MAIL", "here 4");
					mWorkOrder = Helper_WorkOrder.getEmployeeGroup(
							getApplicationContext(), woID);
				}
				if (mWorkOrder == null) {
					L.i("TASK_MAIL", "here 5");
					Toast.makeText(context, "Task not Found", Toast.LENGTH_SHORT)
							.show();
					finish();
				}
			} else {
				L.i("TASK_MAIL", "here 6");
				Toast.makeText(context, "Task not Found. Check network connection ", Toast.LENGTH_SHORT)
				.show();
		finish();
			}
		}
	}

}
