/*
 * Shows the unassigned work orders a user may see, optionally filtered or sorted through the
 * fragment arguments. onCreateView reads FILTER_TYPE, FILTER_TEXT and LAST_SCROLL and narrows the
 * base query by the user group's project access mode. It then replaces or reorders that query per
 * the filter, runs it through Helper_WorkOrder, and shows either the list or a "No Unassigned
 * Tasks" view. Row taps and the first visible row go to the host activity through clickBack and
 * scrollUpdate, both stored in onAttach. A company logo, when the layout has one, is scaled to fit
 * the screen.
 */
package com.tormevel.flextask.ui.unassigned;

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

import com.tormevel.flexlibrary.content.helper.data.Helper_Project;
import com.tormevel.flexlibrary.content.helper.data.Helper_ProjectPermissions;
import com.tormevel.flexlibrary.content.helper.data.Helper_Usergroups;
import com.tormevel.flexlibrary.content.helper.data.Helper_WorkOrder;
import com.tormevel.flexlibrary.content.model.data.Project;
import com.tormevel.flexlibrary.content.model.data.ProjectPermissions;
import com.tormevel.flexlibrary.content.model.data.Usergroup;
import com.tormevel.flexlibrary.content.model.data.WorkOrder;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flextask.R;
import com.tormevel.flextask.utils.TaskFilters;
import com.tormevel.utilities.L;
import com.tormevel.utilities.util_Persist;
import com.tormevel.utilities.util_PhotoManipulation;
import com.tormevel.utilities.util_String;

import java.util.ArrayList;
import java.util.HashMap;

public class UnassignedTasks extends Fragment {
	private Activity context;
	Cursor mCursor = null;
	ContentProviderClient mCpc;
	clickBack mCallbacks;
	UnassignedTasksLayout mAdapterDetails;
	Session sess;
	ArrayList<HashMap<String, String>> Items;
	ListView adapterHolder;


	View view;
	/**
	 * Set in onCreateView from the user group; when true, the collected ids are appended as an IN
	 * restriction on category or projectid.
	 */
	boolean categoryLimited;
	boolean projectLimited;
	/**
	 * These defaults mean no filter, the base order and no scroll restore when arguments are
	 * absent.
	 */
	int FILTER_TYPE = 0;
	String FILTER_TEXT = "";
	int _scroll = 0;
	scrollUpdate mScroll;

	public interface clickBack{
		void onItemClick(int workOrderId);
	}
	public interface scrollUpdate{
		void updateScroll(int position);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		L.i("CURRENT", "ONCREATEVIEW");
		context = getActivity();
		sess = util_Persist.retrieveSession(context);

		
		Bundle bundle = getArguments();
		if(bundle != null){
			FILTER_TYPE = bundle.getInt("FILTER_TYPE", 0);
			FILTER_TEXT = bundle.getString("FILTER_TEXT", "");
			_scroll = bundle.getInt("LAST_SCROLL", 0);
		}


