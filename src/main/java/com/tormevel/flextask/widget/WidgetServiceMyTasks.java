/*
 * Drives the my-tasks collection widget by giving each bind intent its own
 * WidgetDataProviderMyTasks. On a configuration change, the widget id kept under "mAppWidgetId" in
 * the "MY" preferences is reloaded, and WidgetProviderMyTasks.onUpdate is invoked for that single
 * id. The id is not written back.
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

public class WidgetServiceMyTasks extends RemoteViewsService {
	SharedPreferences settingsPreferences;
	/**
	 * Initially 0, equal to INVALID_APPWIDGET_ID; only a configuration change replaces it.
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

	  L.i("TAG","ON onConfigurationChanged my");

	   mContext = getApplicationContext();
	  AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
	  // MODE_MULTI_PROCESS forces a reread from disk, so this sees an id saved by another process.
	  settingsPreferences  = mContext.getSharedPreferences("MY", Context.MODE_MULTI_PROCESS);
	  if(settingsPreferences!=null)
		  mAppWidgetId =  settingsPreferences.getInt("mAppWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
	
	  if(appWidgetManager != null)
	  {
		  WidgetProviderMyTasks wp = new WidgetProviderMyTasks();
		  // A fresh provider instance is updated directly; a stored 5 becomes new int[]{5}, and an
		  // absent key becomes {0}.
		  wp.onUpdate(mContext, appWidgetManager, new int[]{mAppWidgetId});
	  }
		
	 
		
		
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	   
	    return super.onStartCommand(intent, flags, startId);
	}
	
	
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		L.i("TAG", "WidgetServiceMyTAsks appWidgetId" + mAppWidgetId);
		// Only logs the id; the bind intent goes to the factory unchanged.
		return new WidgetDataProviderMyTasks(getApplicationContext(), intent);
	
	}
}
