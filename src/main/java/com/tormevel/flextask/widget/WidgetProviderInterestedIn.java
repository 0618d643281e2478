/*
 * Fills a home-screen list widget with work orders whose ids Helper_WOCC returns for the signed-in
 * employee, limited to status 1 or 5 and a start time already past, and shows their count in the
 * title. onUpdate builds the query in two steps, first the id list and then the status and time
 * terms. For each placed instance it builds views, starts WidgetServiceInterestedIn with a
 * per-instance intent and binds that intent as the list adapter. Refresh taps, framework update
 * broadcasts and logout all go through update, which reruns onUpdate for the placed instances.
 * List-row clicks arrive as ACTION_VIEW and are forwarded to the app as a broadcast with an int
 * woid.
 */
package com.tormevel.flextask.widget;

import android.annotation.SuppressLint;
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

import com.tormevel.flexlibrary.content.helper.data.Helper_WOCC;
import com.tormevel.flexlibrary.content.helper.data.Helper_WorkOrder;
import com.tormevel.flexlibrary.content.model.data.WorkOrder;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flextask.R;
import com.tormevel.utilities.L;
import com.tormevel.utilities.util_Persist;
import com.tormevel.utilities.util_String;

import java.util.ArrayList;

public class WidgetProviderInterestedIn extends AppWidgetProvider {
    /**
     * onReceive reads the clicked order id as decimal text from this key. onUpdate never sets it
     * on the template, so it must come from the row's fill-in intent.
     */
    public static final String EXTRA_STRING = "EXTRA_STRING";
    public static final String ACTION_VIEW = "com.tormevel.flextask.viewTask";
    RemoteViews mView;
    /**
     * Result of the last query on this instance. It is null until a session with a positive eid
     * has been seen, and only then does the title show a count.
     */
    ArrayList<WorkOrder> items;
    ConnectionState cState;
    /**
     * Last clicked id text. onUpdate adds it to the row template as woid only when it is
     * non-empty.
     */
    String item = "";
    /**
     * The update and disabled strings equal the framework's widget actions, so the refresh image's
     * broadcast and the system's update share one branch.
     */
    public static String ACTION_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE", ACTION_LOGOUT = "com.tormevel.flexconnector.EmployeeLogout", ACTION_DISABLED = "android.appwidget.action.APPWIDGET_DISABLED";
    Session sess = null;

