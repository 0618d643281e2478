/*
 * Shows the session employee's interested-in work orders as a list, narrowed and ordered by the
 * filter in the fragment arguments. onCreateView reads FILTER_TYPE, FILTER_TEXT and LAST_SCROLL
 * and turns them into an SQL selection and sort order. It loads work orders through
 * Helper_WorkOrder and binds them to a MyTasksLayout, or shows an error message when none match.
 * Row taps and the first visible row go to the host through clickBack and scrollUpdate, which
 * onAttach takes from the activity. If the layout has a company logo view, the logo is scaled to
 * fit the screen.
 */
package com.tormevel.flextask.ui.interested;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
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
import com.tormevel.flexlibrary.content.helper.data.Helper_WOCC;
import com.tormevel.flexlibrary.content.helper.data.Helper_WorkOrder;
import com.tormevel.flexlibrary.content.model.data.Employee;
import com.tormevel.flexlibrary.content.model.data.WorkOrder;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flextask.R;
import com.tormevel.flextask.ui.mytasks.MyTasksLayout;
import com.tormevel.flextask.utils.TaskFilters;
import com.tormevel.utilities.L;
import com.tormevel.utilities.util_Persist;
import com.tormevel.utilities.util_PhotoManipulation;
import com.tormevel.utilities.util_String;

import java.util.ArrayList;
import java.util.HashMap;

public class InterestedTasks extends Fragment {

	// Objects & variables:
	int _scroll;
	private Activity context;
	MyTasksLayout mAdapterDetails;
	/**
	 * Host activity, set in onAttach; receives the work order id parsed from a tapped row's tag.
	 */
	clickBack mCallbacks;
	/**
	 * Host activity, set in onAttach; receives the index of the first visible row while the list
	 * scrolls.
	 */
	scrollUpdate mScroll;
	Session sess;
	View view;

	public interface clickBack {
		void onWOClick(int workOrderId);
	}

	public interface scrollUpdate {
		void updateScroll(int scroll);
	}

	ContentProviderClient mCpc;
	Cursor mCursor = null;
	ListView adapterHolder;
	ArrayList<HashMap<String, String>> Items; // Retain the table list returned
	/**
	 * Holds a TaskFilters constant and defaults to 0 when there are no arguments. Depending on it,
	 * FILTER_TEXT is a project id, a category id or a sort label.
	 */
	int FILTER_TYPE = 0;
	String FILTER_TEXT = "";
	// Without CC rows no task matches.
	String _Filter = " AND _id in ()";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		L.i("INTERESTED", "ONCREATEVIEW");
		this.context = this.getActivity();
		sess = util_Persist.retrieveSession(context);

		Bundle bundle = getArguments();
		if (bundle != null) {
			FILTER_TYPE = bundle.getInt("FILTER_TYPE", 0);
			FILTER_TEXT = bundle.getString("FILTER_TEXT", "");
			// Row index to scroll to after loading; only values above 0 are applied.
			_scroll = bundle.getInt("LAST_SCROLL", 0);
		}
		L.i("INTERESTED", "Filter Type: " + FILTER_TYPE);
		L.i("INTERESTED", "Filter TEXT: " + FILTER_TEXT);
		// Get the filter from the query
		ArrayList<HashMap<String, String>> Items = new ArrayList<HashMap<String, String>>();
		String[] _IDS = Helper_WOCC.getWOIDsForCC(context, sess.getSession_eid());
		if (_IDS.length > 0) {
			_Filter = " AND _id in (" + util_String.implode(", ", _IDS) + ")";
		}

