/*
 * Drives a home-screen list widget of work orders created by the signed-in employee that have
 * status 1 and a start time already past, with their count in the title. onUpdate reads the stored
 * session, runs the query, and builds views for each placed instance. It also starts
 * WidgetServiceCreatedByMe for that instance and binds the list to it as the remote adapter. Taps
 * on the refresh image, the framework update action and a logout broadcast all go through update,
 * which finds the placed instances and reruns onUpdate for them. A list-row click comes back as
 * ACTION_VIEW and is re-sent to the app; it shares the item and items fields with onUpdate on the
 * same instance.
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
import android.os.Handler;
import android.widget.RemoteViews;

import com.tormevel.flexlibrary.content.helper.data.Helper_WorkOrder;
import com.tormevel.flexlibrary.content.model.data.WorkOrder;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flextask.R;
import com.tormevel.utilities.L;
import com.tormevel.utilities.util_Persist;

import java.util.ArrayList;

public class WidgetProviderCreatedByMe extends AppWidgetProvider {
    /**
     * Key under which onReceive expects the order id as decimal text on a list-row click. The row
     * template built in onUpdate never adds it, so it has to arrive in the row's fill-in intent.
     */
    public static final String EXTRA_STRING = "EXTRA_STRING";
    /**
     * Action of the list-row click sent to this provider, and also of the implicit broadcast
     * onReceive passes on with an int woid.
     */
    public static final String ACTION_VIEW = "com.tormevel.flextask.viewTask";
    RemoteViews mView;
    /**
     * Rows from the latest query. It stays null until onUpdate runs with a session whose eid is
     * positive, and the title format depends on that.
     */
    ArrayList<WorkOrder> items;
    ConnectionState cState;
    Handler handler;
    /**
     * Id text from the last list-row click handled by this instance. While it is empty, onUpdate
     * leaves woid out of the row template.
     */
    String item = "";
    boolean connectInstalled = true;
    Context mContext = null;
    Session sess = null;
    /**
     * ACTION_UPDATE and ACTION_DISABLED hold the framework's own widget action strings, so a
     * refresh tap and a system update both land in the update branch of onReceive.
     */
    public static String ACTION_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE", ACTION_DISABLED = "android.appwidget.action.APPWIDGET_DISABLED", ACTION_LOGOUT = "com.tormevel.flexconnector.EmployeeLogout";

    public WidgetProviderCreatedByMe() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        L.i("TAG", " onReceive");
        // The view and update cases exclude each other. Disabled and logout are tested separately
        // afterwards, and then the intent goes on to super.onReceive.
        if (intent.getAction().equals(ACTION_VIEW)) {
            L.i("TAG", " ACTION_VIEW");
            // getExtras() must be non-null here, and Integer.parseInt below throws
            // NumberFormatException unless this extra is decimal integer text.
            item = intent.getExtras().getString(EXTRA_STRING);
            Bundle bund = new Bundle();
            bund.putInt("woid", Integer.parseInt(item));
            Intent viewIntent = new Intent();
            viewIntent.setAction(ACTION_VIEW);
            viewIntent.putExtras(bund);
            // The re-sent intent names no component, so it reaches receivers registered for this
            // action, with the id now an int under woid.
            context.getApplicationContext().sendBroadcast(viewIntent);
        } else if (intent.getAction().equals(ACTION_UPDATE)) {
            L.i("TAG", " ACTION_UPDATE");
            // A refresh tap carries no widget ids, so update looks them up itself rather than
            // relying on super.onReceive.
            update(context);
        }
        if (intent.getAction().equals(ACTION_DISABLED)) {
            L.i("TAG", " ACTION_DISABLED");
        }
        // Logout reuses the refresh path, so the list and title follow whatever session
        // util_Persist returns afterwards.
        if (intent.getAction().equals(ACTION_LOGOUT)) {
            L.i("TAG", " ACTION_LOGOUT created");
            update(context);
        }
        // The base class dispatches the standard widget actions, so a framework update that
        // carries widget ids also reaches onUpdate here, after update has already run it.
        super.onReceive(context, intent);
    }

    @SuppressLint("NewApi")
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        L.i("TAG", "update created");
        // Session and connection state are read once per call and shared by all instances in the
        // loop.
        cState = util_Persist.retrieveConnectionState(context);
        sess = util_Persist.retrieveSession(context);
        for (int i = 0; i < appWidgetIds.length; i++) {
            if (sess != null && sess.getSession_eid() > 0) {
                items = new ArrayList<WorkOrder>();
                // Example: eid 42 at a clock of 5,999 ms yields creator='42' AND status='1'AND
                // startdate<'5'. The division binds before the concatenation, so startdate is
                // compared with whole seconds.
                String filter = "creator='"
                        + sess.getSession_eid()
                        + "' AND status='1'"
                        + "AND startdate<'"
                        + System.currentTimeMillis()
                        / 1000 + "'";
                // Rows come back earliest due date first.
                String orderby = "duedate ASC";
                items = Helper_WorkOrder._execute(
                        context, filter, orderby);
            }

            // get the layout for the App Widget and attach an on-click
            // listener to the button
            mView = new RemoteViews(context.getPackageName(),
                    R.layout.widget_provider_layout);
            // Without a session (null, or eid 0 or less) items is not reloaded. The count is shown only
            // while items is non-null.
            if (items != null) {

                mView.setTextViewText(R.id.txvWidgetTitle,
                        "CREATED BY ME  ( " + items.size() + " )");
            } else {
                mView.setTextViewText(R.id.txvWidgetTitle, "CREATED BY ME  ");
            }

            // Template for list-row clicks. A row's fill-in intent is merged into it, and the
            // result is broadcast back to this provider as ACTION_VIEW.
            Intent mainintent = new Intent(context,
                    WidgetProviderCreatedByMe.class);
            mainintent.setAction(ACTION_VIEW);
            // Only a previously clicked id is attached, so a fresh instance sends the template
            // without woid.
            if (item != null && !item.equalsIgnoreCase("")) {
                mainintent.putExtra("woid", Integer.parseInt(item));
            }
            // Request code 0 is shared with the refresh intent below, yet the two stay distinct
            // PendingIntents because their actions differ. FLAG_UPDATE_CURRENT replaces the extras
            // of an existing one with these.
            PendingIntent mainPendingIntent = PendingIntent.getBroadcast(
                    context, 0, mainintent, PendingIntent.FLAG_UPDATE_CURRENT);
            mView.setPendingIntentTemplate(R.id.widgetCollectionList,
                    mainPendingIntent);
            // Each pass overwrites the same key, so after the loop it holds the last id in
            // appWidgetIds. commit writes synchronously, before the service is started below.
            SharedPreferences widgetPrefs = context.getSharedPreferences(
                    "CREATED", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor mEditor = widgetPrefs.edit();
            mEditor.putInt("mAppWidgetId", appWidgetIds[i]);
            mEditor.commit();
            Intent intent = new Intent(context,
                    WidgetServiceCreatedByMe.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    appWidgetIds[i]);
            // Intent equality ignores extras, so copying the intent's own URI into its data makes
            // each widget id's intent distinct. That keeps one instance's adapter from being
            // reused for another.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            // The same intent starts the service here and is bound below as the list's remote
            // adapter.
            context.startService(intent);
            Intent imageIntent = new Intent(context,
                    WidgetProviderCreatedByMe.class);
            imageIntent.setAction(ACTION_UPDATE);
            // Tapping the launcher image broadcasts ACTION_UPDATE back here, and onReceive turns
            // that into update for the placed instances.
            PendingIntent imagePendingIntent = PendingIntent.getBroadcast(
                    context, 0, imageIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mView.setOnClickPendingIntent(R.id.widgetImgLauncher,
                    imagePendingIntent);
            mView.setPendingIntentTemplate(R.id.widgetImgLauncher,
                    imagePendingIntent);

            mView.setRemoteAdapter(appWidgetIds[i], R.id.widgetCollectionList,
                    intent);

            // When the adapter reports no rows, the list is hidden and empty_list_view is shown
            // instead.
            mView.setEmptyView(R.id.widgetCollectionList, R.id.empty_list_view);

            // updateAppWidget replaces this instance's views with the set built above. The notify
            // that follows asks the list's adapter to reload its data.
            appWidgetManager.updateAppWidget(appWidgetIds[i], mView);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds[i],
                    R.id.widgetCollectionList);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Reloads the rows and redraws every placed instance of this provider with its title count. If no
     * instance is placed, no widget is touched.
     */
    public void update(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(context);
        if (appWidgetManager != null) {
            L.i("TAG", " ACTION_UPDATE update");
            ComponentName thisWidget = new ComponentName(context,
                    WidgetProviderCreatedByMe.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            // Marks the list data stale for all found instances before onUpdate rebuilds them.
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
        // The intent names only the service class, with no widget id or data, so it addresses the
        // service as a whole rather than the deleted instances. Instances still placed start it
        // again on their next onUpdate.
        intent = new Intent(context, WidgetServiceCreatedByMe.class);
        context.stopService(intent);
        super.onDeleted(context, appWidgetIds);
    }
}
