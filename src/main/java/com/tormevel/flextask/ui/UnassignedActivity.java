/*
 * Shows the unassigned-task list once an external sync service reports that syncing has finished.
 * onCreate shows a waiting layout and binds to the connector's SyncCheck service. onResume checks
 * that the connector app is installed and the session is valid, then either polls the service once
 * a second through checksyncstatus or calls setHome directly. setHome swaps in the home layout,
 * sets up the sliding menu and its filter fragment, and calls setTaskList, which builds a task
 * fragment from the current filter type, filter text and scroll position. The fragments report
 * filter and scroll changes back through filterClick and updateScroll, and these values are saved
 * across recreation along with the service-check flag.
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
import com.tormevel.flextask.ui.newTask.NewTaskActivity;
import com.tormevel.flextask.ui.unassigned.UnassignedMenu;
import com.tormevel.flextask.ui.unassigned.UnassignedTasks;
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
 * Receives callbacks from the menu fragment (filterClick) and the task fragment (onItemClick,
 * updateScroll).
 */
public class UnassignedActivity extends SlidingFragmentActivity implements UnassignedMenu.Callbacks,UnassignedTasks.clickBack,UnassignedTasks.scrollUpdate{
	/**
	 * Set to the application context in onCreate and used for persistence, helpers and toasts;
	 * dialogs use the activity itself, because they need an activity window.
	 */
	Context context;
	Session sess;
	ConnectionState cState;

	int callCheck=0;

	// Service Defintions
	SyncCheckService service;
	AdditionServiceConnection connection;
	
	Boolean serviceConnected=false;
	/**
	 * Passed to doCheck on each poll. onCreate resets it to 1, so the first poll sends 1, the next
	 * 2, and so on.
	 */
	int control=1;
	
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		 super.onSaveInstanceState(savedInstanceState);
		 // The keys written here must match the ones read back in onCreate, including the double
		 // underscore in "FILTER__TYPE".
		 savedInstanceState.putBoolean("serviceControl", serviceCheck);
		 if(menuFragement!=null){
			 // Storing the fragment reference through the fragment manager lets onCreate get the
			 // same instance back with getFragment.
			 getSupportFragmentManager().putFragment(savedInstanceState,"menuFragment", menuFragement);
		 }
		 