		// Base selection; the project and category cases replace it, while FILTER_NONE and
		// FILTER_ORDER keep it.
		String query = "status in (1, 5) AND startdate<'" + System.currentTimeMillis() / 1000 + "'" + _Filter;
		String order = "duedate ASC";
		switch (FILTER_TYPE) {
			case TaskFilters.FILTER_NONE:
				break;
			case TaskFilters.FILTER_PROJECT:
				// Filter by project, quotes escaped for the SQL literal
				query = "projectid='" + FILTER_TEXT.replace("'", "''") + "'" + " AND " + "status" + " in (1, 5) AND " + "startdate" + "<'" + System.currentTimeMillis() / 1000 + "'"
						+ _Filter;
				break;
			case TaskFilters.FILTER_CATEGORY:
				// Filter by category, quotes escaped for the SQL literal
				query = "category='" + FILTER_TEXT.replace("'", "''") + "'" + " AND " + "status" + " in (1, 5) AND " + "startdate" + "<'" + System.currentTimeMillis() / 1000 + "'"
						+ _Filter;
				break;
			case TaskFilters.FILTER_ORDER:
				// Holds order information
				String[] parts = FILTER_TEXT.split(" - ");
				// "Start Date - DESC" splits into ["Start Date", "DESC"] and gives "startdate
				// DESC". A label without " - " yields a single part, so "Foo" gives "duedate "
				// with no direction.
				if (parts[0].equalsIgnoreCase("Start Date")) {
					order = "startdate " + (parts.length > 1 ? parts[1] : "");
				}
				else {
					order = parts.length > 1 ? parts[1] : "";
					order = "duedate " + order;
				}
				break;
		}
		// Load up this users work orders
		ArrayList<WorkOrder> wolist = Helper_WorkOrder._execute(context, query, order);
		// A null or empty result takes the error branch below.
		if (wolist != null && wolist.size() > 0) {
			L.i("WO", "Size: " + wolist.size());
			view = inflater.inflate(R.layout.list_background, null);
			mAdapterDetails = new MyTasksLayout(context, R.layout.list_workorder_item, wolist);
			adapterHolder = (ListView) view.findViewById(R.id.list_clear);
			adapterHolder.setAdapter(mAdapterDetails);
			// Set the click listener so workorder is retrievable
			adapterHolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
					LinearLayout v = (LinearLayout) itemView.findViewById(R.id.wo_item_wrapper);
					// The row wrapper's tag holds the work order id as text, and parseInt turns it
					// back into the int the host expects.
					mCallbacks.onWOClick(Integer.parseInt(v.getTag().toString()));
				}
			});
			adapterHolder.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Reported once rows are shown, row 0 too, so scrolling back to the top
					// resets the host's position.
					if (visibleItemCount > 0) {
						mScroll.updateScroll(firstVisibleItem);
					}
				}
			});
			if (_scroll > 0) {
				// Jumps straight to the saved row; 0 needs no call because the list starts at the
				// top.
				adapterHolder.setSelection(_scroll);
			}
		}
		else {
			view = inflater.inflate(R.layout.list_error_background, container, false);
			TextView error = (TextView) view.findViewById(R.id.error_box);
			Session sess = util_Persist.retrieveSession(context);
			// The employee's first name personalises the message; with no matching employee, the
			// plain "No Tasks" text stays.
			Employee emp = Helper_Employee.getEmployeeForUserId(context, sess.getSession_eid());
			error.setText("No Tasks");
			if (emp != null) {
				error.setText("No Interested In Tasks for " + emp.getFirstname());
			}
		}
		ConnectionState cState = util_Persist.retrieveConnectionState(context);
		ImageView logo = (ImageView) view.findViewById(R.id.home_companylogo);
		if (logo != null) {
			Drawable bm = util_PhotoManipulation.getImageDrawable(context, cState.getClogo(), "");
			// Sizing of logo
			if (bm != null) {
				logo.setImageDrawable(bm);
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				// Fits the logo inside the screen at 90%. For a 1080x1920 screen and a 500x200
				// logo, scaleW is 2.16 and scaleH is 9.6. The smaller, 2.16, is used, giving
				// 972x388 pixels, so neither side overflows.
				float scaleW = (float) size.x / (float) bm.getIntrinsicWidth();
				float scaleH = (float) size.y / (float) bm.getIntrinsicHeight();
				float scale = scaleW > scaleH ? scaleH : scaleW; // Pick our scale based on the minimum scale (aka the one needed the need scaling to x% size)
				int _width = (int) (bm.getIntrinsicWidth() * scale * .9); // Calculate width of the bitmap
				int _height = (int) (bm.getIntrinsicHeight() * scale * .9); // Calculate height of the bitmap
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(_width, _height);// Settings for our image size
				params.addRule(RelativeLayout.CENTER_IN_PARENT); // Keep center
				logo.setLayoutParams(params);
			}
		}
		L.i("INTERESTED", "RETURNING");
		return view;
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		L.i("INTERESTED", "ATTACH");
		// Both interfaces are cast from the same activity, so the host must implement clickBack
		// and scrollUpdate.
		mCallbacks = (clickBack) activity;
		mScroll = (scrollUpdate) activity;
		// Activities containing this fragment must implement its callbacks
		if (!(activity instanceof clickBack)) {
			throw new IllegalStateException("List Activity must implement fragment's callbacks.");
		}
	}
}
