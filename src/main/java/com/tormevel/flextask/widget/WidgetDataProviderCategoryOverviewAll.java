/*
 * Supplies the rows of an app widget's collection list in one of two modes read from the
 * "OVERVIEW_ALL" shared preferences: mode 2 lists work-order categories, and mode 1 lists the open
 * work orders of one stored category. onCreate and onDataSetChanged both call initData. initData
 * reads the mode, the category id and a JSON array of category ids, derives project or category
 * limits from the session's user group, and fills woCategory or wo. getCount and getViewAt read
 * those lists. getViewAt re-reads the mode, and in mode 2 it runs each row's count queries while
 * the row is drawn, using the limit flags left by the last initData. Each row gets a fill-in
 * intent with action "viewTask" whose extra carries either a category id or "backToAll".
 */
package com.tormevel.flextask.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.tormevel.flexlibrary.content.helper.data.Helper_Project;
import com.tormevel.flexlibrary.content.helper.data.Helper_ProjectPermissions;
import com.tormevel.flexlibrary.content.helper.data.Helper_Usergroups;
import com.tormevel.flexlibrary.content.helper.data.Helper_WOCC;
import com.tormevel.flexlibrary.content.helper.data.Helper_WorkOrder;
import com.tormevel.flexlibrary.content.helper.data.Helper_WorkorderCategory;
import com.tormevel.flexlibrary.content.model.data.Project;
import com.tormevel.flexlibrary.content.model.data.ProjectPermissions;
import com.tormevel.flexlibrary.content.model.data.Usergroup;
import com.tormevel.flexlibrary.content.model.data.WOCC;
import com.tormevel.flexlibrary.content.model.data.WorkOrder;
import com.tormevel.flexlibrary.content.model.data.WorkOrderCatgeory;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flextask.R;
import com.tormevel.utilities.L;
import com.tormevel.utilities.util_Persist;
import com.tormevel.utilities.util_String;
import com.google.gson.Gson;

import java.util.ArrayList;

class WidgetDataProviderCategoryOverviewAll implements RemoteViewsService.RemoteViewsFactory {

	Context mContext = null;
	RemoteViews mView;
	/**
	 * Session read in the constructor and read again by the mode 2 load; mode 1 uses whichever
	 * copy was read last, and both lists stay empty unless its employee id is above zero.
	 */
	Session sess = null;
	int list = 0;
	/**
	 * Row cursors that getViewAt overwrites on each call; mode 2's fill-in intent reads listItem
	 * after the row is bound, so it must be assigned first.
	 */
	WorkOrderCatgeory listItem = new WorkOrderCatgeory();
	WorkOrder listItemWO = new WorkOrder();
	/**
	 * This instance's own lists, so that another widget's factory cannot empty or swap them.
	 */
	ArrayList<WorkOrderCatgeory> woCategory = new ArrayList<WorkOrderCatgeory>();
	ArrayList<WorkOrder> wo = new ArrayList<WorkOrder>();
	private int appWidgetId = 0;
	/**
	 * Category whose work orders mode 1 lists; becomes 0 when the stored "catid" is missing or not
	 * numeric.
	 */
	int categoryID;
	/**
	 * Category ids from the stored JSON array; getAll_Filtered uses them to choose which
	 * categories mode 2 shows.
	 */
	ArrayList<String> cat = new ArrayList<String>();
	/**
	 * Reset to false at each load and set by the user group's selectprojects value (1 sets
	 * projectLimited, 2 sets categoryLimited); getViewAt reads them to add a projectid restriction
	 * to its queries.
	 */
	boolean projectLimited, categoryLimited;
	int viewSingleCategory;// 1 for one 2 for all
	/**
	 * Results of the mode 2 count queries, replaced on every getViewAt call; only their sizes
	 * reach the view.
	 */
	ArrayList<WorkOrder> due, dueNow, overdue, priorityHigh, priorityMedium,
			prioritylow, items;
	/**
	 * Project restriction appended to all six mode 2 queries of a row; it is emptied at the start
	 * of each row so restrictions do not pile up across rows.
	 */
	String FILTER_LIMIT = "";
	/**
	 * Durations in milliseconds: 60000 per minute, so F_WEEK is 604800000; only F_WEEK is used, to
	 * set the one-week due window.
	 */
	Long F_MINUTE = 60000L;
	Long F_HOUR = F_MINUTE * 60;
	Long F_DAY = F_HOUR * 24;
	Long F_WEEK = F_DAY * 7;
	SharedPreferences settingsPreferences;

