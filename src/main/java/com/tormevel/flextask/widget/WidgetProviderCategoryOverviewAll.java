/*
 * Drives a collection widget titled TASK CATEGORY OVERVIEW ALL that shows either all categories or
 * one chosen category. Each broadcast is handled by a new provider instance, so values that must
 * last between broadcasts live in the OVERVIEW_ALL shared preferences. These are the widget id,
 * the chosen catid and a mode flag "single", which is 2 for all categories and 1 for one. onUpdate
 * connects the widget to WidgetServiceCategoryOverviewAll for its rows, to row clicks that
 * broadcast ACTION_VIEW back here, and to a refresh button that broadcasts ACTION_UPDATE.
 * onReceive turns those broadcasts into preference writes and then reruns onUpdate for the stored
 * id.
 */
package com.tormevel.flextask.widget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RemoteViews;

import com.tormevel.flexlibrary.content.model.data.WorkOrder;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flextask.R;
import com.tormevel.utilities.L;
import com.tormevel.utilities.util_Persist;

import java.util.ArrayList;

public class WidgetProviderCategoryOverviewAll extends AppWidgetProvider {

	RemoteViews mView;
	boolean connectInstalled = true;
	Context mContext = null;
	Session sess = null;
	Boolean viewOrder = false;

	public static final String ACTION_VIEW_ALL = "viewAll";
	public static final String ACTION_VIEW = "viewTask";
	public static final String EXTRA_STRING = "EXTRA_STRING";
	/**
	 * This is the same string as AppWidgetManager.ACTION_APPWIDGET_UPDATE, so system updates and
	 * the refresh button take the same branch in onReceive.
	 */
	public static String ACTION_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE";
	public static String ACTION_DISABLED = "android.appwidget.action.APPWIDGET_DISABLED";
	public static String ACTION_LOGOUT = "com.tormevel.flexconnector.EmployeeLogout";
	Handler handler;
	ConnectionState cState;
	ArrayList<WorkOrder> items;
	String item = "";
	SharedPreferences settingsPreferences;
	/**
	 * Reloaded from preferences on each use, since fields do not outlive a broadcast.
	 */
	int mAppWidgetId;
	String catid;

