/*
 * Receives every broadcast for the unassigned widget and keeps it current. onUpdate builds each
 * instance: the title with the count, the click template, a per-id RemoteViewsService intent from
 * service(), and the launcher tap that sends ACTION_UPDATE. update reloads the rows of all
 * instances and redraws only the title. title, prefs and service are the only parts that vary;
 * getClass() names the receiver in every intent, so an override of these three reuses the rest.
 */
package com.tormevel.flextask.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.tormevel.flexlibrary.content.helper.data.Helper_WorkOrder;
import com.tormevel.flexlibrary.content.model.data.WorkOrder;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flextask.R;
import com.tormevel.utilities.L;
import com.tormevel.utilities.util_Permissions;
import com.tormevel.utilities.util_Persist;

import java.util.ArrayList;

/**
 * Widget listing the started, status 1 work orders no company or owner holds yet, for users
 * allowed to see them (WO level 1). The title shows the count.
 */
public class WidgetProviderUnassigned extends AppWidgetProvider {
    /**
     * Key of the work order id, as text, in each row's fill-in intent.
     */
    public static final String EXTRA_STRING = "EXTRA_STRING";
    /**
     * The same action is used for the click template, the tap broadcast and the forwarded
     * broadcast; WidgetDataProvider sets it on its fill-in intents as well.
     */
    public static final String ACTION_VIEW = "com.tormevel.flextask.viewTask";
    /**
     * ACTION_UPDATE matches the system widget update action, so system updates and launcher taps
     * both reach update().
     */
    public static String ACTION_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE", ACTION_LOGOUT = "com.tormevel.flexconnector.EmployeeLogout";

    public WidgetProviderUnassigned() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Logs prefs() to show which widget received the broadcast.
        L.i("TAG", " onReceive " + prefs());
        // A row tap carries the work-order id as text in EXTRA_STRING. It is forwarded app-wide
        // under the same action as an int "woid".
        if (intent.getAction().equals(ACTION_VIEW)) {
            Bundle bund = new Bundle();
            // The text "57" becomes woid 57; a missing or non-numeric value makes parseInt throw.
            bund.putInt("woid", Integer.parseInt(intent.getExtras().getString(EXTRA_STRING)));
            Intent viewIntent = new Intent();
            viewIntent.setAction(ACTION_VIEW);
            viewIntent.putExtras(bund);
            // Sent through the application context with no component set, so every receiver
            // registered for this action gets it.
            context.getApplicationContext().sendBroadcast(viewIntent);
        } else if (intent.getAction().equals(ACTION_UPDATE) || intent.getAction().equals(ACTION_LOGOUT)) {
            // Unlike the category widget, every APPWIDGET_UPDATE triggers update here, so a system
            // update both reloads here and reaches onUpdate through the base class.
            update(context);
        }
        // The base class still turns system broadcasts into the standard widget callbacks.
        super.onReceive(context, intent);
    }

    /**
     * The title: the count while the user may see unassigned orders, with the query of
     * WidgetDataProviderUnassigned.
     */
    protected String title(Context context) {
        Session sess = util_Persist.retrieveSession(context);
        // checkP with "WO" and 1 controls the count; without a session or that level, the title
        // has no number.
        if (sess != null && util_Permissions.checkP(context, "WO", 1)) {
            // startdate is compared with the current time in seconds, so only orders whose start
            // has passed are counted: at 90500 ms the bound is 90.
            ArrayList<WorkOrder> items = Helper_WorkOrder._execute(context,
                    "companyid='0' AND owner='0' AND status='1' AND startdate<'"
                    + System.currentTimeMillis() / 1000 + "'", "duedate ASC");
            // With 3 matches, the title reads "UNASSIGNED TASKS   (3 )".
            return "UNASSIGNED TASKS   (" + items.size() + " )";
        }
        return "UNASSIGNED TASKS ";
    }

    /** The preferences that hold this widget's id. */
    protected String prefs() {
        return "UNASSIGNED";
    }

    /** The RemoteViewsService of its rows. */
    protected Class<?> service() {
        return WidgetServiceUnassigned.class;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        L.i("TAG", "update " + prefs());
        for (int i = 0; i < appWidgetIds.length; i++) {
            RemoteViews mView = new RemoteViews(context.getPackageName(),
                    R.layout.widget_provider_layout);
            mView.setTextViewText(R.id.txvWidgetTitle, title(context));

            Intent mainintent = new Intent(context, getClass());
            mainintent.setAction(ACTION_VIEW);
            // Same action and request code 0 for all instances, so they share one PendingIntent as
            // the click template.
            PendingIntent mainPendingIntent = PendingIntent.getBroadcast(
                    context, 0, mainintent, PendingIntent.FLAG_UPDATE_CURRENT);
            mView.setPendingIntentTemplate(R.id.widgetCollectionList,
                    mainPendingIntent);
            // All instances share this key, so it holds the last widget id processed.
            SharedPreferences widgetPrefs = context.getSharedPreferences(prefs(),
                    Context.MODE_MULTI_PROCESS);
            widgetPrefs.edit().putInt("mAppWidgetId", appWidgetIds[i]).commit();
            Intent intent = new Intent(context, service());
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    appWidgetIds[i]);
            // The data URI keeps a separate service intent, and so a separate row source, for
            // each widget id.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            context.startService(intent);
            Intent imageIntent = new Intent(context, getClass());
            imageIntent.setAction(ACTION_UPDATE);
            // No widget id is put in this tap intent, so a tap refreshes every instance through
            // update.
            PendingIntent imagePendingIntent = PendingIntent.getBroadcast(
                    context, 0, imageIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mView.setOnClickPendingIntent(R.id.widgetImgLauncher,
                    imagePendingIntent);

            mView.setRemoteAdapter(appWidgetIds[i], R.id.widgetCollectionList,
                    intent);
            mView.setEmptyView(R.id.widgetCollectionList, R.id.empty_list_view);
            appWidgetManager.updateAppWidget(appWidgetIds[i], mView);
            // Asks the row source bound for this id to reload its data.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds[i],
                    R.id.widgetCollectionList);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Refresh path for taps, system updates and logout. It reloads every instance's rows and then
     * redraws the title count.
     */
    public void update(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(context);
        if (appWidgetManager != null) {
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context,
                    getClass()));
            // One call covers all instances; with none placed the array is empty and nothing
            // changes.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds,
                    R.id.widgetCollectionList);
            RemoteViews mView = new RemoteViews(context.getPackageName(),
                    R.layout.widget_provider_layout);
            mView.setTextViewText(R.id.txvWidgetTitle, title(context));
            // A partial update changes the title only; the list adapter and clicks stay bound.
            appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, mView);
        }
    }

    /**
     * The service is stopped on any removal, however many instances stay placed.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        context.stopService(new Intent(context, service()));
        super.onDeleted(context, appWidgetIds);
    }
}
