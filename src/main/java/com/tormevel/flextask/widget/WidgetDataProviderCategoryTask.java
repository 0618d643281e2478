/*
 * Feeds a home-screen collection widget with one row per work-order category. The constructor
 * records this widget's id from the launching intent. onCreate and onDataSetChanged both call
 * initData, which reads the widget's saved category filter from the "CATEGORY" preferences and,
 * while a session exists, loads the matching categories into woCategory. getViewAt then queries
 * work orders for each row's category, shows the open count and the counts for priorities 1, 2 and
 * 3, and attaches a click intent carrying the category id. getCount and getViewAt read woCategory,
 * so they depend on initData having run.
 */
package com.tormevel.flextask.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.google.gson.Gson;

import java.util.ArrayList;

class WidgetDataProviderCategoryTask implements RemoteViewsService.RemoteViewsFactory {
    /**
     * This instance's own list. initData replaces it and onDestroy clears it. getCount reads it
     * directly, so initData must have run first.
     */
    ArrayList<WorkOrderCatgeory> woCategory;
    /**
     * Appended to "categoryList" to pick this widget's saved filter. It stays 0 when the intent
     * has no extras, and becomes AppWidgetManager.INVALID_APPWIDGET_ID when extras exist but lack
     * the key.
     */
    private int appWidgetId;
    ArrayList<WorkOrder> items;
    RemoteViews mView;
    Context mContext = null;

    Session sess = null;
    int list = 0;
    /**
     * Category of the row being built; each getViewAt call overwrites it.
     */
    WorkOrderCatgeory listItem = new WorkOrderCatgeory();
    /**
     * Category names passed to the filtered lookup. The list outlives a single initData call, so a
     * widget whose stored array disappears keeps filtering on the last array read.
     */
    ArrayList<String> cat = new ArrayList<String>();
    /**
     * Per-priority query results for the current row; only their sizes are shown.
     */
    ArrayList<WorkOrder> prioritylow;
    ArrayList<WorkOrder> priorityMedium;
    ArrayList<WorkOrder> priorityHigh;
    SharedPreferences settingsPreferences;
    ConnectionState cState;

