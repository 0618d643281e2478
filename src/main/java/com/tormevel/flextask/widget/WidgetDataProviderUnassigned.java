/*
 * Supplies the rows of a collection widget titled UNASSIGNED TASKS. Rows are loaded only when a
 * session is stored and util_Permissions.checkP(mContext, "WO", 1) passes. The query matches work
 * orders with companyid '0', owner '0', status '1' and a start time before now, ordered by due
 * date. onCreate and onDataSetChanged both rebuild wo through initData, and getViewAt turns one
 * entry into a list_row view whose fill-in intent carries the work order id.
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
import com.tormevel.flexlibrary.content.model.data.equipment.Equipment_Inspections;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flextask.R;
import com.tormevel.utilities.L;
import com.tormevel.utilities.util_Permissions;
import com.tormevel.utilities.util_Persist;

import java.util.ArrayList;

class WidgetDataProviderUnassigned implements RemoteViewsService.RemoteViewsFactory {

	RemoteViews mView;
	Context mContext = null;
	Session sess = null;
	int list = 0;
	static ArrayList<Equipment_Inspections> inspectionsOutstanding;
	/**
	 * This instance's own list, so that another widget's factory cannot empty or swap it; initData
	 * swaps in a new one each time.
	 */
	ArrayList<WorkOrder> wo;
	WorkOrder listItem = new WorkOrder();
	private int appWidgetId = 0;
	ConnectionState cState;

	/**
	 * The widget id falls back to INVALID_APPWIDGET_ID when absent. If reading the extras throws,
	 * WidgetServiceUnassigned is stopped and appWidgetId stays 0.
	 */
	public WidgetDataProviderUnassigned(Context context, Intent intent) {
		mContext = context;
		cState = util_Persist.retrieveConnectionState(mContext);
		sess = util_Persist.retrieveSession(context);
		try {
			if (intent.getExtras() != null)
				appWidgetId = intent.getExtras().getInt(
						AppWidgetManager.EXTRA_APPWIDGET_ID,
						AppWidgetManager.INVALID_APPWIDGET_ID);
			
		} catch (Exception e) {
			if (mContext != null) {
				Intent i = new Intent(mContext, WidgetServiceUnassigned.class);
				mContext.stopService(i);
			}
			e.printStackTrace();

		}
		L.i("TAG","WidgetDataProvider appWidgetId"+appWidgetId);
	}

	/**
	 * Counts the list from the latest initData call.
	 */
	@Override
 	public int getCount() {
		return wo.size();
	}

	/**
	 * wo is swapped for a new list first, so a failed permission check, a null result or no
	 * matches leave the widget empty instead of showing old rows.
	 */
	private void initData() {
		L.i("TAG","init data unassigned");
		if (mContext != null) {
			wo = new ArrayList<WorkOrder>();
			sess = util_Persist.retrieveSession(mContext);

			if (sess != null
					&& util_Permissions.checkP(mContext, "WO", 1)
					) {
				ArrayList<WorkOrder> items = new ArrayList<WorkOrder>();
				// Unlike the owner-based list, neither the company nor the owner comes from the
				// session; both are the literal 0. startdate is compared with the current time in
				// seconds.
				String query = "companyid" + "='" + 0 + "'" + " AND "
						+ "owner" + "='" + 0 + "'" + " AND "
						+ "status" + "='1'"+ "AND "
						+ "startdate" + "<'"
						+ System.currentTimeMillis() / 1000 + "'";
				String order = "duedate" + " ASC";
				items = Helper_WorkOrder._execute(mContext, query, order);
				if (items != null && items.size() > 0) {
					// getViewAt reads the public fields, so they are filled from the getters here.
					for (WorkOrder workOrder : items) {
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
		return position;
	}

	@Override
	public RemoteViews getLoadingView() {
		return null;
	}

	@Override
	public RemoteViews getViewAt(int position) {
		// Stays null unless the context exists and the position is inside the list, so either
		// failure returns null.
		RemoteViews views = null;
		if (mContext != null) {
			mView = new RemoteViews(mContext.getPackageName(),R.layout.list_row);
   			if (position >= 0 && position < getCount()) {

				listItem = wo.get(position);

				mView.setTextViewText(R.id.heading, listItem.number);
				mView.setTextViewText(R.id.content, listItem.name);

				mView.setTextViewText(R.id.txvWidgetTitle, "UNASSIGNED TASKS");
				// get category
				WorkOrderCatgeory cat = Helper_WorkorderCategory.getCategory(
						mContext, listItem.getCategory());

				if (cat != null) {
					mView.setTextViewText(R.id.category, cat.getName());
					// The seven-character check limits parsing to #RRGGBB values; any other length
					// keeps the layout's colour.
					if (cat.getBackground() != null
							&& !cat.getBackground().equalsIgnoreCase("")
							&& cat.getBackground().length() == 7) {
						mView.setInt(R.id.category, "setBackgroundColor",
								Color.parseColor(cat.getBackground()));
					}

					if (cat.getFont() != null
							&& !cat.getFont().equalsIgnoreCase("")
							&& cat.getFont().length() == 7) {
						mView.setInt(R.id.category, "setTextColor",
								Color.parseColor(cat.getFont()));
					}
				}
				// Any priority other than 1 or 2 is shown as HIGH.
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
				// Merged into the collection's template on click, this supplies the work order id
				// as a string.
				Intent fillInIntent = new Intent();
				fillInIntent.setAction("com.tormevel.flextask.viewTask");
				fillInIntent.putExtra("EXTRA_STRING",
						listItem.getWorkorderId() + "");
				mView.setOnClickFillInIntent(R.id.listViewItem, fillInIntent);
				views = mView;

			}
		}
		return views;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are list positions and shift on reload.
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
			initData();
	}

	@Override
	public void onDestroy() {
		L.i("TAG","onDestroy");
		if (wo != null) {
			wo.clear();
		}
	}

	

}
