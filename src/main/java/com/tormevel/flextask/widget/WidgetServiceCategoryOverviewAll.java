/*
 * Hands the category overview widget a new row factory on every request. On a device configuration
 * change it rebuilds that widget by calling its provider's onUpdate with the widget id read from
 * the "OVERVIEW_ALL" preferences. The id is kept in a field, so the log in onGetViewFactory shows
 * the last id read, or 0 before any change.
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

/**
 * Feeds the category overview widget its list rows and redraws that widget when the device
 * configuration changes.
 */
public class WidgetServiceCategoryOverviewAll extends RemoteViewsService {
	/**
	 * Set only in onConfigurationChanged, and read again on every change, so a newly stored id is
	 * picked up.
	 */
	SharedPreferences settingsPreferences;

	int mAppWidgetId=0;
	Context mContext = null;

	@Override
	public IBinder onBind(Intent intent) {
		L.i("TAG_OVER", "WidgetService overview onBind ");
		 return super.onBind(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);

	  L.i("TAG","ON onConfigurationChanged overview");

	   mContext = getApplicationContext();
	  AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
	  settingsPreferences  = mContext.getSharedPreferences("OVERVIEW_ALL", Context.MODE_MULTI_PROCESS);
	  // When no id is stored this gives 0, and widget id 0 is then passed to onUpdate.
	  if(settingsPreferences!=null)
		  mAppWidgetId =  settingsPreferences.getInt("mAppWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);

	  // Only the one stored id is redrawn, so other widgets of this provider keep their views.
	  if(appWidgetManager != null)
	  {
		  WidgetProviderCategoryOverviewAll wp = new WidgetProviderCategoryOverviewAll();
		  // The provider is created here and its onUpdate is called directly, not through a
		  // broadcast.
		  wp.onUpdate(mContext, appWidgetManager, new int[]{mAppWidgetId});
	  }
	}

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		L.i("TAG_OVER", "WidgetService onGetViewFactory appWidgetId" + mAppWidgetId);
		// A new factory is built on each call.
		return new WidgetDataProviderCategoryOverviewAll(getApplicationContext(), intent);
	}
}
