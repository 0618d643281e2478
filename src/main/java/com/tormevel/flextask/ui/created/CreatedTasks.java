/*
 * Shows the signed-in employee's started, status-1 work orders as a list, narrowed or re-sorted by
 * the filter in the fragment arguments. onCreateView reads the arguments, builds a where clause
 * and sort order, and queries the orders. It then inflates either the list layout or an error
 * layout naming the employee. Row taps and scroll position go to the host activity, which must
 * implement both clickBack and scrollUpdate, and a company logo view in whichever layout is shown
 * is sized to fit the screen.
 */
package com.tormevel.flextask.ui.created;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormevel.flexlibrary.content.helper.data.Helper_Employee;
import com.tormevel.flexlibrary.content.helper.data.Helper_WorkOrder;
import com.tormevel.flexlibrary.content.model.data.Employee;
import com.tormevel.flexlibrary.content.model.data.WorkOrder;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flextask.R;
import com.tormevel.flextask.utils.TaskFilters;
import com.tormevel.utilities.L;
import com.tormevel.utilities.util_Persist;
import com.tormevel.utilities.util_PhotoManipulation;

import java.util.ArrayList;
import java.util.HashMap;

public class CreatedTasks extends Fragment {
	Cursor mCursor = null;
	private Activity context;
	ContentProviderClient mCpc;
	ArrayList<HashMap<String, String>> Items;

	clickBack mCallbacks;
	scrollUpdate mScroll;

	/* Filter Type */
	int FILTER_TYPE = 0;
	/**
	 * Holds the filter value, which depends on FILTER_TYPE: a project id, a category id, or a sort
	 * label such as "Start Date - DESC". FILTER_TYPE 0 applies no filter.
	 */
	String FILTER_TEXT = "";
	/**
	 * First visible row to restore, taken from the LAST_SCROLL argument; 0 leaves the list at the
	 * top.
	 */
	int _scroll = 0;

	ListView adapterHolder;
	CreatedTasksLayout mAdapterDetails;

	Session sess;
	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		L.i("CURRENT", "ONCREATEVIEW");

		context = getActivity();

		sess = util_Persist.retrieveSession(context);

		Bundle bundle = this.getArguments();
		if (bundle != null) {
			FILTER_TYPE = bundle.getInt("FILTER_TYPE", 0);
			FILTER_TEXT = bundle.getString("FILTER_TEXT", "");
			_scroll = bundle.getInt("LAST_SCROLL", 0);
		}

		L.i("CURRENT", "Filter Type: " + FILTER_TYPE);
		L.i("CURRENT", "Filter TEXT: " + FILTER_TEXT);

		ArrayList<WorkOrder> wolist = new ArrayList<WorkOrder>();

		String creator = DatabaseUtils.sqlEscapeString(String.valueOf(sess.getSession_eid()));
		// The default query matches the escaped session employee id as creator, status 1, and a
		// start time, in Unix seconds, already passed. A filter case below either rebuilds this
		// clause or only changes the order.
		String where = "creator=" + creator + " AND status='1'AND startdate<'" + (System.currentTimeMillis() / 1000) + "'";
		String orderBy = "duedate ASC";

		// Project and category filters each rebuild the full clause with one extra escaped column
		// test; any other type keeps the defaults.
		switch (FILTER_TYPE) {
		case TaskFilters.FILTER_PROJECT:
			/* Project */
			where = "projectid=" + DatabaseUtils.sqlEscapeString(FILTER_TEXT) + " AND creator=" + creator + " AND status='1'AND startdate<'" + (System.currentTimeMillis() / 1000) + "'";
			break;
		case TaskFilters.FILTER_CATEGORY:
			/* Category */
			where = "category=" + DatabaseUtils.sqlEscapeString(FILTER_TEXT) + " AND creator=" + creator + " AND status='1' AND startdate<'" + (System.currentTimeMillis() / 1000) + "'";
			break;
		case TaskFilters.FILTER_ORDER:
			/* Order by - start date / due date - ASC / DESC */

			String[] parts = FILTER_TEXT.split(" - ");

			// "Due Date - DESC" splits to ["Due Date", "DESC"] and gives "duedate DESC"; "Start
			// Date" alone gives "startdate ASC"; any other first part that has a direction sorts
			// by due date.
			if (parts[0].equalsIgnoreCase("Start Date")) {
				orderBy = "startdate " + (parts.length > 1 ? sortDirection(parts[1]) : "ASC");
			} else if (parts.length > 1) {
				orderBy = "duedate " + sortDirection(parts[1]);
			} else {
				orderBy = "duedate ASC";
			}

			break;
		}

		

