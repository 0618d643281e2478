/*
 * Shows the list of tasks created by the logged-in employee, with a sliding filter menu beside it.
 * onCreate shows a sync-pending layout and, while the sync check is still pending, binds to the
 * connector app's sync-check service. onResume confirms the connector app is installed and checks
 * and extends the stored session (or sends the user to login), then either polls the service or
 * builds the home screen at once. setHome sets up the menu pane and menu fragment and then calls
 * setTaskList, which installs a fresh task-list fragment built from the current filter type,
 * filter text and scroll position. Menu filter clicks and list scroll reports update those fields,
 * and onSaveInstanceState keeps them so a recreated activity restores them and skips the sync wait
 * once it has passed.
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
import com.tormevel.flextask.ui.created.CreatedMenu;
import com.tormevel.flextask.ui.created.CreatedTasks;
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

public class CreatedActivity extends SlidingFragmentActivity implements CreatedMenu.Callbacks, CreatedTasks.clickBack, CreatedTasks.scrollUpdate{
	Context context;
	
	Session sess;
	ConnectionState cState;
	
	/**
	 * Passed to doCheck on each poll; onCreate resets it to 1, and it rises by one after each poll
	 * that does not throw.
	 */
	int callCheck = 0;
	SyncCheckService service;
	Boolean serviceConnected = false;
	AdditionServiceConnection connection;
	
	int control = 1;
	final Handler handler = new Handler();
	
	/**
	 * Stays true until a poll returns 0, and is saved under "serviceControl" so a recreated
	 * activity does not bind or poll again.
	 */
	Boolean serviceCheck = true;
	
	/**
	 * When true, the help overlay is shown whatever Helper_Overlay.showScreen answers.
	 */
	Boolean OVER_DEBUG = false;
	
	/**
	 * These three values go to the task-list fragment as arguments; filterClick and "clear
	 * filters" reset the scroll to 0.
	 */
	int 	lastTopScroll = 0;
	int 	FILTER_TYPE = 0;
	String	FILTER_TEXT = "";
	
	Boolean fragmentControl = true;
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean("serviceControl", serviceCheck);
		if(menuFragement != null){
			getSupportFragmentManager().putFragment(savedInstanceState, "menuFragment", menuFragement);
		}
		
		// Keys must match the reads in onCreate; the type is saved as "FILTER__TYPE" with two
		// underscores, unlike the fragment argument key "FILTER_TYPE".
		savedInstanceState.putInt("FILTER__TYPE", FILTER_TYPE);
		savedInstanceState.putString("FILTER_TEXT", FILTER_TEXT);
		savedInstanceState.putInt("LAST_SCROLL", lastTopScroll);
	}
	
	/**
	 * Polls the connector every 1000 ms until doCheck returns 0. Then it builds the home screen
	 * and clears serviceCheck, so a later onResume or recreation skips the wait. After a
	 * RemoteException it polls again a second later.
	 */
	Runnable checksyncstatus = new Runnable() {
        public void run() {
        	try {
				// service is null until onServiceConnected runs, or after a disconnect, so the
				// poll keeps retrying instead of failing.
				if(service != null){
					int status = -1;
					status = service.doCheck(control);
					if(status == 0){
						setHome();
						serviceCheck = false;
					}else{
						handler.postDelayed(this, 1000);
					}
				}else{
					handler.postDelayed(this, 1000);
				}
				// After a RemoteException this step is skipped, so the retry sends the same
				// control value again.
				control++;
			} catch (RemoteException e) {
				handler.postDelayed(this, 1000);
			}
        }
    };
	
    /**
     * Returns whether the connector package is installed; when it is not, the dialog is shown and
     * onResume does no session or home setup.
     */
    public Boolean checkConnect(){
		Boolean inst = util_Device.appInstalled("com.tormevel.flexconnector", context);
		
		if(!inst){
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	
			// Setting Dialog Title
			alertDialog.setTitle("FlexConnect Application");
			// Setting Dialog Message
			alertDialog.setMessage("All Flex Apps require FlexConnect to be installed before they can be used.");
			// Setting OK Button
			alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	// OK opens the connector's store listing through a market: URI.
			    	Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.tormevel.flexconnector"));
					startActivity(intent);
			    }
			});
			// Setting Icon and showing Alert Message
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
		
		// Placeholder layout while the sync check runs; setHome replaces it with the home layout.
		setContentView(R.layout.sync_pending);
		// The 500 ms delay lets onResume load the session first; showActivityOverlay returns early
		// if it is still null.
		new Handler().postDelayed(new Runnable() {public void run() {showActivityOverlay();}}, 500);
		
		
		// permitAll lifts every StrictMode thread check for the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
	
		
		if(savedInstanceState != null){
			serviceCheck = savedInstanceState.getBoolean("serviceControl");
			menuFragement = getSupportFragmentManager().getFragment(savedInstanceState, "menuFragment");
			
			fragmentControl = false;
			
			L.i("My","FILTER FROM BUNDLE");
			
			FILTER_TYPE = savedInstanceState.getInt("FILTER__TYPE", 0);
			FILTER_TEXT = savedInstanceState.getString("FILTER_TEXT", "");
			lastTopScroll = savedInstanceState.getInt("LAST_SCROLL", 0);
		}
		
		L.i("My","Filter Type: "+FILTER_TYPE);
		L.i("My","Filter TEXT: "+FILTER_TEXT);
		
		// Binds only while the sync check is still pending; onDestroy unbinds whenever a
		// connection object exists.
		if(serviceCheck){
			TextView tv = (TextView) findViewById(R.id.syncText);
			tv.setText("Sync in Operation\nPlease Wait");
			connection = new AdditionServiceConnection();
			Intent intent = new Intent();
	        // Explicit component in the connector's package, since the service lives in another
	        // app.
	        intent.setClassName("com.tormevel.flexconnector", "com.tormevel.flexconnector.service.SyncCheck");
	        bindService(intent, connection, Context.BIND_AUTO_CREATE);
		}
		
		control = 1;
		// SlidingFragmentActivity needs a behind view during onCreate; setHome replaces it later.
		setBehindContentView(R.layout.home_screen);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(checkConnect()){	
			cState = util_Persist.retrieveConnectionState(context);
			sess = util_Persist.retrieveSession(context);		
			// The session is valid for a positive employee id, and either a personal device or an
			// unexpired timeout. For example, id 5 on a shared device with a timeout ten minutes
			// past sends the user to LoginActivity.
			if(sess.getSession_eid() > 0 && (cState.getPersonalDevice() || sess.getSession_timeout() > System.currentTimeMillis())){
				Employee emp = Helper_Employee.getEmployee(context, sess.getSession_eid());
				if(emp != null){
					// Refreshes the stored session's user group from the employee record when the
					// employee is found.
					sess.setSession_usergroup(emp.getUsergroup());
				}
				// Sliding expiry: each valid resume pushes the timeout to 3,600,000 ms (one hour)
				// from now.
				sess.setSession_timeout(System.currentTimeMillis()+3600000);
				util_Persist.storeSession(context, sess);
				if(serviceCheck){
					handler.postDelayed(checksyncstatus, 1000);
				}else{
					setHome();
				}
			}else{
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);	 
				finish();
			}
		}
	}
	
	Boolean homeSet = false;
	Fragment currentFragement = null;
	Fragment menuFragement = null;
	public void setHome() {
		// The content view is reset on every call; homeSet only guards the one-time menu setup
		// below.
		setContentView(R.layout.home_responsive);
		if(!homeSet){
			Employee emp = Helper_Employee.getEmployee(context, sess.getSession_eid());
			if(emp != null){
				setTitle("Tasks Created by "+emp.getFirstname());
			}
			
			// No menu_frame in the home layout means no fixed menu pane, so the menu becomes a
			// full-screen slide-out behind view.
			if(findViewById(R.id.menu_frame) == null){
				L.i("HOME", "Dehind");
					//Small Screen Setup
					setBehindContentView(R.layout.menu_frame);
					getSlidingMenu().setSlidingEnabled(true);
					getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					
					// Masks the size bits of screenLayout; large or extra-large screens without a
					// fixed pane get an 800-wide side navigation.
					Boolean LARGE_SCREEN = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
					if(LARGE_SCREEN){
						getSlidingMenu().setSideNavigationWidth(800);
					}
				
			}else {
				L.i("HOME", "Menu Visible");
				//Large Screen Setup
				View v = new View(this);
				// With a fixed menu pane, an empty view fills the behind slot and sliding is
				// turned off.
				setBehindContentView(v);
				getSlidingMenu().setSlidingEnabled(false);
				getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			}
		
				SlidingMenu sm = getSlidingMenu();
				sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
				sm.setShadowWidthRes(R.dimen.shadow_width);
				sm.setShadowDrawable(R.drawable.shadow);
				sm.setBehindScrollScale(0.25f);
				sm.setFadeDegree(0.25f);
				
				sm.showContent();
				homeSet = true;
		
		}
		// A new menu fragment replaces the old one on every call; a failed commit is only printed,
		// and the task list is still set up.
		menuFragement = new CreatedMenu();
		try{
			
			getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.menu_frame, menuFragement)
				.commit();
		}catch(Exception e){
			e.printStackTrace();
		}
		setTaskList();

	
	}
	
	public void setTaskList(){
		L.i("EXCEP","setTaskList");
		FrameLayout his = (FrameLayout) findViewById(R.id.history_frame);
		// history_frame is missing when the content is not the home layout, for example if this
		// runs before setHome. The method rebuilds home, and setHome calls it again.
		if(his == null){
			L.i("EXCEP","his == null)");
			homeSet = false;
			setHome();
		}else{
			
			// A new fragment is made on each call, so every filter change or rebuild reloads the
			// list from these arguments.
			currentFragement = new CreatedTasks();
			Bundle args = new Bundle();
			args.putInt("FILTER_TYPE", FILTER_TYPE);
			args.putString("FILTER_TEXT", FILTER_TEXT);
			args.putInt("LAST_SCROLL", lastTopScroll);
			
			currentFragement.setArguments(args);
			
			try{
				getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.history_frame, currentFragement)
					.commit();
			}catch (Exception e){
				// If the commit throws, the activity restarts itself through the application
				// context with NEW_TASK and CLEAR_TOP, then finishes this instance.
				Intent i = new Intent(context, CreatedActivity.class );
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |  Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
				finish();
				e.printStackTrace();
			}
			
		}
	}
	
	@Override
	protected void onDestroy() {
		// releaseService nulls the connection, so unbinding happens once, connected yet or not.
		if(connection != null)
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
		// The task id is passed to TaskActivity under the "woid" key.
		Intent intent = new Intent(this, TaskActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("woid", _id);
		
		intent.putExtras(bundle);
		startActivity(intent);
	}

	class AdditionServiceConnection implements ServiceConnection {
	  public void onServiceConnected(ComponentName name, IBinder boundService ) {
		// Wraps the binder in the AIDL interface that checksyncstatus polls.
		service = SyncCheckService.Stub.asInterface(boundService);
		serviceConnected = true;
		Handler h = new Handler();
        // One extra doCheck(1) call 500 ms after connecting; its result is ignored and a
        // RemoteException is swallowed.
        h.postDelayed(new Runnable() {public void run() {try {
			if(service != null){
				service.doCheck(1);
			}
		} catch (RemoteException e) {
		}}}, 500);
	  }
	
	  public void onServiceDisconnected(ComponentName name) {
		// Nulling service makes checksyncstatus keep waiting instead of calling a dead binder.
		service = null;
	  }
	};

    private void releaseService() {
    	unbindService(connection);
        connection = null;
        serviceConnected = false;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_unassigned_screen, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.mnu_new_task:
			// Needs permission level 2 on "WO"; otherwise a warning dialog is shown instead of
			// opening NewTaskActivity.
			if (util_Permissions.checkP(context, "WO",  2)) {
				Intent newTaskIntent = new Intent(getApplicationContext(),
						NewTaskActivity.class);
				startActivity(newTaskIntent);
			} else {
				util_Permissions.permissionsWarning(this,
						"You do not have suffient permissions to Add new Task").show();
			}
			break;
		case R.id.mnu_clearFilters:
			// Clears both filters and the scroll position, then rebuilds the list unfiltered from
			// the top.
			FILTER_TYPE = TaskFilters.FILTER_NONE;
			FILTER_TEXT = "";
			lastTopScroll = 0;
			setTaskList();
			Toast.makeText(context, "Filters Cleared", Toast.LENGTH_SHORT).show();
			break;
		case R.id.mnu_update:
			String [] tables = {"workorders", "workorderelement", "wo_cc", "workordercomment", "wo_files"};
			// Passes one second before now as the next sync time for these task tables, then
			// broadcasts the action that asks the connector to sync.
			Helper_Sync.bulkSetNext(context, tables, System.currentTimeMillis()-1000);
			Intent triggerPush = new Intent();
			triggerPush.setAction("com.tormevel.flexconnect.doSync");
			sendBroadcast(triggerPush);
			Toast.makeText(context, "Update Requested", Toast.LENGTH_SHORT).show();
			break;
		case R.id.mnu_logout:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Are you sure you want to logout?");
			builder.setCancelable(true);
			builder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							Session sess = new Session();	
							// An employee id of -1 fails onResume's positive-id check, so the next
							// resume goes to LoginActivity.
							sess.setSession_eid(-1);
							util_Persist.storeSession(context, sess);
							
							Intent logoutBroadcast = new Intent();
							logoutBroadcast.setAction("com.tormevel.flexconnector.EmployeeLogout");
							context.sendBroadcast(logoutBroadcast);
							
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
		// Finishes, then falls through to default.
		case R.id.mnu_home:
			finish();
		default:
			break;
		}
		// Every case, handled or not, returns the superclass result.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void filterClick(int type, String criteria) {
		// Called by the menu fragment; a new filter starts the list at the top, and showContent
		// closes the slide-out menu.
		FILTER_TYPE = type;
		FILTER_TEXT = criteria;
		lastTopScroll = 0;
		setTaskList();
		getSlidingMenu().showContent();
	}
	
	Dialog dialog;
	private void showActivityOverlay() {
		L.i("EQH", "in Overlay");
		L.i("StartPage", "in Overlay");
		// No session is loaded when the FlexConnect check failed in onResume
		if(sess == null){
			return;
		}
		// Shown when Helper_Overlay.showScreen allows it for this screen, company and employee, or
		// when OVER_DEBUG is set.
		if(Helper_Overlay.showScreen(context, "flextask.task_home_activity", sess.getCompany(), sess.getSession_eid())||OVER_DEBUG){
			// Cancels any overlay still showing so that only one dialog exists.
			if(dialog != null && dialog.isShowing()){
				dialog.cancel();
				dialog = null;
			}
		dialog = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.overlay_unassign_activity);
		 TextView tv1 = (TextView) dialog.findViewById(R.id.textView1);
		 TextView tv2 = (TextView) dialog.findViewById(R.id.textView2);
		 TextView tv3 = (TextView) dialog.findViewById(R.id.textView3);
		 TextView tv4 = (TextView) dialog.findViewById(R.id.textView4);
		 TextView menufilter = (TextView) dialog.findViewById(R.id.menu_filter);
		 TextView doneButton = (TextView) dialog.findViewById(R.id.doneButton);
		 
		// The font is loaded from assets on every call and applied to the text views that show
		// text.
		Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Chantelli_Antiqua.ttf");
		
		menufilter.setText("swipe to choose filter options\n" + util_Customer.replaceVariables(context, "%PROJECT%") + ", Category and Orgonise");

		tv1.setTypeface(font);
		tv3.setTypeface(font);
		tv2.setTypeface(font);
		tv4.setTypeface(font);
		menufilter.setTypeface(font);
		

		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves a record with the same screen, company and employee keys that showScreen
				// is asked about, plus the current time.
				dialog.dismiss();

				HelpOverlay item = new HelpOverlay();
				item.setScreen("flextask.task_home_activity");
				item.setCompany(sess.getCompany());
				item.setEmployeeid(sess.getSession_eid());
				item.setDate(System.currentTimeMillis());
				Helper_Overlay.Save(context, item);
			}

		});
		if(!dialog.isShowing()){dialog.show();}
		}
	}

	/**
	 * Called by the task list as it scrolls; negative values leave the last kept position
	 * unchanged.
	 */
	@Override
	public void updateScroll(int _id) {
		// Every reported position is kept, the top (0) too.
		if(_id >= 0)
		lastTopScroll = _id;
	}
	
}
