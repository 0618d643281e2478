/*
 * Builds the rows of one widget list from the local work orders the session's employee has not yet
 * read. initData runs from onCreate and again from onDataSetChanged, each time replacing wo with a
 * fresh query result. getCount and getViewAt then read that list and build one RemoteViews per row
 * with number, name, category colours and a priority badge. Each row carries a fill-in intent with
 * the work order id as text, which is merged with the click template set on the list.
 */
package com.tormevel.flextask.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.tormevel.flexlibrary.content.helper.data.Helper_WorkOrder;
import com.tormevel.flexlibrary.content.helper.data.Helper_WorkorderCategory;
import com.tormevel.flexlibrary.content.model.data.WorkOrder;
import com.tormevel.flexlibrary.content.model.data.WorkOrderCatgeory;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flextask.R;
import com.tormevel.utilities.L;
import com.tormevel.utilities.util_Persist;

import java.util.ArrayList;

/**
 * Supplies the rows of the "UNREAD TASKS" widget list: the work orders the session's employee
 * has not opened yet, as owner or as CC, the same set TaskMarkRead marks read.
 */
class WidgetDataProvider implements RemoteViewsService.RemoteViewsFactory {

	/**
	 * Rebuilt for every row in getViewAt, so it only holds the latest one.
	 */
	RemoteViews mView;
	Context mContext = null;
	Session sess = null;
	/**
	 * This instance's own list, so that another widget's factory cannot empty or swap it; each
	 * initData call replaces it with a new one.
	 */
	ArrayList<WorkOrder> wo;
	WorkOrder listItem = new WorkOrder();
	/**
	 * Stays 0 when the intent has no extras and becomes INVALID_APPWIDGET_ID when the extras lack
	 * the key; here it is only logged.
	 */
	private int appWidgetId = 0;

	public WidgetDataProvider(Context context, Intent intent) {
		mContext = context;
		// Read again on each initData, so the list follows a later login or logout.
		sess = util_Persist.retrieveSession(context);
		try {
			if (intent.getExtras() != null)
				appWidgetId = intent.getExtras().getInt(
						AppWidgetManager.EXTRA_APPWIDGET_ID,
						AppWidgetManager.INVALID_APPWIDGET_ID);

		} catch (Exception e) {
			// If reading the intent throws, the widget service is stopped.
			if (mContext != null) {
				Intent i = new Intent(mContext, WidgetServiceUnread.class);
				mContext.stopService(i);
			}
			e.printStackTrace();

		}
		L.i("TAG","WidgetDataProvider appWidgetId"+appWidgetId);
	}

	@Override
 	public int getCount() {
		// Relies on onCreate having run initData first; until then wo is null.
		return wo.size();
	}

	private void initData() {
		L.i("TAG","init data unread");
		if (mContext != null) {
			// A new empty list is set before querying, so a missing session gives zero rows.
			wo = new ArrayList<WorkOrder>();
			sess = util_Persist.retrieveSession(mContext);

			// Only a positive employee id is queried; otherwise the list stays empty.
			if (sess != null && sess.getSession_eid() > 0) {
				// Company 0 as in TaskMarkRead: own orders count by read_assigned, others by the
				// employee's CC row.
				for (WorkOrder workOrder : Helper_WorkOrder.getMyUnread(mContext, 0, sess.getSession_eid())) {
					// getViewAt reads the public fields number, name and priority directly, so
					// they are filled from the getters here.
					workOrder.workorderId = workOrder.getWorkorderId();
					workOrder.number = workOrder.getNumber();
					workOrder.name = workOrder.getName();
					workOrder.priority = workOrder.getPriority();
					wo.add(workOrder);
				}
			}
		}

	}

	@Override
	public long getItemId(int position) {
		// Ids are positions; since hasStableIds is false, the host does not depend on them across
		// refreshes.
		return position;
	}

	@Override
	public RemoteViews getLoadingView() {
		// Null lets the widget host show its default loading view.
		return null;
	}

	@Override
	public RemoteViews getViewAt(int position) {
		if (mContext != null) {
			mView = new RemoteViews(mContext.getPackageName(), R.layout.list_row);
			// Positions outside the current list return null instead of a row.
			if (position < 0 || position >= getCount()) {
				return null;
			}

			listItem = wo.get(position);

			mView.setTextViewText(R.id.heading, listItem.number);
			mView.setTextViewText(R.id.content, listItem.name);
			mView.setTextViewText(R.id.txvWidgetTitle, "UNREAD TASKS");

			// Lookup by the order's category id; if none is found, the category text and colours
			// stay as the layout sets them.
			WorkOrderCatgeory cat = Helper_WorkorderCategory.getCategory(
					mContext, listItem.getCategory());
			if (cat != null) {
				mView.setTextViewText(R.id.category, cat.getName());
				// Only 7-character values such as "#RRGGBB" reach Color.parseColor.
				if (cat.getBackground() != null && cat.getBackground().length() == 7) {
					mView.setInt(R.id.category, "setBackgroundColor",
							Color.parseColor(cat.getBackground()));
				}
				if (cat.getFont() != null && cat.getFont().length() == 7) {
					mView.setInt(R.id.category, "setTextColor",
							Color.parseColor(cat.getFont()));
				}
			}
			// Priority 1 is LOW and 2 is MEDIUM; every other value shows as HIGH.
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

			// The fill-in intent identifies the row; the provider turns the text id into an int
			// "woid".
			Intent fillInIntent = new Intent();
			fillInIntent.setAction("com.tormevel.flextask.viewTask");
			// workorderId 57 becomes the text "57", which the receiver parses back to an int.
			fillInIntent.putExtra("EXTRA_STRING",
					listItem.getWorkorderId() + "");
			mView.setOnClickFillInIntent( R.id.listViewItem, fillInIntent);

		}
		// Null when mContext is null; otherwise the finished row.
		return mView;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		// False, since the ids are positions and rows shift when the unread set changes.
		return false;
	}

	@Override
	public void onCreate() {
		L.i("TAG","onCreate");
		initData();
	}

	@Override
	public void onDataSetChanged() {
		L.i("TAG","onDataSetChanged");
		// Runs when notifyAppWidgetViewDataChanged is called for this list, and queries the data
		// again from scratch.
		initData();
	}

	@Override
	public void onDestroy() {
		L.i("TAG","onDestroy");
		if (wo != null) {
			// Only empties the list; wo is kept, so getCount after destroy returns 0.
			wo.clear();
		}
	}

}
