/*
 * Supplies the rows of the created-by-me collection widget by returning a new
 * WidgetDataProviderCreatedByMy for each bind intent. On a configuration change, it reads the
 * widget id stored under "mAppWidgetId" in the "CREATED" preferences and calls
 * WidgetProviderCreatedByMe.onUpdate for that id alone. Unlike the category service, it never
 * writes the id back.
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

public class WidgetServiceCreatedByMe extends RemoteViewsService {
	SharedPreferences settingsPreferences;
	Context c;
	/**
	 * The initial 0 equals INVALID_APPWIDGET_ID; only onConfigurationChanged assigns it, and
	 * besides that assignment it is read only for logging.
	 */
	int mAppWidgetId=0;
	Context mContext = null;

	@Override
	public IBinder onBind(Intent intent) {
		 L.i("TAG", "WidgetService onBind ");
		 return super.onBind(intent);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);

	  L.i("TAG","ON onConfigurationChanged me");

	   mContext = getApplicationContext();
	  AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
	  // MODE_MULTI_PROCESS rereads the file from disk, so an id stored by another process is
	  // picked up.
	  settingsPreferences  = mContext.getSharedPreferences("CREATED", Context.MODE_MULTI_PROCESS);
	  if(settingsPreferences!=null)
	  mAppWidgetId =  settingsPreferences.getInt("mAppWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
	
	  if(appWidgetManager != null)
	  {
		  WidgetProviderCreatedByMe wp = new WidgetProviderCreatedByMe();
		  // With the key absent, the id is INVALID_APPWIDGET_ID, so onUpdate receives new
		  // int[]{0}; a stored 7 would give {7}.
		  wp.onUpdate(mContext, appWidgetManager, new int[]{mAppWidgetId});
	  }
		
	 
		
		
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	   
	    return super.onStartCommand(intent, flags, startId);
	}
	
	
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		L.i("TAG", "WidgetService appWidgetId" + mAppWidgetId);
		return new WidgetDataProviderCreatedByMy(getApplicationContext(), intent);
	}
}