	ConnectionState cState;
	/**
	 * Result of the latest checkConfidential call during the mode 1 load; true means that order
	 * was left out.
	 */
	boolean confidential;

	/**
	 * Reads the connection state and session, then takes the widget id from the extras. The id
	 * falls back to INVALID_APPWIDGET_ID when the extra is absent and stays 0 when there are no
	 * extras at all. The lists stay empty until onCreate calls initData.
	 */
	public WidgetDataProviderCategoryOverviewAll(Context context, Intent intent) {
		mContext = context;
		cState = util_Persist.retrieveConnectionState(mContext);
		sess = util_Persist.retrieveSession(mContext);

		try {
			if (intent.getExtras() != null) {

				appWidgetId = intent.getExtras().getInt(
						AppWidgetManager.EXTRA_APPWIDGET_ID,
						AppWidgetManager.INVALID_APPWIDGET_ID);

			} else {
				L.i("TAG_OVER", "WidgetDataProvider extras null");

			}

		} catch (Exception e) {
			// If reading the extras throws, the widget's list service is stopped and appWidgetId
			// keeps 0.
			if (mContext != null) {
				Intent i = new Intent(mContext,
						WidgetServiceCategoryOverviewAll.class);

				mContext.stopService(i);
			}
			e.printStackTrace();
		}

		L.i("TAG_OVER", "WidgetDataProvider appWidgetId" + appWidgetId);

	}

	@Override
	public int getCount() {
		// Any mode other than 2 reads wo. getViewAt re-reads the mode, so the list of a mode not
		// loaded yet is read too, and is empty until initData builds it.
		if (viewSingleCategory == 2) {

			return woCategory.size();
		} else {
			return wo.size();

		}
	}

