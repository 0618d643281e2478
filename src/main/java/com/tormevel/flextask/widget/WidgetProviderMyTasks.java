/*
 * Backs a home-screen list widget of work orders in the signed-in employee's company that the
 * employee owns, with status 1 and a start time already past, titled with their count. onUpdate
 * reads the stored session, queries the orders, builds the views for each placed instance and
 * starts WidgetServiceMyTasks with an intent unique to that instance. The same intent is then
 * bound as the list adapter. update is the shared path for refresh taps, framework updates and
 * logout; it finds the placed instances and reruns onUpdate. onReceive forwards list-row clicks to
 * the app as a broadcast, and the item and items fields carry state from onReceive and earlier
 * queries into onUpdate on the same instance.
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

public class WidgetProviderMyTasks extends AppWidgetProvider {
    /**
     * Extra that a list-row click must carry as decimal id text. The template from onUpdate lacks
     * it, so it comes from the row's fill-in intent.
     */
    public static final String EXTRA_STRING = "EXTRA_STRING";
    /**
     * Serves both as the action of row clicks aimed at this provider and as the action of the
     * implicit broadcast onReceive sends with an int woid.
     */
    public static final String ACTION_VIEW = "com.tormevel.flextask.viewTask";
    RemoteViews mView;
    /**
     * Null until a query runs with a positive session eid; the title includes a count only after
     * that.
     */
    ArrayList<WorkOrder> items;
    ConnectionState cState;
    Handler handler;
    /**
     * Id text from the last row click seen by this instance. When it is empty, onUpdate omits woid
     * from the row template.
     */
    String item = "";
    boolean connectInstalled = true;
    Session sess = null;
    /**
     * ACTION_UPDATE equals the framework update action, so a refresh tap and a system update take
     * the same branch in onReceive.
     */
    public static String ACTION_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE", ACTION_DISABLED = "android.appwidget.action.APPWIDGET_DISABLED", ACTION_LOGOUT = "com.tormevel.flexconnector.EmployeeLogout";

    public WidgetProviderMyTasks() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        L.i("TAG", " onReceive my ");
        // View and update are alternatives. Disabled and logout are tested independently, and the
        // intent then goes on to the base class.
        if (intent.getAction().equals(ACTION_VIEW)) {
            L.i("TAG", " ACTION_VIEW");
            // A null extras bundle fails here, and the parse below throws NumberFormatException
            // unless the text is a decimal integer.
            item = intent.getExtras().getString(EXTRA_STRING);
            Bundle bund = new Bundle();
            bund.putInt("woid", Integer.parseInt(item));
            Intent viewIntent = new Intent();
            viewIntent.setAction(ACTION_VIEW);
            viewIntent.putExtras(bund);
            // No component is set, so the broadcast goes to receivers registered for this action,
            // with the id as an int under woid.
            context.getApplicationContext().sendBroadcast(viewIntent);
        } else if (intent.getAction().equals(ACTION_UPDATE)) {
            L.i("TAG", " ACTION_UPDATE my");
            // The refresh intent holds no widget ids, so update looks them up from the manager.
            update(context);
        }
        if (intent.getAction().equals(ACTION_DISABLED)) {
            L.i("TAG", " ACTION_DISABLED");
        }
        // Logout takes the refresh path, so the rows and title follow the session util_Persist
        // holds afterwards.
        if (intent.getAction().equals(ACTION_LOGOUT)) {
            L.i("TAG", " ACTION_LOGOUT");
            update(context);
        }
        // When a framework update carries widget ids, the base class calls onUpdate again after
        // update has run it.
        super.onReceive(context, intent);
    }

    @SuppressLint("NewApi")
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        L.i("TAG", "update my tasks");
        // Read once per call and shared by all instances built in the loop.
        cState = util_Persist.retrieveConnectionState(context);
        sess = util_Persist.retrieveSession(context);
        for (int i = 0; i < appWidgetIds.length; i++) {

            mView = new RemoteViews(context.getPackageName(),
                    R.layout.widget_provider_layout);
            if (sess != null && sess.getSession_eid() > 0) {
                items = new ArrayList<WorkOrder>();
                // Example: if getCompany returns 3, eid is 42 and the clock is 5,999 ms, this
                // yields companyid='3' AND owner='42' AND status='1'AND startdate<'5'. The
                // division happens before concatenation, giving whole seconds.
                String filter = "companyid='"
                        + sess.getCompany()
                        + "' AND owner='"
                        + sess.getSession_eid()
                        + "' AND status='1'"
                        + "AND startdate<'"
                        + System.currentTimeMillis()
                        / 1000
                        + "'";
                // Rows are ordered earliest due date first.
                String orderby = "duedate ASC";
                items = Helper_WorkOrder._execute(
                        context, filter, orderby);
            }
            // Without a session (null, or eid 0 or less) the query is skipped. The count appears only
            // while items is non-null.
            if (items != null) {

                mView.setTextViewText(R.id.txvWidgetTitle, "MY TASKS   ("
                        + items.size() + " )");
            } else {
                mView.setTextViewText(R.id.txvWidgetTitle, "MY TASKS ");
            }

            // Row clicks merge their fill-in intent into this template, and the result is
            // broadcast back here as ACTION_VIEW.
            Intent mainintent = new Intent(context, WidgetProviderMyTasks.class);
            mainintent.setAction(ACTION_VIEW);
            // Only an earlier clicked id is attached as woid; a new instance sends the template
            // without it.
            if (item != null && !item.equalsIgnoreCase("")) {
                mainintent.putExtra("woid", Integer.parseInt(item));
            }
            // Shares request code 0 with the refresh intent, but their actions differ, so the
            // PendingIntents stay separate. FLAG_UPDATE_CURRENT installs these extras.
            PendingIntent mainPendingIntent = PendingIntent.getBroadcast(
                    context, 0, mainintent, PendingIntent.FLAG_UPDATE_CURRENT);
            mView.setPendingIntentTemplate(R.id.widgetCollectionList,
                    mainPendingIntent);
            // The single key is overwritten per instance, so after the loop it holds the last id
            // in appWidgetIds. commit completes before the service is started.
            SharedPreferences widgetPrefs = context.getSharedPreferences("MY",
                    Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor mEditor = widgetPrefs.edit();
            mEditor.putInt("mAppWidgetId", appWidgetIds[i]);
            mEditor.commit();
            Intent intent = new Intent(context, WidgetServiceMyTasks.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    appWidgetIds[i]);
            // Because extras do not count toward intent equality, the intent's own URI is placed
            // in its data so that each widget id gets a distinct intent and adapter.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            // The same intent is bound below as the list's remote adapter.
            context.startService(intent);
            Intent imageIntent = new Intent(context,
                    WidgetProviderMyTasks.class);
            // A tap on the launcher image sends this back to onReceive, which calls update for the
            // placed instances.
            imageIntent.setAction(ACTION_UPDATE);
            PendingIntent imagePendingIntent = PendingIntent.getBroadcast(
                    context, 0, imageIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mView.setOnClickPendingIntent(R.id.widgetImgLauncher,
                    imagePendingIntent);
            mView.setPendingIntentTemplate(R.id.widgetImgLauncher,
                    imagePendingIntent);

            mView.setRemoteAdapter(appWidgetIds[i], R.id.widgetCollectionList,
                    intent);

            // While the adapter has no rows, empty_list_view replaces the list.
            mView.setEmptyView(R.id.widgetCollectionList, R.id.empty_list_view);
            // Replaces this instance's views with the set above; the notify then has the list
            // adapter reload.
            appWidgetManager.updateAppWidget(appWidgetIds[i], mView);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds[i],
                    R.id.widgetCollectionList);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Refresh path for taps, system updates and logout. It reloads every instance's rows and then
     * redraws every instance with its title count.
     */
    public void update(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(context);
        if (appWidgetManager != null) {
            L.i("TAG", " ACTION_UPDATE update");
            ComponentName thisWidget = new ComponentName(context,
                    WidgetProviderMyTasks.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            // Marks the lists of all found instances stale before onUpdate rebuilds them. With no
            // placed instance the array is empty and nothing is touched.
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
        // The intent carries only the service class, so it addresses the service as a whole rather
        // than the deleted instances; instances still placed start it again in their next
        // onUpdate.
        intent = new Intent(context, WidgetServiceMyTasks.class);
        context.stopService(intent);
        super.onDeleted(context, appWidgetIds);
    }
}