		//Save Filter Stuff
		 savedInstanceState.putInt("FILTER__TYPE", FILTER_TYPE);
		 savedInstanceState.putString("FILTER_TEXT", FILTER_TEXT);
		 savedInstanceState.putInt("LAST_SCROLL", lastTopScroll);
		 L.i("RESUME","Saving State " + lastTopScroll);
	}
	
	/**
	 * Created when the activity is constructed on the main thread, so posted polls run on the UI
	 * thread; onPause removes them.
	 */
	final Handler handler = new Handler();
	
	/**
	 * Stays true until the service reports state 0. It decides whether onCreate binds and onResume
	 * polls, or whether onResume goes straight to setHome.
	 */
	Boolean serviceCheck=true;
	Boolean OVER_DEBUG=false;
	/**
	 * The top position last reported by the task fragment; it is reset to 0 whenever the filters
	 * change and is passed to each new task fragment.
	 */
	int lastTopScroll=0;
	/**
	 * Returns whether the connector package is installed. When it is not, an OK button opens the
	 * store listing, and the false result makes onResume skip all session handling.
	 */
	public Boolean checkConnect() {
		Boolean inst=util_Device.appInstalled("com.tormevel.flexconnector", context);
		if (!inst)
		{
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
        context=getApplicationContext();       
        
        setTitle(R.string.app_name);
	   	   setContentView(R.layout.sync_pending);
	    	
	    	// Delayed 500 ms so that onResume, which loads sess, has normally run before the
	    	// overlay checks the session.
	    	new Handler().postDelayed(new Runnable(){
        		public void run() {
        			showActivityOverlay();

        		}
        	}, 500);
        
			// Lifts the StrictMode thread policy, so disk and network work done on the main thread
			// is not penalised.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
        
	    	L.i("RESUME","onCreate");
           // After recreation, the sync flag, menu fragment, filters and scroll position come from
           // the bundle; a missing filter or scroll value falls back to 0 or "".
           if (savedInstanceState != null)
           {
        	   L.i("RESUME","... setting");
        	   serviceCheck=savedInstanceState.getBoolean("serviceControl");
        	   menuFragement=getSupportFragmentManager().getFragment(savedInstanceState, "menuFragment");
     		   fragmentControl=false;
     		   
     		L.i("My", "FILTER FROM BUNDLE");
     		FILTER_TYPE=savedInstanceState.getInt("FILTER__TYPE",0);
     		FILTER_TEXT=savedInstanceState.getString("FILTER_TEXT","");
     		
     		lastTopScroll=savedInstanceState.getInt("LAST_SCROLL",0);
     		L.i("RESUME","... scroll " + lastTopScroll);
     		
           }
           else
           {
        	   L.i("RESUME","... NOT SET");	   
           }
           L.i("My","Filter Type: " + FILTER_TYPE);
           L.i("My","Filter TEXT: " + FILTER_TEXT);
           // Shows the waiting text and binds to the connector's service by explicit class name;
           // BIND_AUTO_CREATE starts the service if it is not running.
           if(serviceCheck){
        	   TextView syncText=(TextView)findViewById(R.id.syncText);
        	   syncText.setText("Sync in Operation\nPlease Wait");
        	   connection = new AdditionServiceConnection();
 				Intent intent = new Intent();
 				intent.setClassName("com.tormevel.flexconnector",
 						"com.tormevel.flexconnector.service.SyncCheck");
 				bindService(intent, connection, Context.BIND_AUTO_CREATE);
           }
           control=1;
           
 			// implements the sliding menu
		 	setBehindContentView(R.layout.home_screen);
			
    }

	/**
	 * Polls the sync service once a second. State 0 shows the home screen and clears serviceCheck,
	 * so polling is not restarted on resume. While the service is unbound (null), polling keeps
	 * going, and after a RemoteException it polls again a second later.
	 */
	Runnable checksyncstatus = new Runnable() {
		public void run() {
			try {
				if (service != null) {
					int state = service.doCheck(control);
					if (state == 0){
						setHome();						
						serviceCheck=false;
					}
					else{
						handler.postDelayed(this, 1 * 1000);
					}
				} else {
					handler.postDelayed(this, 1 * 1000);
				}
				// The counter also grows while the service is still null, so if the first two
				// polls find no service, the third sends doCheck(3). A RemoteException skips the
				// increment.
				control++;
			} catch (RemoteException e) {
				handler.postDelayed(this, 1 * 1000);
			}
		}

	};

	/**
	 * Set once the sliding menu has been configured. setTaskList clears it to force a full rebuild
	 * when the task frame is missing.
	 */
	Boolean homeSet=false;
    @Override
    public void onResume() {
        super.onResume();

		if(checkConnect()){
        cState=util_Persist.retrieveConnectionState(context);
		sess=util_Persist.retrieveSession(context);
 		// An eid of 0 or less means no login. The timeout is only enforced on devices that are not
 		// marked personal. Example: a shared device whose timeout is in the past goes to
 		// LoginActivity, while a personal device with the same timeout continues.
 		if(sess.getSession_eid()<=0 || (!cState.getPersonalDevice() && sess.getSession_timeout()<=System.currentTimeMillis())){
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}else{	        
					//Check that employee Still Exists
					Employee emp=Helper_Employee.getEmployee(context,sess.getSession_eid());
					if(emp!=null){
						sess.setSession_usergroup(emp.getUsergroup());
					}
					// Each resume extends the session by one hour (3,600,000 ms) from now and
					// saves it.
					sess.setSession_timeout(System.currentTimeMillis()+3600000L);
					util_Persist.storeSession(context, sess);
	    	 	
					if(serviceCheck){
						handler.postDelayed(checksyncstatus, 1 * 1000);
					}else{
						setHome();
					}
				
			}
		}
    }

    
    Fragment currentFragement=null;
    Fragment menuFragement=null;
    
    
    /**sets the home screen if sync complete**/
	public void setHome() {
		
		// Called on every setHome, so the later menu_frame and history_frame lookups see the newly
		// inflated layout.
		setContentView(R.layout.home_responsive);
		
		if(!homeSet){
		
			Employee emp=Helper_Employee.getEmployee(context,sess.getSession_eid());
			if(emp!=null)
				setTitle("Unassigned Tasks");
			
			// When the layout has no menu_frame, the menu lives in the sliding behind view and can
			// be swiped open. When the layout has one, the menu is inline, the behind view is
			// blank and sliding is disabled.
			if(findViewById(R.id.menu_frame) == null){
				L.i("HOME","Dehind");
				setBehindContentView(R.layout.menu_frame);
				 getSlidingMenu().setSlidingEnabled(true);
				 getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

				//Check if Large Screen
				Boolean LARGE_SCREEN=false;
				// The masked size is compared as a number, so extra-large screens also count as
				// large, because their constant is higher.
				if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE){
					LARGE_SCREEN=true;
				}
				
				if(LARGE_SCREEN){
					getSlidingMenu().setSideNavigationWidth(800);
				}
				
			}else{
				L.i("HOME","Menu Visible");
				View v = new View(this);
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
			 homeSet=true;
		}
		
		// A fresh menu fragment replaces whatever is in menu_frame, including one restored from
		// the bundle. A commit after state has been saved throws IllegalStateException, which here
		// is only logged.
		menuFragement = new UnassignedMenu();   // creates a new fragment
        try{
	        getSupportFragmentManager().beginTransaction()
			.replace(R.id.menu_frame, menuFragement)
			.commit();
        }catch(Exception e){L.i("EXCEP","Exception");e.printStackTrace();}
        setTaskList();
	}

	public void setTaskList(){
		L.i("EXCEP","setTaskList");

		// When the current layout lacks the task frame, the home screen is rebuilt. That rebuild
		// calls this method again, so home_responsive must contain history_frame.
		FrameLayout his=(FrameLayout)findViewById(R.id.history_frame);
		if(his==null){
			L.i("EXCEP","his == null)");
			homeSet=false;
            setHome();

		}else{
			currentFragement=new UnassignedTasks();			

			Bundle args=new Bundle();
			// These argument keys use a single underscore, unlike the saved-state key for the
			// filter type.
			args.putInt("FILTER_TYPE", FILTER_TYPE);
			args.putString("FILTER_TEXT", FILTER_TEXT);
			args.putInt("LAST_SCROLL", lastTopScroll);
    		L.i("RESUME","Send Scroll " + lastTopScroll);

			currentFragement.setArguments(args);
			
			try{
			 getSupportFragmentManager().beginTransaction()
				.replace(R.id.history_frame, currentFragement)   // replace a Fragment with Id
				.commit();
			}catch(Exception e){
				e.printStackTrace();
				// If the commit fails, the activity is restarted from the application context and
				// this instance finishes; starting from a non-activity context requires
				// FLAG_ACTIVITY_NEW_TASK.
				Intent restartIntent=new Intent(context,UnassignedActivity.class);	    				 
				restartIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(restartIntent);
				finish();
			}
		}

	}
    
       @Override
       protected void onDestroy() {
    	   // unbindService is called whenever onCreate bound, connected yet or not; connection is
    	   // null when nothing was bound.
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
			// Opens the selected task, passing its id under "woid".
			Intent intent = new Intent(this, TaskActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("woid", _id);
			intent.putExtras(bundle);
			startActivity(intent);
	}
	/**
	 * Keeps the AIDL proxy and, 500 ms after connecting, sends one doCheck(1), ignoring remote
	 * errors. Disconnection nulls the proxy, and checksyncstatus then keeps retrying.
	 */
	class AdditionServiceConnection implements ServiceConnection {
	    @Override
	    public void onServiceConnected(ComponentName name, IBinder boundService) {
	      service = SyncCheckService.Stub.asInterface(boundService);
	      serviceConnected=true;
	      Handler h = new Handler();
			h.postDelayed(new Runnable() {
							
							public void run() {
								try {
									if (service != null) {
										service.doCheck(1);
									}
								} catch (RemoteException e) {

								}
							}

							}, 500);
	    }

	    @Override
	    public void onServiceDisconnected(ComponentName className) {
	      service = null;
	    }
	}
	 /**
		 * Release the service connection
		 */
		private void releaseService() {

			unbindService(connection);
			// Clearing the field keeps onDestroy from unbinding a second time.
			connection = null;
			serviceConnected=false;
		}


		//Option Menu
		 @Override
		 public boolean onCreateOptionsMenu(Menu menu) {
			 getMenuInflater().inflate(R.menu.menu_unassigned_screen, menu);
			 return true;
		 }
		 
		 Dialog dialog;
		 
			@Override
			public boolean onOptionsItemSelected(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.mnu_new_task:
					// Adding a task needs level 2 on the "WO" permission; otherwise a warning
					// dialog is shown.
					if(util_Permissions.checkP(context, "WO", 2)){
						Intent newTaskIntent=new Intent(getApplicationContext(),NewTaskActivity.class);				 		
				    	startActivity(newTaskIntent);				
					}else{
						util_Permissions.permissionsWarning(this,"You do not have suffient permissions to Add new Task").show();
												
					}
				break;

				
				case R.id.mnu_clearFilters:
					FILTER_TYPE=TaskFilters.FILTER_NONE;
		    		FILTER_TEXT="";
		    		// Clearing the filters also resets the scroll, so the rebuilt list starts at
		    		// the top.
		    		lastTopScroll=0;

		    		setTaskList();
		    		
		    		Toast.makeText(context, "Filters Cleared", Toast.LENGTH_SHORT).show();
		    		
		    	
				break;
				case R.id.mnu_home:
					finish();
				break;
				
				case R.id.mnu_update:
					
				// Marks the listed tables as due one second ago, then broadcasts to ask the
				// connector to sync now.
				Helper_Sync.bulkSetNext(context, new String[]{"workorders","workorderelement","wo_cc","workordercomment","wo_files"}, System.currentTimeMillis()-1000);
				Intent triggerPush = new Intent();
				triggerPush.setAction("com.tormevel.flexconnect.doSync");
				sendBroadcast(triggerPush);
				
				
				Toast.makeText(context, "Update Requested", Toast.LENGTH_SHORT).show();
				break;
					
				case R.id.mnu_logout:
					

		        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		            //set the message to display
		            builder.setMessage("Are you sure you want to logout?");
		            builder.setCancelable(true);
		            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() { 
		                @Override
		                public void onClick(DialogInterface dialog, int id)
		                {
		            			// Stores a session with eid -1, so the next onResume sees eid <= 0
		            			// and sends the user to login; the connector is also told about
		            			// the logout by broadcast.
		            			Session sess = new Session();
		            			sess.setSession_eid(-1);
		            			util_Persist.storeSession(context, sess);
		            			Intent logoutBroadcast = new Intent();
		            			logoutBroadcast.setAction("com.tormevel.flexconnector.EmployeeLogout");
		            			context.sendBroadcast(logoutBroadcast);
		            			finish();
		                }
		            });
		            builder.setNegativeButton("No", new DialogInterface.OnClickListener() { 
		                @Override
		                public void onClick(DialogInterface dialog, int id)
		                {
		                    dialog.cancel();
		                }
		            });
		            AlertDialog alert = builder.create();
		            alert.show();

				break;
				default:
				break;
				}
				// Every item, handled or not, falls through to the superclass result.
				return super.onOptionsItemSelected(item);
			}

			int FILTER_TYPE=0;
			String FILTER_TEXT="";
			Boolean fragmentControl=true;
			@Override
			public void filterClick(int type, String criteria) {
				FILTER_TYPE=type;
				FILTER_TEXT=criteria;
				lastTopScroll=0;
				
				
				setTaskList();
				
				getSlidingMenu().showContent();
			}
			
		    private void showActivityOverlay() {
				L.i("EQH","in Overlay");
		    	L.i("StartPage","in Overlay");
				// no session is loaded when FlexConnect is missing
				if (sess == null)
					return;
				if (Helper_Overlay.showScreen(context,"flextask.task_home_activity",sess.getCompany(),sess.getSession_eid()) || OVER_DEBUG){
					// Cancels any overlay that is already showing, so only one is ever up.
					if (dialog != null && dialog.isShowing()){
						dialog.cancel();
						dialog=null;
					}
				dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
				dialog.setContentView(R.layout.overlay_unassign_activity);
				
				TextView tv1 = (TextView) dialog.findViewById(R.id.textView1);
				TextView tv2 = (TextView) dialog.findViewById(R.id.textView2);
				TextView tv3 = (TextView) dialog.findViewById(R.id.textView3);
				TextView tv4 = (TextView) dialog.findViewById(R.id.textView4);
				TextView menufilter = (TextView) dialog.findViewById(R.id.menu_filter);
				TextView doneButton = (TextView) dialog.findViewById(R.id.doneButton);
				
				Typeface font = Typeface.createFromAsset(context.getAssets(),"fonts/Chantelli_Antiqua.ttf");
								
				menufilter.setText("swipe to choose filter options\n" + util_Customer.replaceVariables(context, "%PROJECT%") + ", Category and Orgonise");
				
				tv1.setTypeface(font);
				tv3.setTypeface(font);
				tv2.setTypeface(font);
				tv4.setTypeface(font);
				menufilter.setTypeface(font);
				
				// Dismissing the overlay saves a HelpOverlay record with the same screen key,
				// company and employee that showScreen was given, plus the current time.
				doneButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v){
						dialog.dismiss();
		    			HelpOverlay item = new HelpOverlay();

		    			item.setScreen("flextask.task_home_activity");
		    			item.setCompany(sess.getCompany());
		    			item.setEmployeeid(sess.getSession_eid());
		    			item.setDate(System.currentTimeMillis());
		    			
		    			
		    			Helper_Overlay.Save(context, item);	
				}});				
				if (!dialog.isShowing())
					dialog.show();				
								
			}
	}

		@Override
		public void updateScroll(int _id) {
			// Every reported position is kept, the top (0) too.
			if(_id>=0){
			lastTopScroll=_id;
			}
		}


}