	/**
	 * Rebuilds the list for the stored mode. Mode 2 replaces woCategory and mode 1 replaces wo
	 * with a fresh list before filling it, so a lookup that finds nothing leaves an empty list
	 * rather than old rows. A mode other than 1 or 2 changes neither list.
	 */
	private void initData() {

		L.i("TAG_OVER", "init data TAG_OVER+ hereeee");
		// Cleared on each load so a changed user group takes effect; only the switch cases below
		// set them.
		projectLimited = false;
		categoryLimited = false;
		// Values written by another process are re-read here.
		settingsPreferences = mContext
				.getSharedPreferences("OVERVIEW_ALL", Context.MODE_MULTI_PROCESS);

		if (settingsPreferences != null) {
			// With nothing stored the mode defaults to 2, the category overview.
			viewSingleCategory = settingsPreferences.getInt(
					"single", 2);
			try {
				// A missing "catid" hands parseInt a null, which throws NumberFormatException just
				// as a non-numeric value does, so both cases end with category 0.
				categoryID = Integer.parseInt(settingsPreferences.getString(
						"catid", null));
				L.i("TAG_OVER", "init data Checkpoint 0");
			} catch (NumberFormatException e) {
				categoryID = 0;
				e.printStackTrace();
			}
		}
		String[] text = null;
		Project[] pd;

		if (mContext != null && viewSingleCategory == 2) {
			
			if (cat == null) {
				cat = new ArrayList<String>();
			}
			
			L.i("TAG_OVER", "init data Checkpoint 1");

			if (settingsPreferences != null) {

				Gson gson = new Gson();
				String jsonText = settingsPreferences.getString(
						"categoryListOverview", null);

				// Gson returns null for a null string, so when no list is stored nothing is added
				// below.
				text = gson.fromJson(jsonText, String[].class);

				// A new list is created only when the array has entries; a missing or empty array
				// leaves cat holding the ids from the previous load.
				if (text != null && text.length > 0) {

					cat = new ArrayList<String>();
				}

				if (text != null) {
					for (String item : text) {
						cat.add(item);
						L.i("TAG_CAT", item);
					}
				}
			}

			// Re-read so that a session change since construction is seen by this load.
			sess = util_Persist.retrieveSession(mContext);
			woCategory = new ArrayList<WorkOrderCatgeory>();
			if (sess != null && sess.getSession_eid() > 0) {

				if (sess != null && sess.getSession_eid() > 0) {

					Usergroup usergroup = Helper_Usergroups.getGroupForId(
							mContext, sess.getSession_usergroup());

					L.i("USER", "Usergroup: " + sess.getSession_usergroup());

					// selectprojects picks the scope: 0 is all projects, 1 is this employee's
					// projects and 2 is the projects of the permitted category. In this mode pd
					// only feeds the empty checks, and the flags are what getViewAt later uses.
					// Any other value sets neither flag.
					switch (usergroup.getSelectprojects()) {
					case 0:
						pd = Helper_Project.getAllProjects(mContext);
						L.i("TAG_OVER", "All");
						if (pd == null || pd.length == 0) {
							L.i("USER", "All pd null");
						}
						break;
					case 1:
						L.i("TAG_OVER", "Limited");
						pd = Helper_Project.getAllProjectsforEmployee(
								mContext, sess.getSession_eid());
						projectLimited = true;
						if (pd == null || pd.length == 0) {
							L.i("USER", "Limited null");

						}
						break;
					case 2:
						L.i("TAG_OVER", "Project Category Filter");
						ProjectPermissions pp = Helper_ProjectPermissions
								.getUserCategoryPermission(mContext,
										sess.getSession_eid());
						// Without a permission record categoryLimited stays false, so no category
						// restriction applies.
						if (pp != null) {
							pd = Helper_Project.getAllProjectsforCategory(
									mContext, pp.getCatid());

							categoryLimited = true;

							if (pd == null || pd.length == 0) {
								L.i("USER", "Project Category Filter null");
							}
						}
						break;
					}

					// Which categories appear depends only on the stored id list; the project
					// scope above limits the counts drawn per row, not the rows themselves.
					WorkOrderCatgeory[] items = Helper_WorkorderCategory
							.getAll_Filtered(mContext, cat);

					if (items != null && items.length > 0) {

						for (WorkOrderCatgeory item : items) {
							item.wocategoryId = item.getWocategoryId();
							item.background = item.getBackground();
							item.name = item.getName();
							item.font = item.getFont();
							woCategory.add(item);
						}

					}
				}
			}
		}

		if (mContext != null && viewSingleCategory == 1) {
			L.i("TAG_OVER", "init data Checkpoint 2");

			wo = new ArrayList<WorkOrder>();

			if (sess != null && sess.getSession_eid() > 0) {

				Usergroup usergroup = Helper_Usergroups.getGroupForId(mContext,
						sess.getSession_usergroup());

				L.i("TAG_OVER", "Usergroup: " + sess.getSession_usergroup());

				// ids collects project ids in case 1 and the projects' category ids in case 2, and
				// is joined into the IN list of whichever flag was set.
				ArrayList<String> ids = new ArrayList<String>();
				ArrayList<WorkOrder> items;
				switch (usergroup.getSelectprojects()) {
				case 0: // All Projects
					pd = Helper_Project.getAllProjects(mContext);
					L.i("TAG_OVER", "All");
					if (pd == null || pd.length == 0) {
						L.i("USER", "All pd null");
					}
					break;

				case 1: // limited
					L.i("TAG_OVER", "Limited project");
					pd = Helper_Project.getAllProjectsforEmployee(mContext,
							sess.getSession_eid());
					projectLimited = true;
					if (pd != null && pd.length != 0) {

						for (Project p : pd) {
							ids.add(p.getProjectid() + "");

						}
					} else {
						L.i("USER", "Limited null");
					}
					break;
				case 2: // PCF
					L.i("TAG_OVER", "Project Category Filter");
					ProjectPermissions pp = Helper_ProjectPermissions
							.getUserCategoryPermission(mContext,
									sess.getSession_eid());
					if (pp != null) {
						pd = Helper_Project.getAllProjectsforCategory(mContext,
								pp.getCatid());

						categoryLimited = true;

						if (pd != null && pd.length != 0) {
							for (Project p : pd) {
								ids.add(p.getCategoryid() + "");
							}
						} else {
							L.i("USER", "Project Category Filter null");
						}

					}
					break;
				}

				items = new ArrayList<WorkOrder>();
				String query = "";
				// Example: company 5 and category 12 give companyid='5' AND category='12' AND
				// status='1' before any IN clause is added.
				query = "companyid='" + sess.getCompany() + "' AND category='"
						+ categoryID + "' AND status='1' ";

				// Each load sets at most one of the two flags, so at most one IN clause is
				// appended, and both are built from the same ids.
				if (categoryLimited) {
					query += " AND category in (" + util_String.implode(", ", ids.toArray(new String[ids.size()])) + ")";

				}
				if (projectLimited) {
					query += " AND projectid in (" + util_String.implode(", ", ids.toArray(new String[ids.size()])) + ")";
				}
				String order = "duedate ASC";

				// The order string requests the earliest due date first; wo keeps the order in
				// which items are returned.
				items = Helper_WorkOrder._execute(mContext, query, order);

				confidential = false;
				if (items != null && items.size() > 0) {

					for (WorkOrder item : items) {

						// Orders whose confidential value is 1 are kept only when
						// checkConfidential returns false for this user; all other orders are
						// kept.
						if (item.getConfidential() == 1) {

							confidential = checkConfidential(item
									.getWorkorderId());

							if (!confidential) {

								item.workorderId = item.getWorkorderId();
								item.number = item.getNumber();
								item.name = item.getName();
								item.priority = item.getPriority();
								wo.add(item);
							}
						} else {
							item.workorderId = item.getWorkorderId();
							item.number = item.getNumber();
							item.name = item.getName();
							item.priority = item.getPriority();
							wo.add(item);

						}
					}
				}
			}
		}

	}

