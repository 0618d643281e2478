/*
 * Lets the user pick the current project from a list read through the project content provider,
 * then saves the choice in the persisted session and closes. onCreate loads the connection state
 * and session, acquires a provider client and queries the projects. When the user group requires
 * it, the query is limited to the employee's permitted ids. It hands the cursor to
 * ProjectSummaryAdapter, and a row click writes the chosen project id into the session. The cursor
 * and client opened in onCreate stay in fields until onDestroy closes them.
 */
package com.tormevel.flextask.ui.projectselect;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tormevel.flexlibrary.content.helper.data.Helper_ProjectPermissions;
import com.tormevel.flexlibrary.content.helper.data.Helper_Usergroups;
import com.tormevel.flexlibrary.content.model.data.Usergroup;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flexlibrary.content.provider.data.Provider_Project;
import com.tormevel.flextask.R;
import com.tormevel.flextask.ui.HomeActivity;
import com.tormevel.utilities.util_Persist;
import com.tormevel.utilities.util_String;

public class ProjectSelect extends Activity {

  
    private ListView mListView;
    /**
     * Acquired in onCreate and released in onDestroy; null when no provider answers the project
     * URI, in which case the list never gets an adapter.
     */
    private ContentProviderClient mCpc;
    /**
     * Owned by this activity rather than the adapter, and closed in onDestroy.
     */
    private Cursor mCursor;
    ProjectSummaryAdapter adapter;
    Context context;
    ConnectionState cState = null;
    Session sess = null;
    
    public ProjectSelect( ) {          
        super();
        mCursor = null;
    }
    
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        context = getApplicationContext();
        cState = util_Persist.retrieveConnectionState(context);
        sess = util_Persist.retrieveSession(context);
        
        mListView = (ListView)findViewById(android.R.id.list);
        
        mCpc = context.getContentResolver().acquireContentProviderClient(Provider_Project.CONTENT_URI);
        if (mCpc != null) {            
            try {
            	// A null selection returns every project; only a group whose selectprojects value
            	// is 1 gets a restriction.
            	String filter = null;
            	
              Usergroup ugroup = Helper_Usergroups.getEmployeeGroup(context, sess.getSession_usergroup()); 
      				if (ugroup.getSelectprojects()==1) {
      					String pids [] = Helper_ProjectPermissions.getEmployee(context, sess.getSession_eid());
      					// Builds an id-list selection from the employee's permitted ids joined
      					// with ", ", e.g. pids {"3", "7"} give "_id in (3, 7)".
      					filter = "_id in ("+util_String.implode(", ", pids)+")";
      				}    
              
              	mCursor = mCpc.query(Provider_Project.CONTENT_URI, null, filter, null, "name ASC");
              	
              
                adapter = new ProjectSummaryAdapter(
                        context,
                        R.layout.project_element_spinner,
                        mCursor,  
                        new String[] {},
                        new int[] {},
                        0
                    );               
                                
                mListView.setAdapter(adapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
											int position, long id) {
						
						// The clicked row's tag must be a decimal id string; ProjectSummaryAdapter
						// tags row views with the _id column, and a non-numeric tag would throw
						// NumberFormatException here.
						int pid = Integer.parseInt((String) v.getTag());
						sess.setSession_pid(pid);
						// The session is persisted before finish so that later screens reading it
						// from storage see the new project id.
						util_Persist.storeSession(context, sess);
						finish();
						
					}                	
                });
                
            } catch (RemoteException e) {
                // On a provider failure the list is left without an adapter, so the screen shows
                // no projects.
                e.printStackTrace();
            } 
            
        }
        
    }
       
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this screen and explicitly starts HomeActivity; the event is still passed
        // on to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            Intent intent = new Intent(context, HomeActivity.class);
            startActivity(intent);
        }
        
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The cursor is closed before the client that produced it is released.
        if (mCursor != null) mCursor.close();
        if (mCpc != null) mCpc.release();
        super.onDestroy();
    }
    
}
