/*
 * Shows the user's task list once a stored login session is valid and a sync-check service in a
 * separate connector app reports that it is finished. onCreate shows a waiting layout and binds to
 * that service. onResume checks the session saved through util_Persist and extends its timeout. It
 * then either polls the service every second through checksyncstatus or goes straight to setHome.
 * setHome swaps in the home layout, sets up the sliding filter menu and calls setTaskList, which
 * places a CurrentTasks fragment built from the shared FILTER_TYPE, FILTER_TEXT and lastTopScroll
 * fields; menu choices, filter clicks and scroll reports change those fields, and they are saved
 * across recreation.
 */
package com.tormevel.flextask.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.flexconnector.SyncCheckService;
import com.tormevel.flexlibrary.content.helper.Helper_Overlay;
import com.tormevel.flexlibrary.content.helper.Helper_Sync;
import com.tormevel.flexlibrary.content.helper.data.Helper_Employee;
import com.tormevel.flexlibrary.content.model.data.Employee;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flexlibrary.content.model.utilities.HelpOverlay;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flextask.R;
import com.tormevel.flextask.login.LoginActivity;
import com.tormevel.flextask.ui.mytasks.CurrentTasks;
import com.tormevel.flextask.ui.mytasks.FilterMenu;
import com.tormevel.flextask.ui.newTask.NewTaskActivity;
import com.tormevel.flextask.ui.viewTask.TaskActivity;
import com.tormevel.flextask.utils.TaskFilters;
import com.tormevel.utilities.L;
import com.tormevel.utilities.util_Customer;
import com.tormevel.utilities.util_Device;
import com.tormevel.utilities.util_Permissions;
import com.tormevel.utilities.util_Persist;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class HomeActivity extends SlidingFragmentActivity implements
		FilterMenu.Callbacks,CurrentTasks.clickBack,CurrentTasks.scrollUpdate {

	/**
	 * Reloaded from storage on each resume; the options menu and the help overlay also read sess.
	 */
	ConnectionState cState;
	Session sess;
	Context context;
	int callCheck = 0;
	/**
	 * True from onServiceConnected until releaseService unbinds.
	 */
	Boolean serviceConnected = false;
	AdditionServiceConnection connection;
	SyncCheckService service;
	/**
	 * Attempt counter passed to doCheck. onCreate resets it to 1, and it goes up after every poll,
	 * even when the service is not bound yet; a RemoteException skips the increment.
	 */
	int control = 1;
	/**
	 * Created on the main thread, so checksyncstatus runs there; onPause removes its pending
	 * posts.
	 */
	final Handler handler = new Handler();
	/**
	 * True while the sync check is pending. It turns false once doCheck returns 0 and is kept in
	 * the saved state, so a recreated activity neither rebinds nor waits again.
	 */
	Boolean serviceCheck = true;
	Dialog dialog;
	/**
	 * When true, the help overlay shows even if Helper_Overlay says it should not.
	 */
	Boolean OVER_DEBUG=false;
	/**
	 * Last list position reported through updateScroll, handed to each new list fragment; a filter
	 * change resets it to 0.
	 */
	int lastTopScroll = 0;

	/**
	 * Current list filter: restored from saved state, read once from the launching intent, set by
	 * FilterMenu, or cleared from the menu.
	 */
	int FILTER_TYPE=0;
	String FILTER_TEXT="";
	
	Boolean fragmentControl = true;

	/**
	 * True only on a fresh start, so the launching intent's filter extras are applied once; a
	 * restored activity keeps its saved filter instead.
	 */
	Boolean receiverTaskFromBroadcast = false;

	// Employee
	String employeeName = "";

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putBoolean("serviceControl", serviceCheck);

		if (menuFragement != null)
			getSupportFragmentManager().putFragment(savedInstanceState,
					"menuFragment", menuFragement);
		
		// The key has a double underscore and must match the key onCreate reads.
		savedInstanceState.putInt("FILTER__TYPE", FILTER_TYPE);
		savedInstanceState.putString("FILTER_TEXT", FILTER_TEXT);
		savedInstanceState.putInt("LAST_SCROLL", lastTopScroll);
	}
	
	/**
	 * Returns whether the connector package is installed. If it is not, a dialog is shown whose OK
	 * opens the market page, and onResume skips all session handling.
	 */
	public Boolean checkConnect(){
		
		
		Boolean inst = util_Device.appInstalled("com.tormevel.flexconnector", context);
		
		if(!inst){
			
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("FlexConnect Application");
			alertDialog.setMessage("All Flex Apps require FlexConnect to be installed before they can be used.");
			alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							
							intent.setData(Uri.parse("market://details?id=com.tormevel.flexconnector"));
							startActivity(intent);
						}
					});
			alertDialog.setIcon(R.drawable.icon_chartclip);
			alertDialog.show();

		}
	
		return inst;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		setTitle(R.string.app_name);
		setContentView(R.layout.sync_pending);
		
		// Shows the help overlay half a second later; any exception it throws is printed and
		// ignored.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
			try {
				showActivityOverlay();
			} catch (Exception e) {
				e.printStackTrace();
			}		
			}
		},  500);

		// Lifts all StrictMode thread checks, so disk or network work on this thread is not
		// flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		if (savedInstanceState != null) {

			serviceCheck = savedInstanceState.getBoolean("serviceControl");

			menuFragement = getSupportFragmentManager().getFragment(
					savedInstanceState, "menuFragment");

			fragmentControl = false;
			L.i("My","FILTER FROM BUNDLE");
			FILTER_TYPE = savedInstanceState.getInt("FILTER__TYPE", 0);
			FILTER_TEXT = savedInstanceState.getString("FILTER_TEXT", "");
			lastTopScroll = savedInstanceState.getInt("LAST_SCROLL", 0);

			receiverTaskFromBroadcast = false;

		} else {
			receiverTaskFromBroadcast = true;
		}
		L.i("My","Filter Type: "+FILTER_TYPE);
		L.i("My","Filter TEXT: "+FILTER_TEXT);
		
		// Binds by explicit class name in the connector package; BIND_AUTO_CREATE starts the
		// service if needed. The connection is kept so onDestroy can unbind it.
		if (serviceCheck) {
			((TextView) findViewById(R.id.syncText)).setText("Sync in Operation\nPlease Wait");
			connection = new AdditionServiceConnection();
			Intent intent = new Intent();
			intent.setClassName("com.tormevel.flexconnector",
					"com.tormevel.flexconnector.service.SyncCheck");
			bindService(intent, connection, Context.BIND_AUTO_CREATE);
		}
		control = 1;

		// A placeholder behind view; setHome replaces it.
		setBehindContentView(R.layout.home_responsive);

	}

	@Override
	public void onResume() {
		super.onResume();
		if(checkConnect()){
		cState = util_Persist.retrieveConnectionState(context);
		sess = util_Persist.retrieveSession(context);

		// A valid session needs a positive employee id plus either a personal device or a timeout
		// in the future. For example, eid 12 with a timeout a minute ahead passes, while eid -1,
		// as stored by logout, never does.
		if (sess.getSession_eid() > 0
				&& (cState.getPersonalDevice() || sess.getSession_timeout() > System
						.currentTimeMillis())) {
			// Company 0 loads a regular employee; any other value loads a subcontractor employee.
			// Both branches then update the session the same way.
			if (sess.getCompany() == 0) {
				Employee emp = Helper_Employee.getEmployee(context,
						sess.getSession_eid());
				if (emp != null) {
					sess.setSession_usergroup(emp.getUsergroup());
					employeeName = emp.getFirstname();
				}

				// Extends the session to one hour (3,600,000 ms) from now on every valid resume.
				sess.setSession_timeout(System.currentTimeMillis() + 3600000);
				util_Persist.storeSession(context, sess);
				if (serviceCheck) {
					handler.postDelayed(checksyncstatus, 1000);
				} else {
					setHome();
				}

			} else {

				com.tormevel.flexlibrary.content.model.data.subcontractor.SubEmployee emp = com.tormevel.flexlibrary.content.helper.data.subcontractor.Helper_SubEmployee
						.getSubemployee(context, sess.getSession_eid());
				if (emp != null) {
					employeeName = emp.getFirstname();
					sess.setSession_usergroup(emp.getUsergroup());
				}
				sess.setSession_timeout(System.currentTimeMillis() + 3600000);
				util_Persist.storeSession(context, sess);

				if (serviceCheck) {
					handler.postDelayed(checksyncstatus, 1000);
				} else {

					setHome();
				}

			}

		} else {
			// Finishing here keeps Back from returning to this screen without a login.
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
		}
	}

	/**
	 * This runs every second until doCheck returns 0, and keeps going while the service is not yet
	 * bound or a check fails with a RemoteException.
	 */
	Runnable checksyncstatus = new Runnable() {
		public void run() {
			try {

				if (service != null) {
					// Each call passes the attempt number: the first poll after onCreate sends 1,
					// the next 2, and so on.
					int result = service.doCheck(control);

					if (result == 0) {

						setHome();
						// Cleared after setHome, so later resumes and the saved state skip the
						// wait.
						serviceCheck = false;

					} else {

						handler.postDelayed(this, 1000);

					}

				} else {

					handler.postDelayed(this, 1000);
				}

				control = control + 1;

			} catch (RemoteException re) {
				handler.postDelayed(this, 1000);
			}
		}
	};

	Boolean homeSet = false;

	Fragment currentFragement = null;

	/**
	 * Sets home_responsive as the content on every call. The sliding-menu setup runs only the
	 * first time, guarded by homeSet, while a new FilterMenu and task list are placed on every
	 * call.
	 */
	public void setHome() {

		setContentView(R.layout.home_responsive);

		if (!homeSet) {

			setTitle(" Tasks - " + employeeName);

			// Without menu_frame in home_responsive, the filter menu goes into a swipeable behind
			// view. With it, the menu is part of the main layout, so the sliding menu gets an
			// empty view and is disabled.
			if (findViewById(R.id.menu_frame) == null) {
				L.i("HOME","Dehind");
				setBehindContentView(R.layout.menu_frame);
				getSlidingMenu().setSlidingEnabled(true);
				getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

				// Masks screenLayout to its size bits; LARGE and XLARGE both pass because the size
				// constants rise with size.
				boolean LARGE_SCREEN = (getResources().getConfiguration().screenLayout
						& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

				if (LARGE_SCREEN) {
					getSlidingMenu().setSideNavigationWidth(800);

				}

			} else {
				L.i("HOME","Menu Visible");
				View v = new View(this);
				setBehindContentView(v);
				getSlidingMenu().setSlidingEnabled(false);
				getSlidingMenu().setTouchModeAbove(
						SlidingMenu.TOUCHMODE_NONE);
			}

			SlidingMenu sm = getSlidingMenu();
			sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			sm.setShadowWidthRes(R.dimen.shadow_width);
			sm.setShadowDrawable(R.drawable.shadow);
			sm.setBehindScrollScale(0.25f);
			sm.setFadeDegree(0.25f);

			// Starts with the main content showing rather than the menu.
			sm.showContent();

			homeSet = true;

		}

		// A failed commit is only printed; the task list is still built.
		menuFragement = new FilterMenu();
		try {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.menu_frame, menuFragement).commit();

		} catch (Exception e) {
			e.printStackTrace();
		}

		setTaskList();

	}

	/**
	 * Builds a new CurrentTasks fragment with the filter and scroll position as arguments, and
	 * replaces history_frame with it; home_responsive must already be the content.
	 */
	public void setTaskList() {

		L.i("EXCEP","setTaskList my");

		FrameLayout his = (FrameLayout) findViewById(R.id.history_frame);

		if (his == null) {

			L.i("EXCEP","his == null)");
			// List frame missing: rebuild the home layout
			homeSet = false;

			// setHome ends by calling setTaskList again, this time with the layout it just set.
			setHome();
		} else {

			Bundle extras = getIntent().getExtras();

			if (extras != null && receiverTaskFromBroadcast) {
				FILTER_TYPE = extras.getInt("FILTER_TYPE", 0);
				FILTER_TEXT = extras.getString("FILTER_TEXT", "");
				L.i("TAG_CAT","HOHOW"+FILTER_TYPE+"FILTER_TYPE"+FILTER_TEXT+"FILTER_TEXT");
				receiverTaskFromBroadcast = false;
			}

			currentFragement = new CurrentTasks();
			Bundle args = new Bundle();
			args.putInt("FILTER_TYPE", FILTER_TYPE);
			args.putString("FILTER_TEXT", FILTER_TEXT);

			args.putInt("LAST_SCROLL", lastTopScroll);
			L.i("RESUME","Send Scroll Home "+lastTopScroll);
			currentFragement.setArguments(args);

			// If the commit throws, the activity restarts itself with CLEAR_TOP and finishes.
			// NEW_TASK is needed because the start goes through the application context.
			try {
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.history_frame, currentFragement).commit();
			} catch (Exception e) {

				Intent i = new Intent(context, HomeActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
				finish();

				e.printStackTrace();
			}
		}

	}

	/**
	 * Saved to and restored from instance state through the fragment manager; each setHome
	 * replaces it with a new FilterMenu.
	 */
	Fragment menuFragement = null;

	@Override
	protected void onDestroy() {

		// connection is set when onCreate binds, connected yet or not.
		if (connection != null)
			releaseService();

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume posts the poll again while the sync check is still pending.
		handler.removeCallbacks(checksyncstatus);
	}

	public void onClick(View v) {

	}

	@Override
	public void onItemClick(int _id) {

		Intent intent = new Intent(this, TaskActivity.class);

		Bundle bundle = new Bundle();
		bundle.putInt("woid", _id);

		intent.putExtras(bundle);

		startActivity(intent);

	}

	private void releaseService() {
		unbindService(connection);
		connection = null;
		serviceConnected = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_unassigned_screen, menu);
		MenuItem item = menu.findItem(R.id.mnu_new_task);

		// The menu can be built before onResume has loaded sess, so it is read from storage here;
		// company values above 0 hide the new-task item.
		if (sess == null)
			sess = util_Persist.retrieveSession(context);

		if (sess.getCompany() > 0)
			item.setVisible(false);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.mnu_new_task:

			// Without the permission, a warning dialog shows instead of the new-task screen.
			if (util_Permissions.checkP(context, "WO", 2)) {

				
				
				Intent intent = new Intent(getApplicationContext(),
						NewTaskActivity.class);
				startActivity(intent);

			} else {
				util_Permissions
						.permissionsWarning(this,
								"You do not have suffient permissions to Add new Task")
						.show();
			}

			break;

		case R.id.mnu_clearFilters:

			// Clears the filter and scroll position, then rebuilds the list from the top.
			FILTER_TYPE = TaskFilters.FILTER_NONE;
			FILTER_TEXT = "";
			lastTopScroll = 0;
			setTaskList();

			Toast.makeText(context, "Filters Cleared", Toast.LENGTH_SHORT)
					.show();

			break;

		case R.id.mnu_update:

			// Trigger Sync
			String[] syncTypes = new String[] { "workorders",
					"workorderelement", "wo_cc", "workordercomment",
					"workordercategory", "wo_files", "projects" };

			long now = System.currentTimeMillis();

			// Sets the listed sync types' next time to one second before now, then broadcasts
			// doSync to ask the connector to run.
			Helper_Sync.bulkSetNext(context, syncTypes, now - 1000);

			Intent trigger = new Intent();
			trigger.setAction("com.tormevel.flexconnect.doSync");
			sendBroadcast(trigger);

			Toast.makeText(context, "Update Requested", Toast.LENGTH_SHORT)
					.show();

			break;

		case R.id.mnu_logout:

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Are you sure you want to logout?");
			builder.setCancelable(true);
			builder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Stores a session with eid -1, which fails the check in onResume,
							// then tells the connector by broadcast and closes.
							Session sess = new Session();
							sess.setSession_eid(-1);
							util_Persist.storeSession(context, sess);

							Intent intent = new Intent();
							intent.setAction("com.tormevel.flexconnector.EmployeeLogout");
							context.sendBroadcast(intent);

							finish();
						}
					});
			builder.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			AlertDialog alert = builder.create();
			alert.show();

			break;

		case R.id.mnu_home:

			finish();

			break;
		}
		// Every case still returns the superclass result.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Wraps the binder as a SyncCheckService proxy in the shared service field that
	 * checksyncstatus polls. Half a second after connecting, it makes one doCheck(1) call whose
	 * result and RemoteException are ignored.
	 */
	class AdditionServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder boundService) {

			service = SyncCheckService.Stub.asInterface(boundService);
			serviceConnected = true;

			Handler h = new Handler();
			h.postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						if (service != null) {
							service.doCheck(1);

						}
					} catch (RemoteException re) {
					}
				}
			}, 500);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// With service null, checksyncstatus keeps rescheduling itself until a reconnect.
			service = null;
		}
	}

	@Override
	public void filterClick(int type, String criteria) {
		// Refresh list and apply selected filter
		FILTER_TYPE = type;
		FILTER_TEXT = criteria;
		lastTopScroll = 0;
		
		setTaskList();
		getSlidingMenu().showContent();
	}

	
	
	//OVERLAY

	private void showActivityOverlay() {
		// Shows a translucent help dialog if Helper_Overlay allows it for this company and
		// employee. Done dismisses it and saves a HelpOverlay record with the current time.
		L.i("EQH","in Overlay");
		L.i("StartPage","in Overlay");
		
		Boolean showActivity = Helper_Overlay.showScreen(context,
				"flextask.task_home_activity", sess.getCompany(),
				sess.getSession_eid());

		if (showActivity|| OVER_DEBUG) {

			// Cancels any overlay already showing so two never stack.
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}

			dialog = new Dialog(HomeActivity.this,
					android.R.style.Theme_Translucent_NoTitleBar);
			
			dialog.setContentView(R.layout.overlay_unassign_activity);

			
			TextView tv1 = (TextView) dialog.findViewById(R.id.textView1);
			TextView tv2 = (TextView) dialog.findViewById(R.id.textView2);
			TextView tv3 = (TextView) dialog.findViewById(R.id.textView3);
			TextView tv4 = (TextView) dialog.findViewById(R.id.textView4);
			
			TextView menufilter = (TextView)dialog.findViewById(R.id.menu_filter);
			
			TextView doneButton = (TextView) dialog.findViewById(R.id.doneButton);
			
			
			Typeface font = Typeface.createFromAsset(context.getAssets(),
					"fonts/Chantelli_Antiqua.ttf");
			
			
			// util_Customer replaces the %PROJECT% placeholder in the hint text.
			menufilter.setText("swipe to choose filter options\n"+util_Customer.replaceVariables(context, "%PROJECT%")+", Category and Orgonise");
			
			tv1.setTypeface(font);
			tv3.setTypeface(font);
			tv2.setTypeface(font);
			tv4.setTypeface(font);
			menufilter.setTypeface(font);

			doneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					dialog.dismiss();
					
					HelpOverlay item = new HelpOverlay();
					item.setScreen("flextask.task_home_activity");
					item.setCompany(sess.getCompany());
					item.setEmployeeid(sess.getSession_eid());
					item.setDate(System.currentTimeMillis());

					Helper_Overlay.Save(context, item);

				}
			});

			if (!dialog.isShowing()) {
				dialog.show();
			}

		}

	}

	@Override
	public void updateScroll(int _id) {
		// Every reported position is kept, the top (0) too.
		if(_id>=0)
		lastTopScroll =_id;
	}

}
