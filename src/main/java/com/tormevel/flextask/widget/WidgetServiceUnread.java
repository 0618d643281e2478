/*
 * Backs the unread-tasks collection widget, and each bind through onGetViewFactory returns a new
 * WidgetDataProvider wrapping the bind intent. On a configuration change, it loads the widget id
 * from "mAppWidgetId" in the "UNREAD" preferences and refreshes only that widget with a new
 * WidgetProviderUnread's onUpdate. The loaded id is kept in the field and never stored again.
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

public class WidgetServiceUnread extends RemoteViewsService {
	SharedPreferences settingsPreferences;
	/**
	 * Holds 0, equal to INVALID_APPWIDGET_ID, until a configuration change reads the stored id.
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

	  
	   L.i("TAG","ON onConfigurationChanged");
	   mContext = getApplicationContext();
	  AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
	  // MODE_MULTI_PROCESS rereads the file, so an id written by another process is picked up; an
	  // absent key yields INVALID_APPWIDGET_ID.
	  settingsPreferences  = mContext.getSharedPreferences("UNREAD", Context.MODE_MULTI_PROCESS);
	   if(settingsPreferences!=null)
		   mAppWidgetId =  settingsPreferences.getInt("mAppWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
	 
	
	  if(appWidgetManager != null)
	  {
		  WidgetProviderUnread wp = new WidgetProviderUnread();
		  // For example, a stored 3 is passed as new int[]{3}, and an absent key as {0}.
		  wp.onUpdate(mContext, appWidgetManager, new int[]{mAppWidgetId});
	  }
		
	 
		
		
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		L.i("TAG", "on start comand");
	   
	    return super.onStartCommand(intent, flags, startId);
	}
	
	
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		// Unlike the other widget services, this one logs no widget id here; the intent reaches
		// the factory unchanged.
		return new WidgetDataProvider(getApplicationContext(), intent);
	}
}
