/*
 * Backs the category-task collection widget. Each bind through onGetViewFactory gets a new
 * WidgetDataProviderCategoryTask built from the application context and the bind intent, and that
 * provider supplies the rows. When the device configuration changes, the service reloads the
 * widget id saved under "mAppWidgetId" in the "CATEGORY" preferences. It then re-runs
 * WidgetProviderTaskCategory.onUpdate for that one id and saves the id back.
 */
package com.tormevel.flextask.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.IBinder;
import android.widget.RemoteViewsService;

import com.tormevel.utilities.L;

import java.util.ArrayList;

public class WidgetServiceCategoryTask extends RemoteViewsService {
	SharedPreferences settingsPreferences;
	
	ArrayList<String> cat = new ArrayList<String>();
	/**
	 * Starts at 0, which equals AppWidgetManager.INVALID_APPWIDGET_ID, and only
	 * onConfigurationChanged changes it, so the log lines show 0 until the first configuration
	 * change.
	 */
	int mAppWidgetId=0;
	Context mContext = null;

	@Override
	public IBinder onBind(Intent intent) {
		L.i("TAG_CAT", "WidgetService category onBind ");
		 return super.onBind(intent);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);

	  L.i("TAG","ON onConfigurationChanged category");

	   mContext = getApplicationContext();
	  AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
	  // MODE_MULTI_PROCESS makes the file be reread from disk, so an id written by another process
	  // is seen here; if the key is absent, the read yields INVALID_APPWIDGET_ID.
	  settingsPreferences  = mContext.getSharedPreferences("CATEGORY", Context.MODE_MULTI_PROCESS);
	  if(settingsPreferences!=null)
	  {
		  mAppWidgetId =  settingsPreferences.getInt("mAppWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
		  L.i("TAG","ON onConfigurationChanged category mAppWidgetId" + mAppWidgetId);
	  }
	 
	  
	  if(appWidgetManager != null)
	  {
		  WidgetProviderTaskCategory wp = new WidgetProviderTaskCategory();
		  // onUpdate runs on a freshly built provider object, not through a broadcast; for
		  // example, a stored id of 42 passes new int[]{42}, and an absent key passes {0}.
		  wp.onUpdate(mContext, appWidgetManager, new int[]{mAppWidgetId});

		    SharedPreferences  pref =  mContext.getSharedPreferences("CATEGORY", Context.MODE_MULTI_PROCESS);
		    SharedPreferences.Editor editor = pref.edit(); 
		    editor.putInt("mAppWidgetId", mAppWidgetId);
		    
		    // Saves back the value that was just read, synchronously; after an absent key, the key
		    // exists from then on and holds INVALID_APPWIDGET_ID.
		    editor.commit();
	  }
		    
		
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	   
	    return super.onStartCommand(intent, flags, startId);
	}
	
	
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		L.i("TAG_CATEGORY", "WidgetService  onGetViewFactory appWidgetId" + mAppWidgetId);
		// The bind intent is passed through unchanged, and mAppWidgetId only appears in the log,
		// not in the factory.
		return new WidgetDataProviderCategoryTask(getApplicationContext(), intent);
	}
}