		// Replaces the empty list made above; the result may be null.
		wolist = Helper_WorkOrder._execute(context, where, orderBy);
		
		if (wolist != null && wolist.size()>0) {
			/* A list of workorders. */
			L.i("WO", "Size: " + wolist.size());

			view = inflater.inflate(R.layout.list_background, null);
			mAdapterDetails = new CreatedTasksLayout(context, R.layout.list_workorder_item, wolist);
			adapterHolder = (ListView) view.findViewById(R.id.list_clear);
			adapterHolder.setAdapter(mAdapterDetails);
			/* Callback to the activity clicked. */
			adapterHolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					LinearLayout v = (LinearLayout) view.findViewById(R.id.wo_item_wrapper);
					// The wrapper tag holds the work order id set by CreatedTasksLayout, parsed
					// back to an int for the activity.
					mCallbacks.onItemClick(Integer.parseInt(v.getTag().toString()));
				}
			});
			adapterHolder.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Reported once rows are shown, position 0 too, so returning to the top resets it.
					if (visibleItemCount > 0) {
						mScroll.updateScroll(firstVisibleItem);
					}
				}
			});
			// Restores the position reported earlier through updateScroll and passed back as
			// LAST_SCROLL.
			if (_scroll > 0) {
				adapterHolder.setSelection(_scroll);
			}

		} else {
			/* There are no created workorders */
			view = inflater.inflate(R.layout.list_error_background, container, false);

			TextView error = (TextView) view.findViewById(R.id.error_box);

			Session sess = util_Persist.retrieveSession(context);
			// Without an employee record the text stays "No Tasks".
			Employee emp = Helper_Employee.getEmployeeForUserId(context, sess.getSession_eid());

			error.setText("No Tasks");

			if (emp != null) {
				error.setText("No Created Tasks by " + emp.getFirstname());
			}
		}
		ConnectionState cState = util_Persist.retrieveConnectionState(context);

		/* Company logo, scaled to fit the screen */
		ImageView logo = (ImageView) view.findViewById(R.id.home_companylogo);
		// The lookup is null when the inflated layout has no logo view.
		if (logo != null) {
			Drawable bm = util_PhotoManipulation.getImageDrawable(context, cState.getClogo(), "");

			if (bm != null) {
				logo.setImageDrawable(bm);
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);

				float scaleW = (float) size.x / (float) bm.getIntrinsicWidth();
				float scaleH = (float) size.y / (float) bm.getIntrinsicHeight();

				// Leaves scaleH as the smaller of the two ratios, so the logo fits both screen
				// dimensions.
				if (!(scaleW > scaleH)) {
					scaleH = scaleW;
				}

				// Takes 90% of the fitted size. A 540x200 logo on a 1080x1920 screen gives scaleW
				// 2 and scaleH 9.6, so 2 is used and the logo becomes 972x360.
				int _width = (int) ((float) bm.getIntrinsicWidth() * scaleH * 0.9);
				int _height = (int) ((float) bm.getIntrinsicHeight() * scaleH * 0.9);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(_width, _height);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				logo.setLayoutParams(params);
			}
		}	
		L.i("CURRENT", "RETURNING");

		return view;
	}

	/**
	 * Fragments need a public no-argument constructor so the framework can re-create them;
	 * settings travel in the arguments bundle instead.
	 */
	public CreatedTasks() {
	}

	/**
	 * Any text other than DESC, after trimming and ignoring case, yields ASC, so only these two
	 * words reach the ORDER BY.
	 */
	private static String sortDirection(String text) {
		return "DESC".equalsIgnoreCase(text.trim()) ? "DESC" : "ASC";
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		L.i("CURRENT", "ATTACH");
		// The host must implement both interfaces; the list listeners call them without null
		// checks.
		mCallbacks = (clickBack) activity;
		mScroll = (scrollUpdate) activity;
		if (!(activity instanceof clickBack)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}
	}

	public interface clickBack {
		// Receive On Click Item;
		public void onItemClick(int id);
	}

	public interface scrollUpdate {
		// Receive the first visible list position
		public void updateScroll(int scroll);
	}
}