    public WidgetProviderInterestedIn() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        L.i("TAG", " onReceive interested in ");
        // View and update exclude each other. Disabled and logout are checked on their own
        // afterwards, and the base class still handles the intent at the end.
        if (intent.getAction().equals(ACTION_VIEW)) {
            L.i("TAG", " ACTION_VIEW");
            item = intent.getExtras().getString(EXTRA_STRING);
            Bundle bund = new Bundle();
            // Throws NumberFormatException unless the extra is decimal integer text. A missing
            // extras bundle fails one line earlier.
            bund.putInt("woid", Integer.parseInt(item));
            Intent viewIntent = new Intent();
            viewIntent.setAction(ACTION_VIEW);
            viewIntent.putExtras(bund);
            // Sent through the application context with no component set, so any receiver
            // registered for ACTION_VIEW gets the int woid.
            context.getApplicationContext().sendBroadcast(viewIntent);
        } else if (intent.getAction().equals(ACTION_UPDATE)) {
            L.i("TAG", " ACTION_UPDATE");
            // The refresh broadcast has no widget ids in it, so update asks the manager for them.
            update(context);
        }
        if (intent.getAction().equals(ACTION_DISABLED)) {
            L.i("TAG", " ACTION_DISABLED");
        }
        // After logout, onUpdate reads the session again, so the title and rows reflect the stored
        // session at that moment.
        if (intent.getAction().equals(ACTION_LOGOUT)) {
            L.i("TAG", " ACTION_LOGOUT");
            update(context);
        }
        // For a framework update with widget ids, the base class calls onUpdate again after update
        // has already done so.
        super.onReceive(context, intent);
    }

    @SuppressLint("NewApi")
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        L.i("TAG", "update interested in");
        cState = util_Persist.retrieveConnectionState(context);
        // Read once before the loop; all instances in this call are built from the same session.
        sess = util_Persist.retrieveSession(context);
        for (int i = 0; i < appWidgetIds.length; i++) {
            // A new view set per instance, so nothing set for one widget carries into the next.
            mView = new RemoteViews(context.getPackageName(),
                    R.layout.widget_provider_layout);
            if (sess != null && sess.getSession_eid() > 0) {
                items = new ArrayList<WorkOrder>();
                String[] _IDS = Helper_WOCC.getWOIDsForCC(context,
                        sess.getSession_eid());
                // When no ids come back, the empty id list matches no order.
                String _Filter = " AND _id in ()";
                // Only a non-empty id array replaces the empty clause. The ids go into the list
                // unquoted, so they must be numeric text.
                if (_IDS.length > 0) {
                    _Filter = " AND _id in ("
                            + util_String.implode(", ", _IDS) + ")";
                }
                // Example: at a clock of 5,999 ms this becomes status in (1, 5) AND startdate<'5'
                // followed by _Filter. There is no creator or owner term; the id list does the
                // narrowing.
                String filter = "status in (1, 5)" + " AND startdate<'"
                        + System.currentTimeMillis()
                        / 1000 + "'" + _Filter;
                // Earliest due date first.
                String orderby = "duedate ASC";
                items = Helper_WorkOrder._execute(
                        context, filter, orderby);
            }

            if (items != null) {

                mView.setTextViewText(R.id.txvWidgetTitle,
                        "INTERESTED IN   ( " + items.size() + " )");
            } else {
                mView.setTextViewText(R.id.txvWidgetTitle, "INTERESTED IN ");
            }

            // Row clicks merge their fill-in intent into this template, which is then broadcast
            // back here as ACTION_VIEW.
            Intent mainintent = new Intent(context,
                    WidgetProviderInterestedIn.class);
            mainintent.setAction(ACTION_VIEW);
            if (item != null && !item.equalsIgnoreCase("")) {
                mainintent.putExtra("woid", Integer.parseInt(item));
            }
            // Request code 0 is also used for the refresh intent, but differing actions keep the
            // two PendingIntents separate. FLAG_UPDATE_CURRENT swaps in the current extras.
            PendingIntent mainPendingIntent = PendingIntent.getBroadcast(
                    context, 0, mainintent, PendingIntent.FLAG_UPDATE_CURRENT);
            mView.setPendingIntentTemplate(R.id.widgetCollectionList,
                    mainPendingIntent);
            // Written once per instance under one key, so the stored id ends as the last in
            // appWidgetIds. commit finishes the write before the service starts.
            SharedPreferences widgetPrefs = context.getSharedPreferences(
                    "INTERESTED", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor mEditor = widgetPrefs.edit();
            mEditor.putInt("mAppWidgetId", appWidgetIds[i]);
            mEditor.commit();
            Intent intent = new Intent(context,
                    WidgetServiceInterestedIn.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    appWidgetIds[i]);
            // Extras play no part in intent equality, so the intent's own URI is put into its data
            // to make each widget id produce a different intent and its own adapter.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            // The same per-instance intent is reused below as the remote adapter for the list.
            context.startService(intent);
            Intent imageIntent = new Intent(context,
                    WidgetProviderInterestedIn.class);
            imageIntent.setAction(ACTION_UPDATE);
            // The refresh image sends ACTION_UPDATE back to this provider, which leads to update
            // for the placed instances.
            PendingIntent imagePendingIntent = PendingIntent.getBroadcast(
                    context, 0, imageIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mView.setOnClickPendingIntent(R.id.widgetImgLauncher,
                    imagePendingIntent);
            mView.setPendingIntentTemplate(R.id.widgetImgLauncher,
                    imagePendingIntent);
            mView.setRemoteAdapter(appWidgetIds[i], R.id.widgetCollectionList,
                    intent);

            // empty_list_view is shown in place of the list while the adapter has no rows.
            mView.setEmptyView(R.id.widgetCollectionList, R.id.empty_list_view);

            // Pushes this view set for the instance; the following notify makes its list adapter
            // reload.
            appWidgetManager.updateAppWidget(appWidgetIds[i], mView);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds[i],
                    R.id.widgetCollectionList);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Runs on refresh taps, system updates and logout. It reloads the rows and redraws every
     * instance through onUpdate, title count included.
     */
    public void update(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(context);
        if (appWidgetManager != null) {
            L.i("TAG", " ACTION_UPDATE update");
            ComponentName thisWidget = new ComponentName(context,
                    WidgetProviderInterestedIn.class);
            // An empty array when no instance is placed, so the notify and the onUpdate loop below
            // then touch nothing.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            // Rows are reloaded for every instance first.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds,
                    R.id.widgetCollectionList);
            // onUpdate counts the title and redraws every instance whole: the manager keeps the views given
            // last, and a home screen that recreates the widget applies them, so the list and the taps stay bound.
            onUpdate(context, appWidgetManager, appWidgetIds);

        }

    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        L.i("TAG", " onDeleted created");
        Intent intent;
        // Addressed by service class alone, with no widget id or data, so it targets the service
        // as a whole. Instances still placed restart it on their next onUpdate.
        intent = new Intent(context, WidgetServiceInterestedIn.class);
        context.stopService(intent);

        super.onDeleted(context, appWidgetIds);
    }
}
