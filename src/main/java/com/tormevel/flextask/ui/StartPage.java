/*
 * Entry activity that first shows a sync-pending screen, binds to a sync-check service in the
 * com.tormevel.flexconnector package, and polls it once a second until it reports status 0. It
 * then swaps in the home layout with navigation tiles. Each onResume first checks that the
 * companion app is installed. It then loads the persisted session and connection state and
 * revalidates the employee: internal when company is 0, subcontractor otherwise. A valid employee
 * gets the session extended by an hour; otherwise control goes to util_Session.killSession with
 * LoginActivity and the activity finishes. A connectivity receiver toggles the update menu item,
 * and serviceCheck is kept across recreation so a finished sync check is not repeated.
 */
package com.tormevel.flextask.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.flexconnector.SyncCheckService;
import com.tormevel.flexlibrary.content.helper.Helper_Overlay;
import com.tormevel.flexlibrary.content.helper.Helper_Sync;
import com.tormevel.flexlibrary.content.helper.data.Helper_Employee;
import com.tormevel.flexlibrary.content.helper.data.subcontractor.Helper_SubEmployee;
import com.tormevel.flexlibrary.content.model.data.Employee;
import com.tormevel.flexlibrary.content.model.data.subcontractor.SubEmployee;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flexlibrary.content.model.utilities.HelpOverlay;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flextask.R;
import com.tormevel.flextask.login.LoginActivity;
import com.tormevel.flextask.receiver.NetworkChangeReceiver;
import com.tormevel.flextask.ui.newTask.NewTaskActivity;
import com.tormevel.utilities.L;
import com.tormevel.utilities.util_Device;
import com.tormevel.utilities.util_Permissions;
import com.tormevel.utilities.util_Persist;
import com.tormevel.utilities.util_PhotoManipulation;
import com.tormevel.utilities.util_Session;

public class StartPage extends Activity {
	
	Dialog dialog;
	
	int callCheck = 0;
	
	AdditionServiceConnection connection;
	SyncCheckService service;
	Boolean serviceConnected = false;
	
	/**
	 * Argument passed to doCheck on each poll. onCreate resets it to 1, and each poll that doesn't
	 * throw adds one, so the polls pass 1, 2, 3 and so on.
	 */
	int control = 1;
	
	final Handler handler = new Handler();
	
	/**
	 * True while the sync check is pending. It is cleared once doCheck returns 0 and saved in
	 * onSaveInstanceState.
	 */
	Boolean serviceCheck = true;
	
	/**
	 * When true, showActivityOverlay shows the help dialog even if Helper_Overlay.showScreen
	 * returns false.
	 */
	Boolean OVER_DEBUG = false;
	
	Session sess;
	ConnectionState cState;
	Context context;
	
	final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	
	/**
	 * Read by onCreateOptionsMenu; the receiver sets it and invalidates the menu so the change
	 * takes effect.
	 */
	boolean hideAddUpdate = false;
	
	/**
	 * An active network exists and reports connected; a null active network, as with no network at
	 * all, gives false.
	 */
	public boolean isConnected(Context context) {
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	    return (activeNetwork != null && activeNetwork.isConnected());
	}
	