	/**
	 * Returns true when the order must be hidden from the session's user. If the order has any
	 * WOCC entries, only an entry whose cid equals the employee id and whose company matches the
	 * type letter makes it visible. Otherwise only the creator or the owner sees it. Example:
	 * employee 7 with entries only for cids 3 and 9 gets true even as creator, because the entry
	 * list is checked first.
	 */
	public boolean checkConfidential(int id) {

		WorkOrder order = Helper_WorkOrder.getOrder(mContext, id);
		WOCC[] interested = Helper_WOCC.getWO(mContext, id);

		// The type letter is "S" when the session's company id is above zero and "E" otherwise; it
		// is compared to each entry's company ignoring case.
		String Ctype = (sess.getCompany() > 0) ? "S" : "E";

		if (interested != null && interested.length > 0) {

			for (WOCC i : interested) {

				if (i.getCid() == sess.getSession_eid()
						&& i.getCompany().equalsIgnoreCase(Ctype)) {
					return false;
				}
			}
			return true;
		}

		if (order.getCreator() != sess.getSession_eid()
				&& order.getOwner() != sess.getSession_eid()) {
			return true;
		}

		return false;
	}

	/**
	 * The position serves as the id, which is why hasStableIds returns false.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returning null lets the host use its default loading view.
	 */
	@Override
	public RemoteViews getLoadingView() {
		
		return null;
	}