		Project[] pd = null;
		ArrayList<String> ids = new ArrayList<String>();
		Usergroup usergroup = Helper_Usergroups.getGroupForId(context, sess.getSession_usergroup());
		projectLimited = false;
		categoryLimited = false;
		// Access mode 0 sees all projects unrestricted, 1 limits to the employee's projects, and 2
		// limits by the employee's category permission. Any other value leaves both flags false,
		// so the query is not narrowed.
		switch (usergroup.getSelectprojects()) {
		case 0: // All projects				
			pd = Helper_Project.getAllProjects(context);
			L.i("TAG_OVER", "All");

			if(pd == null || pd.length == 0){
				L.i("USER", "All pd null");

			}
			break;
		case 1: // Limited Projects
			L.i("TAG_OVER", "Limited project");
			pd = Helper_Project.getAllProjectsforEmployee(context, sess.getSession_eid());
			projectLimited = true;

			if(pd == null || pd.length == 0){
				L.i("USER", "Limited null");

			}else{
				for (Project p : pd)
					ids.add(p.getProjectid()+"");
			}

			break;
		case 2: // Category Permissions
			L.i("TAG_OVER", "Project Category Filter");
			ProjectPermissions pp = Helper_ProjectPermissions.getUserCategoryPermission(context, sess.getSession_eid());
			// Without a permission row the flag stays false and the query is not narrowed by
			// category.
			if(pp!=null){
				pd = Helper_Project.getAllProjectsforCategory(context, pp.getCatid());
				categoryLimited = true;

				if(pd == null || pd.length == 0){
					L.i("USER", "Project Category Filter null");

				}else{
					for (Project p : pd)
						ids.add(p.getCategoryid()+"");
				}
			}
			break;		

		}
		L.i("CURRENT", "Filter Type: "+FILTER_TYPE);
		L.i("CURRENT", "Filter TEXT: "+FILTER_TEXT);
		ArrayList<WorkOrder> wolist = new ArrayList<WorkOrder>();
		String query = "companyid='0' AND owner='0' AND status='1'AND startdate<'" +System.currentTimeMillis()/1000 +"'";
		// For example, ids 3 and 8 with projectLimited append " AND projectid in (3, 8)".
		if(categoryLimited)query +=" AND category in ("+util_String.implode(", ", ids.toArray(new String[ids.size()]))+")";
		if(projectLimited)query +=" AND projectid in ("+util_String.implode(", ", ids.toArray(new String[ids.size()]))+")";
		String order = "duedate ASC";
		switch (FILTER_TYPE) {
		case TaskFilters.FILTER_PROJECT:
			// Project and category filters replace the whole query, so the access restriction is
			// appended again. Single quotes in FILTER_TEXT are doubled to stay inside the SQL
			// literal, e.g. a'b becomes a''b.
			query = "projectid='" +FILTER_TEXT.replace("'", "''")+ "' AND companyid='0' AND owner='0' AND status='1'AND startdate<'" +System.currentTimeMillis()/1000 +"'";
			if(categoryLimited)query +=" AND category in ("+util_String.implode(", ", ids.toArray(new String[ids.size()]))+")";
			if(projectLimited)query +=" AND projectid in ("+util_String.implode(", ", ids.toArray(new String[ids.size()]))+")";
			break;
		case TaskFilters.FILTER_CATEGORY:
			query = "category='" +FILTER_TEXT.replace("'", "''")+ "' AND companyid='0' AND owner='0' AND status='1' AND startdate<'" +System.currentTimeMillis()/1000 +"'";
			if(categoryLimited)query +=" AND category in ("+util_String.implode(", ", ids.toArray(new String[ids.size()]))+")";
			if(projectLimited)query +=" AND projectid in ("+util_String.implode(", ", ids.toArray(new String[ids.size()]))+")";
			break;
		case TaskFilters.FILTER_ORDER: // SORT
			// A label such as "Due Date - DESC" splits into ["Due Date", "DESC"] and gives
			// "duedate DESC"; "Start Date - ASC" gives "startdate ASC". Any other first part falls
			// back to duedate, and text without " - " leaves the order with no direction.
			String[] parts = FILTER_TEXT.split(" - ");
			if(parts[0].equalsIgnoreCase("Start Date"))order = "startdate " + (parts.length > 1 ? parts[1] : "");
			else {
				String dir = parts.length > 1 ? parts[1] : "";
				order = "duedate " + dir;
			}
			break;
		case TaskFilters.FILTER_NONE:
		default:
			break;

		}
		wolist =  Helper_WorkOrder._execute(context,query,order);
		// A null or empty result shows the error view instead of the list.
		if(wolist != null && wolist.size() > 0){
			L.i("WO", "Size: "+wolist.size());

			view = inflater.inflate(R.layout.list_background, null);
			mAdapterDetails = new UnassignedTasksLayout(context,R.layout.list_workorder_item, wolist);
			adapterHolder = (ListView) view.findViewById(R.id.list_clear);
			adapterHolder.setAdapter(mAdapterDetails);
			adapterHolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					LinearLayout v = (LinearLayout)view.findViewById(R.id.wo_item_wrapper);
					// The row wrapper's tag is parsed as the work order id passed to the host; a
					// non-numeric tag makes parseInt throw.
					mCallbacks.onItemClick(Integer.parseInt(v.getTag().toString()));
					L.i("TAG","position"+position);

				}
			});
			adapterHolder.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Reported once rows are shown, row 0 too, so returning to the top resets it.
					if (visibleItemCount > 0) 
						mScroll.updateScroll(firstVisibleItem);

				}
			});


			// Jumps to the LAST_SCROLL row; 0 is skipped since a new list already starts at row 0.
			if (_scroll > 0) 
				adapterHolder.setSelection (_scroll);
		}else{
			view= inflater.inflate(R.layout.list_error_background, container, false);
			TextView error=((TextView) view.findViewById(R.id.error_box));
			error.setText("No Unassigned Tasks");
		}
		ConnectionState cState =  util_Persist.retrieveConnectionState(context);
		ImageView logo = ((ImageView) view.findViewById(R.id.home_companylogo));
		// Looked up in whichever layout was inflated; skipped when that layout has no logo view or
		// no image loads.
		if(logo != null){
			Drawable bm = util_PhotoManipulation.getImageDrawable(context, cState.getClogo(),"");
			if(bm != null){
				logo.setImageDrawable(bm);

				Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);

				// The smaller of the width and height ratios keeps the whole image on screen, then
				// 90% of that is used. For example, a 540x270 image on a 1080x1920 screen gives
				// ratios 2 and about 7.1, scale 2, size 972x486.
				float _scaleW = (float) size.x / bm.getIntrinsicWidth();
				float _scaleH = (float) size.y / bm.getIntrinsicHeight();
				float scale = _scaleW > _scaleH ? _scaleH : _scaleW;

				int _width = (int) (bm.getIntrinsicWidth() * scale * 0.90);
				int _height = (int) (bm.getIntrinsicHeight() * scale* 0.90);	        


				RelativeLayout.LayoutParams params =
						new RelativeLayout.LayoutParams(_width, _height);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				logo.setLayoutParams(params);

			}
		}
		L.i("CURRENT", "RETURNING");
		return view;

	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		L.i("CURRENT", "ATTACH");
		// The host activity must implement both clickBack and scrollUpdate; the list listeners
		// call them without null checks.
		mCallbacks = (clickBack)activity;
		mScroll = (scrollUpdate)activity;
		if (!(activity instanceof clickBack)) {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}


	}



}
