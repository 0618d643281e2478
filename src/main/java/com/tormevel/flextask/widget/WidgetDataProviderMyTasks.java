/*
 * Supplies the rows of a collection widget. The rows are work orders whose owner equals the stored
 * session's eid and whose company is the session's company, with status '1' and a start time
 * before now, sorted by due date. The system calls onCreate and then onDataSetChanged on each
 * refresh, and both rebuild wo through initData. getCount and getViewAt then read that list and
 * fill one list_row layout per work order, including a fill-in intent that carries the work order
 * id.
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
import com.tormevel.utilities.util_Persist;

import java.util.ArrayList;

class WidgetDataProviderMyTasks implements RemoteViewsService.RemoteViewsFactory {

	RemoteViews mView;
	Context mContext = null;
	Session sess = null;
	int list = 0;
	static ArrayList<Equipment_Inspections> inspectionsOutstanding;
	/**
	 * This instance's own list, so that another widget's factory cannot empty or swap it; each
	 * initData call replaces it with a new one.
	 */
	ArrayList<WorkOrder> wo;
	WorkOrder listItem = new WorkOrder();
	private int appWidgetId = 0;
	ConnectionState cState;

	/**
	 * Reads the widget id from the extras, using INVALID_APPWIDGET_ID when the extra is absent. If
	 * reading throws, WidgetServiceMyTasks is stopped and construction still finishes with
	 * appWidgetId left at 0.
	 */
	public WidgetDataProviderMyTasks(Context context, Intent intent) {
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
				Intent i = new Intent(mContext, WidgetServiceMyTasks.class);
				mContext.stopService(i);
			}
			e.printStackTrace();

		}
		L.i("TAG","WidgetDataProviderMy tasks appWidgetId"+appWidgetId);
	}

	/**
	 * Reports the size of the list built by the latest onCreate or onDataSetChanged.
	 */
	@Override
 	public int getCount() {
		return wo.size();
	}

	/**
	 * When a context is present, wo is replaced before the query runs. A missing session, a
	 * non-positive eid, a null result or no matches therefore show an empty widget rather than the
	 * previous rows.
	 */
	private void initData() {
		L.i("TAG","init data my task");
		if (mContext != null) {
			wo = new ArrayList<WorkOrder>();
			sess = util_Persist.retrieveSession(mContext);

			// A session whose eid is 0 or less loads nothing.
			if (sess != null && sess.getSession_eid() > 0) {
				ArrayList<WorkOrder> items = new ArrayList<WorkOrder>();
				// startdate is compared with the current time in whole seconds, so 1234567890123
				// ms becomes 1234567890.
				String query = "companyid" + "='" + sess.getCompany()
						+ "'" + " AND " + "owner" + "='"
						+ sess.getSession_eid() + "'" + " AND " + "status" + "='1'"+"AND " + "startdate" + "<'"
						+ System.currentTimeMillis() / 1000 + "'";
				String order = "duedate" + " ASC";
				items = Helper_WorkOrder._execute(mContext, query, order);
				if (items != null && items.size() > 0) {
					// Copies each getter into the public fields that getViewAt reads directly.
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
		if (mContext != null) {
			mView = new RemoteViews(mContext.getPackageName(), R.layout.list_row);
			// Returns null for a position outside the list, for example when the list shrank
			// between getCount and this call.
			if (position < 0 || position >= getCount()) {
				return null;
			}

			listItem = wo.get(position);

			mView.setTextViewText(R.id.heading, listItem.number);
			mView.setTextViewText(R.id.content, listItem.name);
			mView.setTextViewText(R.id.txvWidgetTitle, "MY TASKS");

			// get category
			WorkOrderCatgeory cat = Helper_WorkorderCategory.getCategory(
					mContext, listItem.getCategory());
			if (cat != null) {
				mView.setTextViewText(R.id.category, cat.getName());
				// Only seven-character values such as #RRGGBB are parsed. Any other length, such
				// as a nine-character #AARRGGBB, keeps the layout's colour.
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
			// Priority 1 shows LOW and 2 shows MEDIUM; every other value, including 0 or 3, shows
			// HIGH.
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

			// here we build the fill intent to identify the line
			// item that has been clicked
			Intent fillInIntent = new Intent();
			// The system merges this intent into the collection's pending intent template, so the
			// click carries the work order id as a string in EXTRA_STRING.
			fillInIntent.setAction("com.tormevel.flextask.viewTask");
			fillInIntent.putExtra("EXTRA_STRING",
					listItem.getWorkorderId() + "");
			mView.setOnClickFillInIntent( R.id.listViewItem, fillInIntent);

		}
		return mView;
	}

	@Override
	public int getViewTypeCount() {
		// Every row uses list_row.
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, which change when the list reloads.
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
