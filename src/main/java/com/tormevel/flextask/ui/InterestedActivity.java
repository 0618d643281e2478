/*
 * Shows the tasks the signed-in employee is interested in, on a sliding-menu screen whose menu
 * fragment picks the filter. On creation it may first show a sync-pending screen and bind to a
 * sync-check service in the FlexConnect app. onResume then checks the stored session and either
 * polls that service every second or builds the home layout at once. setHome lays out the menu and
 * calls setTaskList, which rebuilds the task fragment from the shared filter type, filter text and
 * last scroll position. Those three values survive recreation through the saved-instance bundle,
 * and the fragments' callbacks update them.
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
import com.tormevel.flextask.ui.interested.InterestedMenu;
import com.tormevel.flextask.ui.interested.InterestedTasks;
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

/**
 * Receives filterClick from the menu fragment, and onWOClick and updateScroll from the task list
 * fragment.
 */
public class InterestedActivity extends SlidingFragmentActivity implements
		InterestedMenu.Callbacks, InterestedTasks.clickBack,InterestedTasks.scrollUpdate {

	ConnectionState cState;
	Session sess;
	int callCheck = 0;
	Context context;
	Dialog dialog;

	/**
	 * Set true once the service connects and false again when it is unbound.
	 */
	Boolean serviceConnected = false;
	AdditionServiceConnection connection;
	/**
	 * Stays null until onServiceConnected and after a disconnect; the poll checks for null before
	 * each call.
	 */
	SyncCheckService service;
	/**
	 * Passed to doCheck on each poll and incremented after every attempt.
	 */
	int control = 1;
	final Handler handler = new Handler();

	/**
	 * True while the sync check is still pending; it is saved as "serviceControl" so a recreated
	 * activity neither rebinds nor polls once sync has finished.
	 */
	Boolean serviceCheck = true;
	/**
	 * When true, the help overlay is shown even if Helper_Overlay.showScreen returns false.
	 */
	Boolean OVER_DEBUG = false;
	
	/**
	 * Scroll position last reported by the task list; it is handed back to each new list fragment
	 * so the list reopens where it was.
	 */
	int lastTopScroll = 0;
	
	/**
	 * Filter settings shared by the menu callback, the clear-filters item and setTaskList; they
	 * start as type 0 with empty text.
	 */
	int FILTER_TYPE = 0;
	String FILTER_TEXT = "";

	// Fragment controls
	Boolean fragmentControl = true;

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);

		// The menu fragment is stored through the fragment manager so onCreate can get the same
		// instance back.
		savedInstanceState.putBoolean("serviceControl", serviceCheck);

		if (menuFragement != null)
			getSupportFragmentManager().putFragment(savedInstanceState,
					"menuFragment", menuFragement);

		// The double underscore in "FILTER__TYPE" must match the key onCreate reads back.
		savedInstanceState.putInt("FILTER__TYPE", FILTER_TYPE);
		savedInstanceState.putString("FILTER_TEXT", FILTER_TEXT);
		savedInstanceState.putInt("LAST_SCROLL", lastTopScroll);
	}

	/**
	 * Returns whether the FlexConnect package is installed. When it is not, it also shows a dialog
	 * whose OK button opens the store listing. A false result makes onResume skip loading the
	 * session.
	 */
	public Boolean checkConnect() {
		Boolean inst = util_Device.appInstalled("com.tormevel.flexconnector",
				context);
		if (!inst) {

			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("FlexConnect Application");
			alertDialog
					.setMessage("All Flex Apps require FlexConnect to be installed before they can be used.");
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

		// showActivityOverlay reads sess, which is assigned only in onResume, and does nothing without it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showActivityOverlay();
			}
		}, 500);

		// Lifts all StrictMode thread checks for this thread, so work done on it by the helpers
		// called here is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// A non-null bundle means the activity is being recreated, so the sync state, menu
		// fragment, filters and scroll position are restored instead of keeping their defaults.
		if (savedInstanceState != null) {
			serviceCheck = savedInstanceState.getBoolean("serviceControl");

			// Menu Fragment
			menuFragement = getSupportFragmentManager().getFragment(
					savedInstanceState, "menuFragment");
			fragmentControl = false;
			
			L.i("My", "FILTER FROM BUNDLE");
			FILTER_TYPE = savedInstanceState.getInt("FILTER__TYPE",0);
			FILTER_TEXT = savedInstanceState.getString("FILTER_TEXT","");
			lastTopScroll = savedInstanceState.getInt("LAST_SCROLL", 0);
			
			
		}
		
		L.i("My", "Filter Type: " + FILTER_TYPE);
		L.i("My", "Filter TEXT: " + FILTER_TEXT);

		// Show Sync Pending
		if (serviceCheck == true) {
			// On a first start serviceCheck is true, so the pending text is shown. The activity
			// binds by explicit class name to the service inside the FlexConnect package, and
			// BIND_AUTO_CREATE creates that service if it is not already running.
			TextView textView = (TextView) findViewById(R.id.syncText);
			textView.setText("Sync in Operation\nPlease Wait");

			connection = new AdditionServiceConnection();
			Intent i = new Intent();
			i.setClassName("com.tormevel.flexconnector",
					"com.tormevel.flexconnector.service.SyncCheck");
			bindService(i, connection, Context.BIND_AUTO_CREATE);
		}

		// Resets the poll counter so the first doCheck after creation receives 1.
		control = 1;
		// SlidingFragmentActivity expects a behind view to be set during onCreate; setHome
		// replaces it later.
		setBehindContentView(R.layout.home_screen);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (checkConnect()) {
			cState = util_Persist.retrieveConnectionState(context);
			sess = util_Persist.retrieveSession(context);
			// Sends the user to login when no employee id is stored, or when the device is not
			// personal and the timeout has passed. For example, a shared device whose stored
			// timeout is earlier than now goes to LoginActivity, while a personal device only
			// needs a positive eid.
			if (sess.getSession_eid() <= 0
					|| (cState.getPersonalDevice() == false && sess
							.getSession_timeout() <= System.currentTimeMillis())) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
			} else {
				Employee emp = Helper_Employee.getEmployee(context,
						sess.getSession_eid());
				if (emp != null) {
					sess.setSession_usergroup(emp.getUsergroup());
				}
				// Each resume pushes the timeout to one hour (3,600,000 ms) from now and stores
				// the session again.
				sess.setSession_timeout(System.currentTimeMillis() + 3600000);
				util_Persist.storeSession(context, sess);

				// While sync is pending the first poll runs a second later; otherwise the home
				// layout is built at once.
				if (serviceCheck == true) {
					handler.postDelayed(checksyncstatus, 1000);
				} else {
					setHome();
				}
			}
		}
	}

	/**
	 * Guards the one-time title and sliding-menu setup; setTaskList clears it when the list frame
	 * is missing, to force a rebuild.
	 */
	Boolean homeSet = false;

	/**
	 * Sets the home layout, configures the sliding menu once, then always installs a fresh menu
	 * fragment and rebuilds the task list.
	 */
	public void setHome() {

		setContentView(R.layout.home_responsive); // Set main layout

		if (homeSet == false) {

			Employee emp = Helper_Employee.getEmployee(context,
					sess.getSession_eid());
			if (emp != null) {
				setTitle("Interested In Tasks - " + emp.getFirstname());
			}

			// set the Above View
			if (findViewById(R.id.menu_frame) == null) {

				// No menu_frame in the content layout means the narrow layout. The behind view
				// becomes the menu_frame layout and can be swiped open from anywhere on the
				// screen, and on large screens it is given a width of 800.
				L.i("HOME", "Dehind");
				// THIS IS THE REGULAR MENU HALF SCREEN ////

				setBehindContentView(R.layout.menu_frame);
				getSlidingMenu().setSlidingEnabled(true);
				getSlidingMenu().setTouchModeAbove(
						SlidingMenu.TOUCHMODE_FULLSCREEN);

				Boolean LARGE_SCREEN = false;
				// Masks out the screen-size bits of screenLayout, so both large and xlarge screens
				// pass the comparison.
				if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
					LARGE_SCREEN = true;
				}
				if (LARGE_SCREEN) {
					getSlidingMenu().setSideNavigationWidth(800);
				}
			} else {
				// THIS IS THE TABBED MENU AFTER LARGE SCREEN BREAK
				L.i("HOME", "Menu Visible");

				// The content layout already shows menu_frame, so an empty view fills the behind
				// slot and sliding is turned off.
				View rootView = new View(this);
				setBehindContentView(rootView);

				getSlidingMenu().setSlidingEnabled(false);
				getSlidingMenu().setTouchModeAbove(
						SlidingMenu.TOUCHMODE_NONE);

			}

			// customize the SlidingMenu
			SlidingMenu sm = getSlidingMenu();
			sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			sm.setShadowWidthRes(R.dimen.shadow_width);
			sm.setShadowDrawable(R.drawable.shadow);
			sm.setBehindScrollScale(0.25f);
			sm.setFadeDegree(0.25f);
			// Closes the sliding menu so the task list, not the menu, is what the user sees.
			sm.showContent();
			
			homeSet = true;

		}

		// Menu Fragment Always set
		menuFragement = new InterestedMenu();

		// A failed menu commit is only logged, and the task list is still built.
		try {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.menu_frame, menuFragement).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		setTaskList();
	}
	
	/**
	 * Replaces the task list fragment with a new one carrying the current filter type, filter text
	 * and scroll position as arguments.
	 */
	public void setTaskList(){
		L.i("EXCEP", "setTaskList" );
		FrameLayout his = (FrameLayout) findViewById(R.id.history_frame);
		// A missing history_frame means the home layout is not in place yet; setHome sets it and
		// calls back into this method.
		if (his == null)
		{
			L.i("EXCEP", "his == null)" );
			homeSet = false;
			setHome();
		}
		else
		{
			currentFragement = new InterestedTasks();
			
			Bundle args = new Bundle();
			args.putInt("FILTER_TYPE", FILTER_TYPE);
			args.putString("FILTER_TEXT", FILTER_TEXT);
			args.putInt("LAST_SCROLL", lastTopScroll);
			currentFragement.setArguments( args);
			
			// If the list commit throws, the activity restarts itself through the application
			// context. That needs FLAG_ACTIVITY_NEW_TASK, because the start does not come from an
			// activity context, and CLEAR_TOP removes any copy already on the stack.
			try {

				getSupportFragmentManager().beginTransaction()
						.replace(R.id.history_frame, currentFragement).commit();

			} catch (Exception e) {
				// restart Activity
				Intent i = new Intent(context, InterestedActivity.class);
				i.setFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK | 
						Intent.FLAG_ACTIVITY_CLEAR_TOP
						);
				
				context.startActivity(i);
				finish();
				
				e.printStackTrace();
				
			}
			
		}
		
		
	}


	/**
	 * Polls every second until doCheck returns 0, then shows home and clears serviceCheck. control
	 * counts the attempts and also grows while the service is still unbound. After a
	 * RemoteException it polls again a second later.
	 */
	Runnable checksyncstatus = new Runnable() {
		@Override
		public void run() {
			try {
				if (service != null) {
					int returnVal = service.doCheck(control);

					// Only a return value of 0 ends the polling; any other value schedules another
					// try a second later.
					if (returnVal == 0) {
						setHome();
						serviceCheck = false;
					} else {
						handler.postDelayed(this, 1000);
					}
				} else {
					handler.postDelayed(this, 1000);
				}
				// The counter grows even on polls made while unbound. If the service binds after
				// two empty polls, its first real doCheck receives 3.
				control++;

			} catch (RemoteException e) {
				handler.postDelayed(this, 1000);
			}

		}
	};

	/**
	 * Hold the current list and menu fragments; only the menu fragment is written to the saved
	 * state.
	 */
	Fragment currentFragement = null;
	Fragment menuFragement = null;

	/**
	 * Tracks the binding to the FlexConnect sync-check service and keeps its stub interface in
	 * service for the poll.
	 */
	class AdditionServiceConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName className,
				IBinder boundService) {
			service = SyncCheckService.Stub.asInterface(boundService);
			serviceConnected = true;
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						if (service != null) {
							// A single check with argument 1, half a second after connecting; its
							// result is ignored and it leaves the poll counter alone.
							service.doCheck(1);
						}
					} catch (RemoteException e) {
					}
				}
			}, 500);
		}

		public void onServiceDisconnected(ComponentName className) {
			service = null;
		}
	}

	protected void onDestroy() {
		// connection is set when onCreate binds, so a bind that never connected is unbound too.
		if (connection != null) {
			releaseService();
		}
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

	/**
	 * Clearing connection after unbinding keeps onDestroy from unbinding a second time.
	 */
	private void releaseService() {
		unbindService(connection);
		connection = null;
		serviceConnected = false;
	}

	// OPTIONS MENUS
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_unassigned_screen, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.mnu_new_task:

				// Opens NewTaskActivity only when util_Permissions.checkP passes for "WO" with
				// level 2; otherwise a warning dialog is shown.
				if (util_Permissions.checkP(context, "WO", 2)) {
					
					
					Intent newTaskIntent = new Intent(getApplicationContext(),
							NewTaskActivity.class);
					startActivity(newTaskIntent);
				} else {
					util_Permissions.permissionsWarning(this,
							"You do not have suffient permissions to Add new Task")
							.show();
				}

			break;
			
			
			
		case R.id.mnu_clearFilters:
			
				// Clearing the filters also resets the scroll, so the rebuilt list starts at the
				// top.
				FILTER_TYPE = TaskFilters.FILTER_NONE;
				FILTER_TEXT = "";
				lastTopScroll = 0;
			
				setTaskList();
				
				Toast.makeText(context, "Filters Cleared", Toast.LENGTH_SHORT).show();
				
			break;

		case R.id.mnu_update:

			String[] tables = { "workorders",
					"workorderelement", "wo_cc", "workordercomment",
					"wo_files" };
			// Passes the five task-related table names and the current time to
			// Helper_Sync.bulkSetNext, then broadcasts the doSync action so FlexConnect runs a
			// sync.
			Helper_Sync.bulkSetNext(context, tables,
					System.currentTimeMillis() - 1000); // back 1 second for clock skew
			Intent triggerPush = new Intent();
			triggerPush.setAction("com.tormevel.flexconnect.doSync");
			sendBroadcast(triggerPush);
			
			Toast.makeText(context, "Update Requested", Toast.LENGTH_SHORT).show();
			
			break;

		case R.id.mnu_logout:

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Are you sure you want to logout?")
					.setCancelable(true)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// A stored eid of -1 fails the eid <= 0 test in onResume, so
									// the next resume goes to LoginActivity.
									Session sess = new Session();
									sess.setSession_eid(-1);
									util_Persist.storeSession(context, sess);

									Intent logoutBroadcast = new Intent();
									logoutBroadcast
											.setAction("com.tormevel.flexconnector.EmployeeLogout");
									context.sendBroadcast(logoutBroadcast);

									finish();
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();

			break;
		case R.id.mnu_home:

			finish();

			break;
		default:

			break;

		}
		// Every case falls through to the superclass result after handling the item.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void filterClick(int type, String criteria) {
		
		FILTER_TYPE = type;
		FILTER_TEXT = criteria;
		lastTopScroll = 0;

		
		setTaskList();
		
		getSlidingMenu().showContent();

	}
	
	
	
	

	/**
	 * Shows the help overlay when Helper_Overlay.showScreen allows it for this screen, company and
	 * employee. Pressing Done saves a HelpOverlay record with the current time.
	 */
	private void showActivityOverlay() {
		L.i("EQH", "in Overlay");
		L.i("StartPage", "in Overlay");
		// No session is loaded when the FlexConnect check failed in onResume
		if (sess == null) {
			return;
		}

		if (Helper_Overlay.showScreen(context,
				"flextask.task_interested_activity", sess.getCompany(),
				sess.getSession_eid()) || OVER_DEBUG) {

			// Cancels an overlay that is still showing, so only one dialog is ever open.
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;

			}
			dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.overlay_task_interested_activity);

			TextView tv1 = (TextView) dialog.findViewById(R.id.textView1);
			TextView tv2 = (TextView) dialog.findViewById(R.id.textView2);
			TextView tv3 = (TextView) dialog.findViewById(R.id.textView3);
			TextView tv4 = (TextView) dialog.findViewById(R.id.textView4);
			TextView menufilter = (TextView) dialog
					.findViewById(R.id.menu_filter);

			TextView doneButton = (TextView) dialog
					.findViewById(R.id.doneButton);

			Typeface font = Typeface.createFromAsset(context.getAssets(),
					"fonts/Chantelli_Antiqua.ttf");
			menufilter.setText("swipe to choose filter options\n"
					+ util_Customer.replaceVariables(context, "%PROJECT%")
					+ ", Category and Orgonise");

			tv1.setTypeface(font);
			tv3.setTypeface(font);
			tv2.setTypeface(font);
			tv4.setTypeface(font);
			menufilter.setTypeface(font);

			// The listener reads sess when it runs, and the early return above guarantees sess was
			// set before the dialog was built.
			doneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					HelpOverlay item = new HelpOverlay();
					item.setScreen("flextask.task_interested_activity");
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
	public void onWOClick(int _id) {
		
		
		Intent intent = new Intent(
				InterestedActivity.this,
				TaskActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("woid", _id);
		intent.putExtras(bundle);
		startActivity(intent);
		
	}

	@Override
	public void updateScroll(int _id) {
		
		// Every reported position is kept, the top (0) too.
		if (_id >= 0)
			lastTopScroll = _id;
		
	}

}