	/**
	 * Builds one row for the mode read fresh from the preferences, which can differ from the mode
	 * the lists were loaded in. An out-of-range position returns null. Mode 1 shows number, name,
	 * category colours and a priority badge. Mode 2 shows a category's total and six counts, each
	 * from its own query. Any other mode returns the view built by the previous call.
	 */
	@Override
	public RemoteViews getViewAt(int position) {

		L.i("TAG_OVER", " getViewAt TAG_OVER");
		settingsPreferences = mContext
				.getSharedPreferences("OVERVIEW_ALL", Context.MODE_MULTI_PROCESS);

		if (settingsPreferences != null) {
			viewSingleCategory = settingsPreferences.getInt(
					"single", 2);
		}

		Intent fillInIntent = null;
		switch (viewSingleCategory) {
		// One Category
		case 1:
			if (mContext != null) {
				mView = new RemoteViews(mContext.getPackageName(),
						R.layout.list_row);
				L.i("TAG_OVER", " getViewAt one case 1");

				// getCount reads the same freshly read mode, so the bound here is wo's size.
				if (position >= 0 && position < getCount()) {
					listItemWO = wo.get(position);
					mView.setTextViewText(R.id.heading, listItemWO.getNumber());
					L.i("TAG_OVER",
							"getViewAt one case 1" + listItemWO.getNumber());
					mView.setTextViewText(R.id.content, listItemWO.getName());

					mView.setTextViewText(R.id.txvWidgetTitle, "MY TASKS");

					WorkOrderCatgeory cat = Helper_WorkorderCategory
							.getCategory(mContext, listItemWO.getCategory());
					if (cat != null) {
						mView.setTextViewText(R.id.category, cat.getName());
						// A colour is applied only when it is a 7-character string such as
						// "#1A2B3C", the #RRGGBB form that Color.parseColor accepts.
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

					// Priority 1 shows LOW and 2 shows MEDIUM; every other value, including 3 and
					// 0, shows HIGH.
					if (listItemWO.getPriority() == 1) {
						mView.setTextViewText(R.id.priority, "LOW");
						mView.setInt(R.id.priority, "setBackgroundColor",
								Color.parseColor("#008000"));
					} else if (listItemWO.getPriority() == 2) {

						mView.setTextViewText(R.id.priority, "MEDIUM");
						mView.setInt(R.id.priority, "setBackgroundColor",
								Color.parseColor("#EC9D14"));
					} else {
						mView.setTextViewText(R.id.priority, "HIGH");
						mView.setInt(R.id.priority, "setBackgroundColor",
								Color.parseColor("#C00000"));
					}
				} else {
					return null;
				}

				fillInIntent = new Intent();
				fillInIntent.setAction("viewTask");
				// "backToAll" marks a click from the single-category list, whereas mode 2 puts the
				// category id in this extra.
				fillInIntent.putExtra("EXTRA_STRING", "backToAll");
				mView.setOnClickFillInIntent(R.id.listViewItem, fillInIntent);

			}
			break;

		// All
		case 2:
			if (mContext != null) {
				mView = new RemoteViews(mContext.getPackageName(),
						R.layout.list_row_category_widget_all);
				L.i("TAG_OVER", " getViewAt all");
				if (position >= 0 && position < getCount()) {

					listItem = woCategory.get(position);
					items = new ArrayList<WorkOrder>();
					String query = "status='1'AND category='"
							+ listItem.getWocategoryId() + "'";
					FILTER_LIMIT = "";

					// The project restriction is rebuilt for each row from the employee's
					// permitted project ids; with no ids no clause is added and the counts cover
					// all projects.
					if (projectLimited) {
						String[] PIDS = Helper_ProjectPermissions
								.getEmployee(mContext, sess.getSession_eid());

						if (PIDS.length > 0) {

							FILTER_LIMIT += " AND projectid IN ("
									+ util_String.implode(
											",", PIDS) + ")  ";

							L.i("TAG_OVER", "projectLimited");
						}
					}

					// The category restriction becomes a projectid IN list of the projects
					// belonging to the permitted category.
					if (categoryLimited) {
						ArrayList<String> pids = new ArrayList<String>();

						ProjectPermissions pp = Helper_ProjectPermissions
								.getUserCategoryPermission(mContext,
										sess.getSession_eid());

						if (pp != null) {

							Project[] projects = Helper_Project
									.getAllProjectsforCategory(mContext,
											pp.getCatid());

							if (projects != null && projects.length > 0) {
								for (Project p : projects) {
									pids.add("" + p.getProjectid());
								}
							}

							FILTER_LIMIT += " AND projectid IN ("
									+ util_String.implode(
											", ", pids.toArray(new String[pids.size()])) + ")";
						}
					}

					// The same FILTER_LIMIT goes onto all six queries so every count in the row
					// uses one scope.
					query += FILTER_LIMIT;

					L.i("TAG_OVER", "query " + query);
					String order = "duedate ASC";
					items = Helper_WorkOrder._execute(mContext, query, order);
					if (items != null) {
						mView.setTextViewText(R.id.heading, listItem.getName()
								+ " ( " + items.size() + " ) ");
					} else {
						mView.setTextViewText(R.id.heading, listItem.getName());
					}

					// prioritylow
					prioritylow = new ArrayList<WorkOrder>();
					String queryLow = "status='1'AND priority='1'AND category='"
							+ listItem.getWocategoryId() + "'";

					queryLow += FILTER_LIMIT;
					String orderLow = "duedate ASC";
					prioritylow = Helper_WorkOrder._execute(mContext, queryLow,
							orderLow);

					if (prioritylow != null) {
						mView.setTextViewText(R.id.priority_low, "LOW ( "
								+ prioritylow.size() + " )");
					} else {
						mView.setTextViewText(R.id.priority_low, "LOW");
					}
					priorityMedium = new ArrayList<WorkOrder>();
					String queryMed = "status='1'AND priority='2'AND category='"
							+ listItem.getWocategoryId() + "'";

					queryMed += FILTER_LIMIT;
					String orderMed = "duedate ASC";
					priorityMedium = Helper_WorkOrder._execute(mContext,
							queryMed, orderMed);
					if (priorityMedium != null) {
						mView.setTextViewText(R.id.priority_midium, "MEDIUM ( "
								+ priorityMedium.size() + " )");
					} else {
						mView.setTextViewText(R.id.priority_midium, "MEDIUM");
					}
					priorityHigh = new ArrayList<WorkOrder>();
					String queryH = "status='1'AND priority='3'AND category='"
							+ listItem.getWocategoryId() + "'";

					queryH += FILTER_LIMIT;
					String orderH = "duedate ASC";
					priorityHigh = Helper_WorkOrder._execute(mContext, queryH,
							orderH);
					if (priorityHigh != null) {
						mView.setTextViewText(R.id.priority_high, "HIGH ( "
								+ priorityHigh.size() + " )");
					} else {
						mView.setTextViewText(R.id.priority_high, "HIGH");
					}
					due = new ArrayList<WorkOrder>();
					// Due dates are compared in seconds. Example: with now at 1,000,000,000,000
					// ms, (1,000,000,000,000 + 604,800,000) / 1000 = 1,000,604,800, so DUE counts
					// orders due more than a week ahead.
					String querydue = "status='1'AND duedate>'"
							+ ((((System.currentTimeMillis() + F_WEEK)) / 1000))
							+ "'AND category='" + listItem.getWocategoryId()
							+ "'";

					querydue += FILTER_LIMIT;
					L.i("TAG_QUERY_DUE", querydue);
					String orderdue = "duedate ASC";
					due = Helper_WorkOrder._execute(mContext, querydue,
							orderdue);
					if (due != null) {
						mView.setTextViewText(R.id.due, "DUE ( " + due.size()
								+ " )");
					} else {
						mView.setTextViewText(R.id.due, "DUE");
					}
					dueNow = new ArrayList<WorkOrder>();
					// NOW counts orders due after now and before one week ahead, both ends
					// excluded. An order due exactly at either bound falls into none of DUE, NOW
					// or OVERDUE.
					String querynow = "status='1'AND duedate<'"
							+ ((((System.currentTimeMillis() + F_WEEK)) / 1000))
							+ "' AND duedate>'"
							+ (System.currentTimeMillis() / 1000)
							+ "' AND category='" + listItem.getWocategoryId()
							+ "'";

					querynow += FILTER_LIMIT;
					L.i("TAG_QUERY_NOW", querynow);

					String ordernow = "duedate ASC";
					dueNow = Helper_WorkOrder._execute(mContext, querynow,
							ordernow);
					if (dueNow != null) {
						mView.setTextViewText(R.id.present, "NOW ( "
								+ dueNow.size() + " )");
					} else {
						mView.setTextViewText(R.id.present, "NOW");
					}

					// overdue
					overdue = new ArrayList<WorkOrder>();
					String queryoverdue = "status='1'AND duedate<'"
							+ (System.currentTimeMillis() / 1000)
							+ "'AND category='" + listItem.getWocategoryId()
							+ "'";

					queryoverdue += FILTER_LIMIT;
					L.i("TAG_QUERY_OVER", queryoverdue);

					String orderoverdue = "duedate ASC";
					overdue = Helper_WorkOrder._execute(mContext, queryoverdue,
							orderoverdue);

					if (overdue != null) {
						mView.setTextViewText(R.id.overdue, "OVERDUE ( "
								+ overdue.size() + " )");
					} else {
						mView.setTextViewText(R.id.overdue, "OVERDUE");
					}

					// Badge colours are fixed: green for DUE and LOW, amber for NOW and MEDIUM,
					// red for OVERDUE and HIGH, the same colours as mode 1's priority badge.
					mView.setInt(R.id.due, "setBackgroundColor",
							Color.parseColor("#008000"));
					mView.setInt(R.id.present, "setBackgroundColor",
							Color.parseColor("#EC9D14"));
					mView.setInt(R.id.overdue, "setBackgroundColor",
							Color.parseColor("#C00000"));

					mView.setInt(R.id.priority_low, "setBackgroundColor",
							Color.parseColor("#008000"));
					mView.setInt(R.id.priority_midium, "setBackgroundColor",
							Color.parseColor("#EC9D14"));
					mView.setInt(R.id.priority_high, "setBackgroundColor",
							Color.parseColor("#C00000"));

					if (listItem.getBackground() != null
							&& !listItem.getBackground().equalsIgnoreCase("")
							&& listItem.getBackground().length() == 7) {
						mView.setInt(R.id.heading, "setBackgroundColor",
								Color.parseColor(listItem.getBackground()));
					}

					if (listItem.getFont() != null
							&& !listItem.getFont().equalsIgnoreCase("")
							&& listItem.getFont().length() == 7) {
						mView.setInt(R.id.heading, "setTextColor",
								Color.parseColor(listItem.getFont()));
					}

					mView.setTextViewText(R.id.txvWidgetTitle,
							"TASK CATEGORY OVERVIEW ALL");

				}

				else {
					return null;
				}

				fillInIntent = new Intent();
				fillInIntent.setAction("viewTask");

				// The click carries this row's category id as text.
				fillInIntent.putExtra("EXTRA_STRING",
						listItem.getWocategoryId() + "");

				L.i("TAG_CAT", listItem.getWocategoryId() + "catid");

				mView.setOnClickFillInIntent(R.id.listViewItem, fillInIntent);

			}
			break;
		}

		return mView;
	}

	/**
	 * Two row layouts are in use: list_row for mode 1 and list_row_category_widget_all for mode 2.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Loads the lists once when the factory is created; onDataSetChanged repeats the same load
	 * whenever the widget's data is refreshed.
	 */
	@Override
	public void onCreate() {

		L.i("TAG_OVER", "onCreate");
		initData();
	}

	@Override
	public void onDataSetChanged() {

		L.i("TAG_OVER", "onDataSetChanged");
		initData();
	}

	/**
	 * Empties both lists, so getCount returns 0 until initData runs again.
	 */
	@Override
	public void onDestroy() {

		L.i("TAG", "onDestroy");
		if (woCategory != null)
			woCategory.clear();
		if (wo != null)
			wo.clear();

	}

}
