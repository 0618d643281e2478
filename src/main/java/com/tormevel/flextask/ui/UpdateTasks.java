/*
 * Shows a sync-waiting screen, asks the connector to sync the task tables, then returns to
 * TaskActivity for the work order passed as "woid". onCreate binds to the connector's SyncCheck
 * service while serviceCheck is set. Each onResume registers a connectivity receiver and, one
 * second later, runs SyncUpdateTask, which marks the tables due, broadcasts a sync request, then
 * opens TaskActivity with updateTasks false and finishes. If the network is lost first, the
 * receiver opens the same TaskActivity at once.
 */
package com.tormevel.flextask.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.TextView;

import com.tormevel.flexconnector.SyncCheckService;
import com.tormevel.flexlibrary.content.helper.Helper_Sync;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flextask.R;
import com.tormevel.flextask.receiver.NetworkChangeReceiver;
import com.tormevel.flextask.ui.viewTask.TaskActivity;
import com.tormevel.utilities.L;

public class UpdateTasks extends Activity{
	Context context;
	
	Session sess;
	ConnectionState cState;
	Long F_MINUTE=1000*60l;

	int callCheck=0;

	// Service Defintions
	SyncCheckService service;
	AdditionServiceConnection connection;
	
	Boolean serviceConnected=false;
	int control=1;
	
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		 savedInstanceState.putBoolean("serviceControl", serviceCheck);
		 super.onSaveInstanceState(savedInstanceState);
	}
	
	int workorderID;
	final Handler handler = new Handler();
	
	Boolean serviceCheck=true;

	final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
 	boolean hideAddUpdate=false;
 	private final NetworkChangeReceiver changeWifiReceiver = new NetworkChangeReceiver() {
 		@Override 		
 			public void onReceive(Context context, Intent intent)
 			{
 			String action = intent.getAction();
 		 	// Reacts only to connectivity broadcasts. When no network is connected, it leaves with
 		 	// the same extras that onPostExecute would send.
 		 	if(CONNECTIVITY_CHANGE_ACTION.equals(action))
 		 	{				
 		 		boolean con=isConnected(context);
 		 		if(!con){
 		 			Intent taskIntent = new Intent(context, TaskActivity.class);
 		 			Bundle bundle = new Bundle();
 		 			bundle.putInt("woid", workorderID);
 		 			bundle.putBoolean("updateTasks", false);
 		 			taskIntent.putExtras(bundle);
 		 			
 		 			startActivity(taskIntent);
 		 			finish();
 		 		}
 		 	}
 		}};

	/**
	 * A null active network counts as disconnected.
	 */
	public boolean isConnected(Context context)
	 {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		 return (activeNetwork != null && activeNetwork.isConnected());
	}
	
	@Override

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

         setContentView(R.layout.sync_pending);
         context=getApplicationContext();
         if( savedInstanceState != null ){
 	    		serviceCheck=savedInstanceState.getBoolean("serviceControl");
 	    }
         // The starting intent must carry extras; a missing "woid" becomes 0.
         workorderID =  getIntent().getExtras().getInt("woid",0);
         if(serviceCheck){
        	 L.i("TAG", "on Create");
        	 TextView syncText=(TextView)findViewById(R.id.syncText);
        	 syncText.setText("Sync in Operation\nPlease Wait");
        	 connection = new AdditionServiceConnection();
        	 Intent intent = new Intent();
        	 intent.setClassName("com.tormevel.flexconnector", 
        	 		"com.tormevel.flexconnector.service.SyncCheck"); 
        	 bindService(intent, connection, Context.BIND_AUTO_CREATE);
         }
         control=1;
    }
	
	


	@Override
	protected void onResume() {

			IntentFilter filter = new IntentFilter(CONNECTIVITY_CHANGE_ACTION);


			// Registered on every resume and unregistered only in onDestroy.
			registerReceiver(changeWifiReceiver, filter);

			super.onResume();		

				   // The sync task starts one second after each resume; onPause removes the one still pending.
				   handler.postDelayed(new Runnable(){
	    				public void run() {
	    					SyncUpdateTask st= new SyncUpdateTask(context);					
	    					st.execute();		
	    				}}, 1 * 1000);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops every pending post on this handler, including the delayed sync start; a
		// SyncUpdateTask that is already running keeps going.
		handler.removeCallbacksAndMessages(null);
	}

	private void releaseService() {

		unbindService(connection);
		connection = null;
		serviceConnected=false;
	}
	
	@Override
	protected void onDestroy() {
		if(connection != null)
				releaseService();
			unregisterReceiver(changeWifiReceiver);
		super.onDestroy();
	}
	 
	
	/**
	 * Stores the AIDL proxy and sends one doCheck(1) 500 ms after connecting, ignoring remote
	 * errors; disconnection nulls the proxy.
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
	 * Receives the application context from onResume and sends its broadcast through the outer
	 * activity. Exceptions are swallowed and "SUCCESS" is always returned, so onPostExecute always
	 * runs on the UI thread and moves on to TaskActivity.
	 */
	private class SyncUpdateTask extends AsyncTask<Void,Void,String> {

		Context context;
		SyncUpdateTask(Context c){
			context=c;
		}
		
		@Override
		public String doInBackground(Void... params) {

			try{

	    			// Marks the work-order tables, along with categories and projects, as due one
	    			// second ago before the broadcast asks for a sync.
	    			Helper_Sync.bulkSetNext(context, new String[]{"workorders","workorderelement","wo_cc","workordercomment","workordercategory","wo_files","projects"}, System.currentTimeMillis()-1000);
	    			Intent triggerPush = new Intent();
	    			triggerPush.setAction("com.tormevel.flexconnect.doSync");
	    			sendBroadcast(triggerPush);
	    		
			}catch(Exception e){
				
			}
			return "SUCCESS";
		}

		@Override
		public void onPostExecute(String result) {
			Intent intent = new Intent(context, TaskActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("woid", workorderID);
			bundle.putBoolean("updateTasks", false);
			intent.putExtras(bundle);
			
			startActivity(intent);
			finish();
		}
	}


	}
