/*
 * Receives all broadcasts for the category widget. A row tap arrives as ACTION_VIEW with the
 * category id as text and is passed on to MyCategoryTaskView as an int. A refresh tap or a logout
 * calls update, which runs onUpdate for every placed instance. onUpdate builds each widget's
 * frame, records its id in the CATEGORY preferences, starts WidgetServiceCategoryTask for it and
 * binds the list to that service.
 */
package com.tormevel.flextask.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.tormevel.flextask.R;
import com.tormevel.flextask.receiver.MyCategoryTaskView;
import com.tormevel.utilities.L;

/**
 * "Order Category" widget: one row per category chosen in Configure, with the user's open task
 * counts. A row tap opens my tasks filtered by that category.
 */
public class WidgetProviderTaskCategory extends AppWidgetProvider {
	/**
	 * Key of the category id in each row's fill-in intent, and of the text read back in onReceive.
	 */
	public static final String EXTRA_STRING = "EXTRA_STRING";
	public static final String ACTION_VIEW = "com.tormevel.flextask.viewMyCategoryTaskView";
	/**
	 * ACTION_UPDATE matches the system widget update action. Configure's refresh tap sends it
	 * with the single EXTRA_APPWIDGET_ID, which the base class ignores, so it is handled here.
	 */
	public static String ACTION_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE", ACTION_LOGOUT = "com.tormevel.flexconnector.EmployeeLogout";

	public WidgetProviderTaskCategory() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		L.i("TAG_CAT", " onReceive " + intent.getAction());
		// The row carries the category id as text; MyCategoryTaskView reads an int "catid".
		if (intent.getAction().equals(ACTION_VIEW)) {
			Intent viewIntent = new Intent(context, MyCategoryTaskView.class);
			viewIntent.setAction(ACTION_VIEW);
			// The text "12" becomes catid 12; text that is not a number makes parseInt throw.
			viewIntent.putExtra("catid", Integer.parseInt(intent.getExtras().getString(EXTRA_STRING)));
			context.sendBroadcast(viewIntent);
		} else if ((intent.getAction().equals(ACTION_UPDATE) && !intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS))
				|| intent.getAction().equals(ACTION_LOGOUT)) {
			// Reached for a refresh tap or a logout: a system update carries EXTRA_APPWIDGET_IDS
			// and is left to the base class, while the tap's single id does not, so all instances
			// are rebuilt here.
			update(context);
		}
		// System updates carrying ids reach onUpdate through the base class.
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		L.i("TAG_CAT", "update category");
		for (int i = 0; i < appWidgetIds.length; i++) {
			RemoteViews mView = new RemoteViews(context.getPackageName(),
					R.layout.widget_provider_layout);
			mView.setTextViewText(R.id.txvWidgetTitle, "Order Category");

			Intent onItemClick = new Intent(context, WidgetProviderTaskCategory.class);
			onItemClick.setAction(ACTION_VIEW);
			// Request code 0 and the same action make every instance share one PendingIntent as
			// the click template; FLAG_UPDATE_CURRENT only replaces its extras, and this intent
			// has none.
			PendingIntent onClickPendingIntent = PendingIntent.getBroadcast(
					context, 0, onItemClick, PendingIntent.FLAG_UPDATE_CURRENT);
			mView.setPendingIntentTemplate(R.id.widgetCollectionList,
					onClickPendingIntent);

			// WidgetServiceCategoryTask redraws this id when the configuration changes.
			context.getSharedPreferences("CATEGORY", Context.MODE_MULTI_PROCESS).edit()
					.putInt("mAppWidgetId", appWidgetIds[i]).commit();

			Intent intent = new Intent(context, WidgetServiceCategoryTask.class);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
			// The data URI keeps a separate service intent for each widget id.
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
			context.startService(intent);

			Intent clickUpdate = new Intent(context, WidgetProviderTaskCategory.class);
			clickUpdate.setAction(ACTION_UPDATE);
			clickUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
			// This intent differs between instances only in its extras, so with
			// FLAG_UPDATE_CURRENT the shared PendingIntent holds the id of the last instance
			// processed.
			PendingIntent onClickUpdatePendingIntent = PendingIntent.getBroadcast(
					context, 0, clickUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
			mView.setOnClickPendingIntent(R.id.widgetImgLauncher,
					onClickUpdatePendingIntent);

			mView.setRemoteAdapter(appWidgetIds[i], R.id.widgetCollectionList, intent);
			mView.setEmptyView(R.id.widgetCollectionList, R.id.empty_list_view);
			appWidgetManager.updateAppWidget(appWidgetIds[i], mView);
			// Asks the bound service to reload, so the rows follow the current data even when the
			// adapter was already set.
			appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds[i],
					R.id.widgetCollectionList);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * Rebuilds every placed instance, so a list Configure left unbound gets its service.
	 */
	public void update(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		if (appWidgetManager != null) {
			// getAppWidgetIds gives an empty array when no instance is placed, and the loop in
			// onUpdate then does nothing.
			onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(
					new ComponentName(context, WidgetProviderTaskCategory.class)));
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Stops the shared service on any removal, even while other category widgets remain
		// placed.
		context.stopService(new Intent(context, WidgetServiceCategoryTask.class));
		super.onDeleted(context, appWidgetIds);
	}
}