	@Override
	public void onReceive(Context context, Intent intent) {

		L.i("TAG", " onReceive" + intent.getAction());
		// A row click brings the row's EXTRA_STRING. The value "backToAll" returns to the
		// all-categories view; any other value is stored as catid and the single-category view is
		// drawn. The commit comes before the redraw, so the new values are stored before onUpdate
		// restarts the service and signals the data change.
		if (intent.getAction().equals(ACTION_VIEW)) {
			L.i("TAG", " ACTION_VIEW");
			Bundle extras = intent.getExtras();
			if (extras != null) {

				settingsPreferences = context.getSharedPreferences(
						"OVERVIEW_ALL",Context.MODE_MULTI_PROCESS);
				if (settingsPreferences != null)
					mAppWidgetId = settingsPreferences.getInt(
							"mAppWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);

				catid = extras.getString(EXTRA_STRING);
				SharedPreferences pref = context.getSharedPreferences(
						"OVERVIEW_ALL",Context.MODE_MULTI_PROCESS);
				SharedPreferences.Editor editor = pref.edit();
				// Writes back the id just read, leaving it unchanged.
				editor.putInt("mAppWidgetId", mAppWidgetId);

				L.i("TAG_OVER", "category id" + catid);
				if (catid.equalsIgnoreCase("backToAll")) {
					editor.putInt("single", 2);
					editor.commit();
					update(context);
				} else {
					editor.putString("catid", catid);
					editor.putInt("single", 1);
					editor.commit();
					updateSingleCategory(context);
				}
			}
		}
		if (intent.getAction().equals(ACTION_UPDATE)) {
			L.i("TAG", " ACTION_UPDATE");
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// The refresh button's intent carries no extras, so it skips this block and
				// update() reuses the stored id. Extras without a widget id, as a system update's
				// (its ids are in EXTRA_APPWIDGET_IDS), keep the stored id too.
				mAppWidgetId = extras.getInt(
						AppWidgetManager.EXTRA_APPWIDGET_ID,
						context.getSharedPreferences("OVERVIEW_ALL",
								Context.MODE_MULTI_PROCESS).getInt("mAppWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID));
				L.i("TAG_CAT", mAppWidgetId
						+ "mAppWidgetId on action update receive");

				SharedPreferences pref = context.getSharedPreferences(
						"OVERVIEW_ALL",Context.MODE_MULTI_PROCESS);
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt("mAppWidgetId", mAppWidgetId);
				editor.putInt("single", 2);
				editor.commit();
			}
			update(context);
		}
		if (intent.getAction().equals(ACTION_DISABLED)) {
			L.i("TAG", " ACTION_DISABLED");
		}
		if (intent.getAction().equals(ACTION_LOGOUT)) {
			L.i("TAG", " ACTION_LOGOUT created");

			update(context);
		}
		// AppWidgetProvider's own handling runs next. A system update that carries
		// EXTRA_APPWIDGET_IDS reaches onUpdate a second time for those ids. The refresh button's
		// intent lacks that extra and stops there. A delete broadcast reaches onDeleted.
		super.onReceive(context, intent);
	}

	@SuppressLint("NewApi")
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		L.i("TAG", "update created");
		cState = util_Persist.retrieveConnectionState(context);
		sess = util_Persist.retrieveSession(context);

		// Each id overwrites the stored mAppWidgetId, so for ids {5, 9} the preferences end up
		// holding 9.
		for (int i = 0; i < appWidgetIds.length; i++) {
			mView = new RemoteViews(context.getPackageName(),
					R.layout.widget_provider_layout);

			mView.setTextViewText(R.id.txvWidgetTitle,
					"TASK CATEGORY OVERVIEW ALL ");

			SharedPreferences pref = context.getSharedPreferences(
					"OVERVIEW_ALL",Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("mAppWidgetId", appWidgetIds[i]);
			editor.commit();

			Intent onItemClick = new Intent(context,
					WidgetProviderCategoryOverviewAll.class);

			onItemClick.setAction(ACTION_VIEW);
			if (item != null && !item.equalsIgnoreCase("")) {
				onItemClick.putExtra("catid", Integer.parseInt(item));
			}
			// When the user touches a particular list item, it will have
			// the effect of broadcasting ACTION_VIEW

			PendingIntent onClickPendingIntent = PendingIntent.getBroadcast(
					context, 0, onItemClick, PendingIntent.FLAG_UPDATE_CURRENT);
			// With request code 0 and FLAG_UPDATE_CURRENT, one PendingIntent is reused and its
			// extras are replaced. It becomes the template that each row's fill-in intent
			// completes.
			mView.setPendingIntentTemplate(R.id.widgetCollectionList,
					onClickPendingIntent);

			// Service that provides the views for this collection
			Intent intentUpdate = new Intent(context,WidgetServiceCategoryOverviewAll.class);
			intentUpdate.setAction(ACTION_UPDATE);
			intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetIds[i]);
			// Turning the intent, extras included, into its data URI makes intents for different
			// widget ids unequal under Intent.filterEquals. Without this, the RemoteViewsService
			// would hand one factory to every widget.
			intentUpdate.setData(Uri.parse(intentUpdate
					.toUri(Intent.URI_INTENT_SCHEME)));

			context.startService(intentUpdate);

			// Widget update button broadcasts ACTION_UPDATE
			Intent clickUpdate = new Intent(context,
					WidgetProviderCategoryOverviewAll.class);
			// This differs from onItemClick only in its action, which is enough to keep the two
			// PendingIntents apart despite the shared request code 0. It carries no extras, which
			// onReceive relies on.
			clickUpdate.setAction(ACTION_UPDATE);

			PendingIntent onClickUpdatePendingIntent = PendingIntent
					.getBroadcast(context, 0, clickUpdate,
							PendingIntent.FLAG_UPDATE_CURRENT);
			mView.setOnClickPendingIntent(R.id.widgetImgLauncher,
					onClickUpdatePendingIntent);
			mView.setPendingIntentTemplate(R.id.widgetImgLauncher,
					onClickUpdatePendingIntent);

			mView.setRemoteAdapter(appWidgetIds[i], R.id.widgetCollectionList,
					intentUpdate);
			// empty_list_view appears whenever the adapter reports zero rows.
			mView.setEmptyView(R.id.widgetCollectionList, R.id.empty_list_view);

			appWidgetManager.updateAppWidget(appWidgetIds[i], mView);
			// Signalling a data change after updateAppWidget makes the collection's factory run
			// onDataSetChanged and reload its rows.
			appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds[i],
					R.id.widgetCollectionList);

		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * Redraws the stored widget and marks the all-categories view (single=2).
	 * updateSingleCategory is the same apart from writing single=1.
	 */
	public void update(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		settingsPreferences = context.getSharedPreferences("OVERVIEW_ALL",
				Context.MODE_MULTI_PROCESS);
		if (settingsPreferences != null)
			mAppWidgetId = settingsPreferences.getInt("mAppWidgetId",
					AppWidgetManager.INVALID_APPWIDGET_ID);

		if (appWidgetManager != null) {

			// When no id was ever stored, the INVALID_APPWIDGET_ID fallback is what gets redrawn
			// and written back.
			WidgetProviderCategoryOverviewAll provider = new WidgetProviderCategoryOverviewAll();
			provider.onUpdate(context, appWidgetManager,
					new int[] { mAppWidgetId });
			SharedPreferences pref = context.getSharedPreferences(
					"OVERVIEW_ALL",Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("mAppWidgetId", mAppWidgetId);
			editor.putInt("single", 2);
			editor.commit();
			L.i("TAG_CAT", "from Update manual" + mAppWidgetId);
		}
	}

	public void updateSingleCategory(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);

		settingsPreferences = context.getSharedPreferences(
				"OVERVIEW_ALL",Context.MODE_MULTI_PROCESS);
		if (settingsPreferences != null)
			mAppWidgetId = settingsPreferences.getInt("mAppWidgetId",
					AppWidgetManager.INVALID_APPWIDGET_ID);

		if (appWidgetManager != null) {

			// Runs after ACTION_VIEW has committed catid, so the redraw starts with the chosen
			// category already stored.
			WidgetProviderCategoryOverviewAll provider = new WidgetProviderCategoryOverviewAll();
			provider.onUpdate(context, appWidgetManager,
					new int[] { mAppWidgetId });
			SharedPreferences pref = context.getSharedPreferences(
					"OVERVIEW_ALL",Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("mAppWidgetId", mAppWidgetId);
			editor.putInt("single", 1);
			editor.commit();
			L.i("TAG_CAT", "from Update manual" + mAppWidgetId);
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {

		L.i("TAG", " onDeleted created");
		// Stops the service whichever ids were deleted.
		Intent serviceIntent = new Intent(context,WidgetServiceCategoryOverviewAll.class);
		context.stopService(serviceIntent);
		super.onDeleted(context, appWidgetIds);
	}

}