	/**
	 * Re-evaluates connectivity on each matching broadcast. invalidateOptionsMenu makes the
	 * framework rebuild the menu through onCreateOptionsMenu, which hides or shows the update
	 * item.
	 */
	private final NetworkChangeReceiver changeWifiReceiver = new NetworkChangeReceiver() {
        public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (CONNECTIVITY_CHANGE_ACTION.equals(action)) {
	        	boolean con = isConnected(context);
	        	if (con) {
	        		hideAddUpdate = false;
	        		invalidateOptionsMenu();
	        	} else {
	        		hideAddUpdate = true;
	        		invalidateOptionsMenu();
	        	}
	        }
       }
    };
	
	/**
	 * Poll loop on the main-thread handler. It reschedules itself every 1000 ms until the service
	 * answers 0; a service that is not yet bound counts as not done.
	 */
	Runnable checksyncstatus = new Runnable() {

		@Override
		public void run() {
			try {
				if (service != null) {
					int status = service.doCheck(control);
					if (status == 0) {
						// setHome runs before serviceCheck is cleared, so a later onResume goes
						// straight to setHome instead of polling again.
						setHome();
						serviceCheck = false;
					} else {
						handler.postDelayed(this, 1000);
					}
				} else {
					handler.postDelayed(this, 1000);
				}
				// Also runs when the service was null, so control keeps advancing while waiting
				// for the binding.
				control = control + 1;
			} catch (RemoteException e) {
				// A remote failure skips the increment above, so the next poll retries with the
				// same control value.
				handler.postDelayed(this, 1000);
			}
		}
	};
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	  // Lets a recreated activity skip rebinding and polling once the check has already finished.
	  savedInstanceState.putBoolean("serviceControl", serviceCheck);
	  super.onSaveInstanceState(savedInstanceState);
	}
	
	/**
	 * Returns whether the companion app is installed. When it is missing, a dialog's OK button
	 * opens its market listing, and onResume does nothing further.
	 */
	public Boolean checkConnect(){
		Boolean inst = util_Device.appInstalled("com.tormevel.flexconnector", context);
		if(inst == false){
			// Ask the user to install FlexConnect from the market
			AlertDialog alertDialog;
			alertDialog = new AlertDialog.Builder(this).create();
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
		
		// The application context is used for persistence, helpers and toasts throughout.
		context = getApplicationContext();
		
		setTitle(R.string.app_name);
		
		// The sync-pending layout stays until setHome replaces it with start_page.
		setContentView(R.layout.sync_pending);
		
		if(savedInstanceState!=null){
			serviceCheck=savedInstanceState.getBoolean("serviceControl");
		}
		
		// Binds only while the check is pending. BIND_AUTO_CREATE starts the service if needed,
		// and the polling in onResume waits for onServiceConnected to set service.
		if (serviceCheck) {
			
			L.i("TAG", "on Create");
			
			TextView syncText = (TextView) findViewById(R.id.syncText);
			syncText.setText("Sync in Operation\nPlease Wait");
	
			connection = new AdditionServiceConnection();
			Intent i = new Intent();
			i.setClassName("com.tormevel.flexconnector",
					"com.tormevel.flexconnector.service.SyncCheck");
			bindService(i, connection, Context.BIND_AUTO_CREATE);
		}
		// Reset on every creation, including a restored one, so a new poll sequence starts at 1.
		control = 1;
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		if (checkConnect()) {
			cState = util_Persist.retrieveConnectionState(context);
			sess = util_Persist.retrieveSession(context);
			// register a filter so this app can listen for connectivity changes
	        IntentFilter filter = new IntentFilter(CONNECTIVITY_CHANGE_ACTION);
	        // Registered on each resume that passes checkConnect. onDestroy unregisters only when
	        // sess is set, which happens only on this path.
	        registerReceiver(changeWifiReceiver, filter);
			// The session is valid with a positive eid and either a personal device, which ignores
			// expiry, or an unexpired timeout. Example: with timeout at 10:00 and now at 9:30, it
			// passes; at 10:01 on a shared device it fails.
			if (sess.getSession_eid() > 0
					&& (cState.getPersonalDevice() || sess.getSession_timeout() > System.currentTimeMillis())) {
				// Company 0 means an internal employee looked up through Helper_Employee; any
				// other company uses Helper_SubEmployee.
				if(sess.getCompany() == 0){
					L.i("TAG", "session");
					Employee emp = Helper_Employee.getEmployee(context, sess.getSession_eid());
					if(emp != null){
						L.i("TAG", "employee not null");
						// Every employee, "support" too, needs status 1 and the active flag.
						if(emp.getStatus() == 1 && emp.getUser_active() == 1){
							L.i("TAG", "employee name " + emp.getUsername());
							L.i("TAG", "employee status" + emp.getStatus());
							L.i("TAG", "employee user" + emp.getUser_active());
							sess.setSession_usergroup(emp.getUsergroup());
							// Sliding window: each valid resume pushes expiry to now plus
							// 3,600,000 ms, which is one hour.
							sess.setSession_timeout(System.currentTimeMillis() + (3600 * 1000));
							util_Persist.storeSession(getApplicationContext(), sess);
							util_Persist.storeConnectionState(getApplicationContext(), cState);
							// A pending check schedules the first poll after one second; otherwise
							// the home screen shows at once.
							if (serviceCheck) {
								L.i("TAG", "service check");
								handler.postDelayed(checksyncstatus, 1000);
							} else {
								L.i("TAG", "Home");
								setHome();
							}
						} else {
							sess = new Session();
							util_Session.killSession(context, LoginActivity.class);
							finish();
						}
					}else{
						L.i("EP", "Employee not found");
						util_Session.killSession(context, LoginActivity.class);
						finish();
					}
				} else {
					SubEmployee emp = 
							Helper_SubEmployee.getSubemployee(context, sess.getSession_eid());
					if(emp != null){
						// Subcontractors need only status 1; there is no active-flag check as
						// there is for internal employees.
						if(emp.getStatus() == 1){
							L.i("TAG", "employee name " + emp.getUsername());
							L.i("TAG", "employee status" + emp.getStatus());
							sess.setSession_usergroup(emp.getUsergroup());
							sess.setSession_timeout(System.currentTimeMillis() + (3600 * 1000));
							util_Persist.storeSession(getApplicationContext(), sess);
							util_Persist.storeConnectionState(getApplicationContext(), cState);
							if (serviceCheck) {
								handler.postDelayed(checksyncstatus, 1000);
							} else {
								setHome();
							}
						} else {
							sess = new Session();
							util_Session.killSession(context, LoginActivity.class);
							finish();
						}
					} else {
						L.i("EP", "Employee not found");
						util_Session.killSession(context, LoginActivity.class);
						finish();
					}
				}
			} else {
				// Reached when the eid is not positive or a shared device's session has expired.
				util_Session.killSession(context, LoginActivity.class);
				finish();
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// onResume posts the poll again while the sync check is still pending.
		handler.removeCallbacks(checksyncstatus);
	}
	
	/**
	 * Switches to the home layout, persists cState, and loads the company logo from
	 * cState.getClogo. It schedules the help overlay and greys out the three tiles that external
	 * employees may not use.
	 */
	public void setHome(){
		setContentView(R.layout.start_page);
		
		util_Persist.storeConnectionState(context, cState);
		
		ImageView logo = (ImageView) findViewById(R.id.home_companylogo);
		logo.setImageDrawable(util_PhotoManipulation.getImageDrawable(context, cState.getClogo(),""));
		
		// The 500 ms delay lets the new layout settle before the overlay dialog opens. Any
		// exception is printed so an overlay failure cannot crash the activity.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				try{
					showActivityOverlay();
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		}, 500);
		
		// Only the tile images change here; onClick separately refuses these tiles with a toast
		// for company > 0.
		if(sess.getCompany() > 0){
			ImageView cc = (ImageView) findViewById(R.id.image_control_interested);
			ImageView cm = (ImageView) findViewById(R.id.image_control_createbyme);
			ImageView un = (ImageView) findViewById(R.id.image_control_unassigned);
			
			cc.setImageResource(R.drawable.home_interested_disabled);
			cm.setImageResource(R.drawable.home_createdbyme_disabled);
			un.setImageResource(R.drawable.home_unassigned_disabled);
		}
		
		
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
	        case R.id.mnu_new_task:
	        	
	        	// Adding a task needs checkP level 2 on "WO", while the unassigned list in onClick
	        	// needs level 1.
	        	if (util_Permissions.checkP(context, "WO", 2)) {
					Intent newTaskIntent = new Intent(getApplicationContext(), NewTaskActivity.class);
					startActivity(newTaskIntent);
				} else {
					util_Permissions.permissionsWarning(this, "You do not have suffient permissions to Add new Task").show();
				}
	            break;
	            
	        case R.id.mnu_update:
	        	// Marks the listed tables through Helper_Sync.bulkSetNext with a time one second
	        	// before now. It then broadcasts the doSync action to request a sync.
	        	Helper_Sync.bulkSetNext(context, new String[]{"workorders", "workorderelement", "wo_cc", 
	        			"workordercomment", "workordercategory", "wo_files", "projects"}, 
	        			System.currentTimeMillis() - 1000);
	        	Intent triggerPush = new Intent();
                triggerPush.setAction("com.tormevel.flexconnect.doSync");
                sendBroadcast(triggerPush);
                Toast.makeText(context,  "Update Requested", Toast.LENGTH_SHORT).show();
	        	break;
	        	
	        case R.id.mnu_logout:
	        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        	builder.setMessage("Are you sure you want to logout?");
	        	builder.setCancelable(true);
	        	builder.setPositiveButton("Yes",
	        			new DialogInterface.OnClickListener() {
	        				public void onClick(DialogInterface dialog, int id) {
	        		        	// Stores an empty session with eid -1, which fails onResume's eid
	        		        	// > 0 check. It broadcasts EmployeeLogout and closes this screen.
	        		        	Session sess = new Session();
	        		        	sess.setSession_eid(-1);
	        		        	util_Persist.storeSession(StartPage.this.context, sess);
	        		        	Intent intent = new Intent();
	        		        	intent.setAction("com.tormevel.flexconnector.EmployeeLogout");
	        		        	context.sendBroadcast(intent);
	        		        	StartPage.this.finish();
	        		        	
	        				}});

	        	builder.setNegativeButton("No",
	        			new DialogInterface.OnClickListener() {
	        				public void onClick(DialogInterface dialog, int id) {
	        					dialog.cancel();
	        				}});

	        	AlertDialog alert = builder.create();
	        	alert.show();
	        	break;
        }
        // Handled items still fall through to the superclass, whose return value is returned.
        return super.onOptionsItemSelected(item);
    }

	/**
	 * Routes home-tile clicks by view id. Only the "mine" tile is open to external employees
	 * (company > 0).
	 */
	public void onClick(View v) {
		
		switch(v.getId()){
			//my workorders
			case R.id.home_control_mine:
				
				Intent myTasksIntent = new Intent(getApplicationContext(), HomeActivity.class);
				startActivity(myTasksIntent);
				break;
			//logged in employee created
			case R.id.home_control_createbyme:
				
				if(sess.getCompany() == 0){
					Intent createdIntent = new Intent(getApplicationContext(), CreatedActivity.class);
					startActivity(createdIntent);
				} else {
					Toast.makeText(context, "Not Available to External Employees",
							Toast.LENGTH_SHORT).show();
				}
				
				break;
			case R.id.home_control_interested:
				
				if(sess.getCompany() == 0){
					Intent interestedIntent = new Intent(getApplicationContext(), InterestedActivity.class);
					startActivity(interestedIntent);
				} else {
					Toast.makeText(context, "Not Available to External Employees",
							Toast.LENGTH_SHORT).show();
				}
				
				break;
			case R.id.home_control_unassigned:
				
				if(sess.getCompany() == 0){
					// This tile needs checkP level 1 on "WO", on top of being internal.
					if(util_Permissions.checkP(context, "WO", 1 )){
						Intent unassignedIntent = new Intent(getApplicationContext(), UnassignedActivity.class);
						startActivity(unassignedIntent);
					} else {
						Toast.makeText(context, "Insufficient Permissions", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "Not Available to External Employees",
							Toast.LENGTH_SHORT).show();
				}
				
				break;
		}

	}
	
	/**
	 * Unbinds and clears connection, so the null check in onDestroy prevents a second unbind.
	 */
	private void releaseService() {
		unbindService(connection);
		connection = null;
		serviceConnected = false;
	}
	
	class AdditionServiceConnection implements ServiceConnection {
		
		public void onServiceConnected(ComponentName className, IBinder boundService) {
			// Wraps the binder in the remote interface that the poll runnable calls.
			service = SyncCheckService.Stub.asInterface(boundService);
			serviceConnected = true;
			// One extra doCheck(1) fires 500 ms after connecting. Its result is ignored and remote
			// errors are swallowed; the poll loop drives progress.
			Handler h = new Handler();
			h.postDelayed(new Runnable(){
				public void run() {
					try {
						if(service != null){
							service.doCheck(1);
						}
					} catch (RemoteException e) {
					}
				}
			}, 500);
		}

		public void onServiceDisconnected(ComponentName className) {
			// Setting service to null makes the poll loop keep retrying every second until a
			// reconnect.
			service = null;
		}
		
	}

	@Override
	protected void onDestroy() {
		// Unbinds whenever onCreate bound, connected yet or not. When serviceCheck was false, nothing
		// was bound.
		if (connection != null) {
			releaseService();
		}
		
		// sess is non-null only after onResume passed checkConnect, which is also when the
		// receiver was registered.
		if (sess != null) unregisterReceiver(changeWifiReceiver);
		
		super.onDestroy();
		
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_start_page, menu);
		
		MenuItem item = menu.findItem(R.id.mnu_new_task);
		// The new-task item is hidden with no session or for external employees; onResume may not
		// have loaded sess yet when the menu is first built.
		if(sess == null || sess.getCompany() > 0){
			item.setVisible(false);
		}
		
		MenuItem update = menu.findItem(R.id.mnu_update);
        // The update item is hidden while the receiver last saw no connection.
        if(hideAddUpdate){
	    	update.setVisible(false);
        } else {
	    	update.setVisible(true);
	    }
		
        return true;
    }
	
	private void showActivityOverlay(){
		
		L.i("EQH", "in Overlay");
		
		// The help overlay shows when Helper_Overlay.showScreen allows it for this screen key,
		// company and employee, or when OVER_DEBUG is set.
		if(Helper_Overlay.showScreen(context, "flextask.start_page", sess.getCompany(), sess.getSession_eid()) || OVER_DEBUG){
			
			// Cancels any earlier overlay still showing, so repeated setHome calls leave only one
			// dialog.
			if(dialog != null && dialog.isShowing()){
				dialog.cancel();
				dialog = null;
			}
            // A translucent, untitled theme lets the overlay sit over the home layout.
            dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);

            dialog.setContentView(R.layout.overlay_task_start_page);

            TextView tv = (TextView) dialog.findViewById(R.id.textView1);
            TextView tv2 = (TextView) dialog.findViewById(R.id.textView2);
            TextView tv3 = (TextView) dialog.findViewById(R.id.textView3);
            TextView doneButton = (TextView) dialog.findViewById(R.id.doneButton);
            
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Chantelli_Antiqua.ttf");
            tv.setTypeface(font);
            tv2.setTypeface(font);
            tv3.setTypeface(font);

            
            // Done dismisses the dialog and saves a HelpOverlay record with the same screen key,
            // company and employee passed to showScreen, plus the current time.
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    
                    HelpOverlay item = new HelpOverlay();
                    
        			item.setScreen("flextask.start_page");
        			item.setCompany(sess.getCompany());
        			item.setEmployeeid(sess.getSession_eid());
        			item.setDate(System.currentTimeMillis());

        			Helper_Overlay.Save(context, item);
                }
            });

            
            // The delayed call can run after the activity window is gone, and Dialog.show then
            // throws. The exception is printed rather than propagated.
            try {
                if (!dialog.isShowing()) {
                    //context is activity
                    dialog.show();
                }
            } catch (Exception e) {
            	e.printStackTrace();
            }
		}
	}
}
