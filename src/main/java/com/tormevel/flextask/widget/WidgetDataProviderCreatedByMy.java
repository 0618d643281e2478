/*
 * Feeds a collection widget with the open work orders the session user created whose start date
 * has passed. onCreate and onDataSetChanged call initData, which runs one query into wo. getViewAt
 * turns each order into a list_row view showing its number, name, category name and colours, and a
 * priority label, plus a click intent carrying the order id. getCount and getViewAt read wo, so
 * they depend on initData having run.
 */
package com.tormevel.flextask.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.tormevel.flexlibrary.content.helper.data.Helper_WorkOrder;
import com.tormevel.flexlibrary.content.helper.data.Helper_WorkorderCategory;
import com.tormevel.flexlibrary.content.model.data.WorkOrder;
import com.tormevel.flexlibrary.content.model.data.WorkOrderCatgeory;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flextask.R;
import com.tormevel.utilities.L;
import com.tormevel.utilities.util_Persist;

import java.util.ArrayList;

class WidgetDataProviderCreatedByMy implements RemoteViewsService.RemoteViewsFactory {
    /**
     * This instance's own list. getCount reads it directly, so initData must have run first.
     */
    ArrayList<WorkOrder> wo;
    RemoteViews mView;
    Context mContext = null;
    Session sess = null;
    int list = 0;
    WorkOrder listItem = new WorkOrder();
    /**
     * Read from AppWidgetManager.EXTRA_APPWIDGET_ID and only logged; it does not affect the query.
     */
    private int appWidgetId = 0;
    ConnectionState cState;

    /**
     * Reads the connection state and session first. If reading the extras throws, for example on a
     * null intent, WidgetServiceCreatedByMe is stopped and construction still finishes.
     */
    public WidgetDataProviderCreatedByMy(Context context, Intent intent) {
        mContext = context;
        cState = util_Persist.retrieveConnectionState(mContext);
        sess = util_Persist.retrieveSession(context);

        try {
            if (intent.getExtras() != null) {
                Bundle extras = intent.getExtras();

                appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                        AppWidgetManager.INVALID_APPWIDGET_ID);
            }
        } catch (Exception e) {
            if (mContext != null) {

                Intent serviceIntent = new Intent(mContext,
                        WidgetServiceCreatedByMe.class);
                mContext.stopService(serviceIntent);
            }
            e.printStackTrace();
        }
        L.i("TAG", "WidgetDataProvider appWidgetId" + appWidgetId);
    }

    @Override
    public int getCount() {
        // Throws if wo was never assigned; initData assigns it whenever mContext is non-null.
        return (wo.size());
    }

    private void initData() {
        L.i("TAG", "init data created");
        if (mContext != null) {

            // The list is reset before the session check, so with no session (eid 0 or less) the widget
            // shows zero rows.
            wo = new ArrayList<WorkOrder>();
            sess = util_Persist.retrieveSession(mContext);
            if (sess != null && sess.getSession_eid() > 0) {

                ArrayList<WorkOrder> items = new ArrayList<WorkOrder>();
                // Selects open orders (status 1) created by the session user whose startdate is
                // before now in whole seconds: at 5,999 ms since the epoch the bound is 5. Results
                // come earliest due date first.
                String _Filter = "creator='" + sess.getSession_eid()
                        + "' AND status='1'" + "AND startdate<'"
                        + (System.currentTimeMillis() / 1000) + "'";

                String _Order = "duedate ASC";

                items = Helper_WorkOrder._execute(mContext, _Filter, _Order);
                if (items != null && items.size() > 0) {
                    for (WorkOrder workOrder : items) {

                        // The public fields are filled from the getters because getViewAt reads
                        // number, name and priority directly.
                        workOrder.workorderId = workOrder.getWorkorderId();
                        workOrder.number = workOrder.getNumber();
                        workOrder.name = workOrder.getName();
                        workOrder.priority = workOrder.getPriority();

                        wo.add(workOrder);

                    }
                }

            }
        }

    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, matching hasStableIds returning false.
        return position;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        L.i("TAG", " getViewAt created");
        if (mContext == null) {
            // With no context this returns the last view built, or null if none was built.
            return mView;
        }
        // The view is built before the range check, so an out-of-range position replaces mView but
        // returns null.
        mView = new RemoteViews(mContext.getPackageName(), R.layout.list_row);
        if (position < 0 || position >= getCount()) {
            return null;
        }

        listItem = wo.get(position);

        mView.setTextViewText(R.id.heading, listItem.number);
        mView.setTextViewText(R.id.content, listItem.name);
        // The category is looked up per row. When none is found, the category label keeps the
        // layout's text and colours. Colours apply only to 7-character values such as "#RRGGBB".
        WorkOrderCatgeory cat = Helper_WorkorderCategory.getCategory(mContext,
                listItem.getCategory());
        if (cat != null) {
            mView.setTextViewText(R.id.category, cat.getName());
            if (cat.getBackground() != null
                    && !cat.getBackground().equalsIgnoreCase("")
                    && cat.getBackground().length() == 7) {
                mView.setInt(R.id.category, "setBackgroundColor",
                        Color.parseColor(cat.getBackground()));
            }
            if (cat.getFont() != null && !cat.getFont().equalsIgnoreCase("")
                    && cat.getFont().length() == 7) {
                mView.setInt(R.id.category, "setTextColor",
                        Color.parseColor(cat.getFont()));
            }
        }
        // Priorities 1 and 2 show LOW and MEDIUM; any other value, 0 included, shows HIGH. Each
        // label gets a fixed background.
        if (listItem.priority == 1) {
            mView.setTextViewText(R.id.priority, "LOW");
            mView.setInt(R.id.priority, "setBackgroundColor",
                    Color.parseColor("#008000"));
        } else if (listItem.priority == 2) {
            mView.setTextViewText(R.id.priority, "MEDIUM");
            mView.setInt(R.id.priority, "setBackgroundColor",
                    Color.parseColor("#EC9D14"));
        } else {
            mView.setTextViewText(R.id.priority, "HIGH");
            mView.setInt(R.id.priority, "setBackgroundColor",
                    Color.parseColor("#C00000"));
        }

        // The fill-in intent carries the order id as a string under "EXTRA_STRING", so id 42 gives
        // "42". The framework merges it with the collection's pending-intent template when the row
        // is tapped.
        Intent fillInIntent = new Intent();
        fillInIntent.setAction("com.tormevel.flextask.viewTask");
        fillInIntent.putExtra("EXTRA_STRING", listItem.getWorkorderId() + "");

        mView.setOnClickFillInIntent(R.id.listViewItem, fillInIntent);
        return (mView);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void onCreate() {
        L.i("TAG", "onCreate");
        // Loads the data before the host first asks for getCount.
        initData();
    }

    @Override
    public void onDataSetChanged() {
        L.i("TAG", "onDataSetChanged");
        // Reruns the query, so newly created or closed orders appear after a data-change
        // notification.
        initData();
    }

    @Override
    public void onDestroy() {
        L.i("TAG", "onDestroy");
        // Leaves an empty, non-null list, so getCount returns 0 afterwards.
        if (wo != null) {
            wo.clear();
        }
    }

}