    /**
     * Reads the connection state and session first, then the widget id. If reading the extras
     * throws, for example on a null intent, WidgetServiceCategoryTask is stopped and construction
     * still finishes.
     */
    public WidgetDataProviderCategoryTask(Context context, Intent intent) {
        mContext = context;
        cState = util_Persist.retrieveConnectionState(mContext);
        sess = util_Persist.retrieveSession(context);

        try {
            if (intent.getExtras() != null) {
                Bundle extras = intent.getExtras();

                // The key here is the literal "appWidgetId". The value picks this widget's stored
                // category list.
                appWidgetId = extras.getInt("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            }
        } catch (Exception e) {
            if (mContext != null) {

                Intent serviceIntent = new Intent(mContext, WidgetServiceCategoryTask.class);
                mContext.stopService(serviceIntent);
            }
            e.printStackTrace();
        }
        L.i("TAG_CAT", "from provider " + appWidgetId);
    }

    @Override
    public int getCount() {
        // Throws if woCategory was never assigned; initData assigns it whenever mContext is
        // non-null.
        return (woCategory.size());
    }

    /**
     * Rebuilds woCategory from scratch: first the filter list cat from preferences, then the
     * categories that pass it. With no session the list stays empty, so the widget shows no rows.
     */
    private void initData() {
        L.i("TAG_CAT", "initData");
        if (mContext != null) {

            if (cat == null) {
                cat = new ArrayList<String>();
            }

            // The "CATEGORY" file is reread rather than served from another process's cache.
            settingsPreferences = mContext.getSharedPreferences("CATEGORY", Context.MODE_MULTI_PROCESS);

            if (settingsPreferences != null) {
                Gson g = new Gson();
                // "categoryList" and the widget id hold a JSON array of strings. A missing key gives
                // null, and Gson turns that into a null array.
                String jsonText = settingsPreferences.getString("categoryList" + appWidgetId, null);

                String[] arr = g.fromJson(jsonText, String[].class);
                // cat is replaced by any stored array, an empty one too: an earlier ["A","B"]
                // followed by "[]" no longer filters on ["A","B"]. A missing array keeps it.
                if (arr != null) {
                    cat = new ArrayList<String>();
                }

                if (arr != null) {
                    for (String s : arr) {
                        cat.add(s);
                        L.i("TAG_CAT", s);

                    }
                }

            }
            L.i("TAG_CAT", cat.toString() + "to String");

            sess = util_Persist.retrieveSession(mContext);
            woCategory = new ArrayList<WorkOrderCatgeory>();

            // An eid of 0 or less counts as no session.
            if (sess != null && sess.getSession_eid() > 0) {

                // The helper receives the whole cat list; a null or empty result leaves woCategory
                // empty.
                WorkOrderCatgeory[] categories = Helper_WorkorderCategory.getAll_Filtered(mContext, cat);
                if (categories != null && categories.length > 0) {
                    for (WorkOrderCatgeory category : categories) {

                        // The public fields are filled from the getters because getViewAt reads
                        // name directly for the heading text.
                        category.wocategoryId = category.getWocategoryId();
                        category.background = category.getBackground();
                        category.name = category.getName();
                        category.font = category.getFont();

                        woCategory.add(category);

                    }
                }

            }
        }

    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, which matches hasStableIds returning false: after a
        // refresh the same id may name another category.
        return position;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the widget host show its default loading view.
        return null;
    }

    @Override
    public RemoteViews getViewAt(int position) {

        L.i("TAG_CAT", "getView");
        if (mContext == null) {
            return null;
        }

        // The view is built before the range check, so an out-of-range position still replaces
        // mView but returns null.
        mView = new RemoteViews(mContext.getPackageName(), R.layout.list_row_category_widget);
        if (position < 0 || position >= getCount()) {
            return null;
        }

        listItem = woCategory.get(position);
        items = new ArrayList<WorkOrder>();

        // Matches open orders (status 1) owned by the session user in this row's category,
        // earliest due date first. With 4 matches the heading reads "name ( 4 ) "; a null result
        // shows the name alone.
        String _Filter = "owner='" + sess.getSession_eid() + "' AND status='1'"
                + "AND category='" + listItem.getWocategoryId() + "'";

        String _Order = "duedate ASC";

        items = Helper_WorkOrder._execute(mContext, _Filter, _Order);

        if (items != null) {
            mView.setTextViewText(R.id.heading, listItem.name + " ( " + items.size() + " ) ");
        } else {
            mView.setTextViewText(R.id.heading, listItem.name);
        }
        prioritylow = new ArrayList<WorkOrder>();

        // Same filter narrowed to priority 1; the MEDIUM and HIGH blocks repeat it for priorities
        // 2 and 3. The three counts add up to the heading count only when every open order has one
        // of those priorities.
        String filterLow = "owner='" + sess.getSession_eid() + "' AND status='1'"
                + "AND priority='1'" + "AND category='"
                + listItem.getWocategoryId() + "'";
        String order = "duedate ASC";

        prioritylow = Helper_WorkOrder._execute(mContext, filterLow, order);

        if (prioritylow != null) {
            mView.setTextViewText(R.id.priority_low, "LOW ( " + prioritylow.size()
                    + " )");
        } else {
            mView.setTextViewText(R.id.priority_low, "LOW");
        }

        priorityMedium = new ArrayList<WorkOrder>();

        String filterMed = "owner='" + sess.getSession_eid()
                + "' AND status='1'" + "AND priority='2'" + "AND category='"
                + listItem.getWocategoryId() + "'";
        String orderm = "duedate ASC";

        priorityMedium = Helper_WorkOrder._execute(mContext, filterMed, orderm);

        if (priorityMedium != null) {
            mView.setTextViewText(R.id.priority_midium, "MEDIUM ( "
                    + priorityMedium.size() + " )");
        } else {
            mView.setTextViewText(R.id.priority_midium, "MEDIUM");
        }

        priorityHigh = new ArrayList<WorkOrder>();

        String filterHigh = "owner='" + sess.getSession_eid()
                + "' AND status='1'" + "AND priority='3'" + "AND category='"
                + listItem.getWocategoryId() + "'";
        String orderH = "duedate ASC";

        priorityHigh = Helper_WorkOrder._execute(mContext, filterHigh, orderH);

        if (priorityHigh != null) {
            mView.setTextViewText(R.id.priority_high, "HIGH ( "
                    + priorityHigh.size() + " )");
        } else {
            mView.setTextViewText(R.id.priority_high, "HIGH");
        }

        // The three priority labels get fixed colours on every row, whatever the category.
        mView.setInt(R.id.priority_low, "setBackgroundColor",
                Color.parseColor("#008000"));
        mView.setInt(R.id.priority_midium, "setBackgroundColor",
                Color.parseColor("#EC9D14"));
        mView.setInt(R.id.priority_high, "setBackgroundColor",
                Color.parseColor("#C00000"));

        // Only a 7-character value such as "#RRGGBB" reaches Color.parseColor. Any other value,
        // or none, keeps the layout's default.
        if (listItem.getBackground() != null
                && !listItem.getBackground().equalsIgnoreCase("")
                && listItem.getBackground().length() == 7) {
            mView.setInt(R.id.heading, "setBackgroundColor",
                    Color.parseColor(listItem.getBackground()));

        }
        // The same rule applies to the font colour.
        if (listItem.getFont() != null
                && !listItem.getFont().equalsIgnoreCase("")
                && listItem.getFont().length() == 7) {
            mView.setInt(R.id.heading, "setTextColor",
                    Color.parseColor(listItem.getFont()));

        }
        mView.setTextViewText(R.id.txvWidgetTitle, "Order Category");

        // The fill-in intent carries the category id as a string under "EXTRA_STRING", so category
        // 12 gives "12". The framework merges it with the collection's pending-intent template
        // when the row is tapped.
        Intent fillInIntent = new Intent();
        fillInIntent.setAction("com.tormevel.flextask.viewMyCategoryTaskView");
        fillInIntent.putExtra("EXTRA_STRING", listItem.getWocategoryId() + "");
        L.i("TAG_CAT", listItem.getWocategoryId() + "catid");

        mView.setOnClickFillInIntent(R.id.listViewItem, fillInIntent);

        return (mView);
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses the single list_row_category_widget layout.
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void onCreate() {
        L.i("TAG_CAT", "onCreate");
        // Loads the data on first creation, so getCount has a list before the first row is
        // requested.
        initData();
    }

    @Override
    public void onDataSetChanged() {
        L.i("TAG_CAT", "onDataSetChanged");
        // Reruns initData, so a changed saved filter or changed orders appear after the widget is
        // notified of a data change.
        initData();
    }

    @Override
    public void onDestroy() {
        L.i("TAG_CAT", "onDestroy");
        // Only empties the list; woCategory stays non-null, so a later getCount returns 0 instead
        // of throwing.
        if (woCategory != null) {
            woCategory.clear();
        }
    }

}
