/*
 * Builds the filter drawer for the interested-task list. onCreateView loads the session employee's
 * active, already-started work orders once into wolist. getArrayListProject and getArrayCategory
 * build their group entries from that list, so wolist must be filled before either runs. The
 * project, category and fixed sort-label groups go into a MenuListAdapter on an
 * ExpandableListView. A child tap becomes a TaskFilters type plus a value, which is passed to the
 * host activity through Callbacks; onAttach requires the host to implement that interface.
 */
package com.tormevel.flextask.ui.interested;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.tormevel.flexlibrary.content.helper.data.Helper_Project;
import com.tormevel.flexlibrary.content.helper.data.Helper_WOCC;
import com.tormevel.flexlibrary.content.helper.data.Helper_WorkOrder;
import com.tormevel.flexlibrary.content.helper.data.Helper_WorkorderCategory;
import com.tormevel.flexlibrary.content.model.data.Project;
import com.tormevel.flexlibrary.content.model.data.WorkOrder;
import com.tormevel.flexlibrary.content.model.data.WorkOrderCatgeory;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flexlibrary.ui.menu.MenuListAdapter;
import com.tormevel.flextask.R;
import com.tormevel.flextask.utils.TaskFilters;
import com.tormevel.utilities.L;
import com.tormevel.utilities.models.MenuParent;
import com.tormevel.utilities.util_Customer;
import com.tormevel.utilities.util_Persist;
import com.tormevel.utilities.util_String;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class InterestedMenu extends Fragment {
	// --------[Static]--------
	private static final String TAG = InterestedMenu.class.getSimpleName();

	/**
	 * Label shown in a group that has no entries; it is stored under the key "0", so the group
	 * still has one child to show.
	 */
	private static final String NO_ELEMENTS = "...";
	private static final boolean DEBUG = true;

	// --------[Interfaces]--------
	public interface Callbacks {
		/**
		 * type is FILTER_PROJECT, FILTER_CATEGORY or FILTER_ORDER from TaskFilters, or 0 for an
		 * unknown group. value is the child's tag text for the first two groups and the sort label
		 * itself, such as "Due Date - DESC", for the third.
		 */
		void filterClick(int type, String value);
	}

	// --------[Class variables/access]--------
	Context context;
	/**
	 * Work orders loaded in onCreateView; the project and category groups offer only ids found in
	 * this list.
	 */
	ArrayList<WorkOrder> wolist;
	// --------[Object Classes]--------
	ExpandableListView mExpandableList = null;
	// --------[Interfaces]--------
	private Callbacks mCallBacks;

	private ExpandableListView.OnChildClickListener mChildClickListener = new ExpandableListView.OnChildClickListener() {
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// Flat list position of the child, which holds when the other groups are collapsed.
			// With group 2 open and groups 0 and 1 closed, childPosition 2 gives 2 + 2 + 1 = 5:
			// three group rows come first, then children 0 and 1.
			String selectedItem = (String) parent.getItemAtPosition(childPosition + groupPosition + 1);
			// Stays 0 when groupPosition is not 0, 1 or 2.
			int TYPE = 0;
			switch (groupPosition) {
				case 0:
					TYPE = TaskFilters.FILTER_PROJECT;
					// For projects, the tag on the child's text view replaces the label read from
					// the list, so the callback gets the tag and not "site [reference]".
					TextView childText = (TextView) v.findViewById(R.id.menu_list_item_text_child);
					if (childText != null) {
						selectedItem = childText.getTag().toString(); // Get our tag!
					}
					break;
				case 1:
					TYPE = TaskFilters.FILTER_CATEGORY;
					L.i("TASK", "Filter category");
					childText = (TextView) v.findViewById(R.id.menu_list_item_text_child);
					if (childText != null) {
						selectedItem = childText.getTag().toString(); // Get our tag!
					}
					break;
				case 2:
					// The sort label is passed on unchanged; InterestedTasks splits it on " - "
					// into column and direction.
					TYPE = TaskFilters.FILTER_ORDER;
					break;
			}
			mCallBacks.filterClick(TYPE, selectedItem);
			// Returning false leaves the click unconsumed, so the list's default child-click
			// handling still runs.
			return false;
		}
	};

	// --------[Fragment/Activity Lifecycle]--------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this.getActivity();
		Session sess = util_Persist.retrieveSession(context);
		// Restricts the list to work orders linked to the session's eid.
		String[] _IDS = Helper_WOCC.getWOIDsForCC(context, sess.getSession_eid());
		// Without CC rows no task matches.
		String _Filter = " AND _id in ()";
		if (_IDS.length > 0) {
			_Filter = " AND _id in (" + util_String.implode(", ", _IDS) + ")";
		}
		// Selects work orders with status 1 or 5 whose startdate, in Unix seconds, is already
		// past, limited to the CC ids. InterestedTasks starts from the same base selection, so the
		// drawer entries come from the same set of work orders as the list.
		final String query = "status in (1, 5) AND startdate<'" + System.currentTimeMillis() / 1000 + "'" + _Filter;
		final String order = "duedate ASC";
		// Load all the work orders this customer manages
		wolist = Helper_WorkOrder._execute(context, query, order);
		inflater.inflate(R.layout.menu_list, null);
		// Get the list items
		View rootView = inflater.inflate(R.layout.menu_list, null);
		mExpandableList = (ExpandableListView) rootView.findViewById(R.id.expandableListViewMenu);
		// The list has no size until it is laid out, so the bounds are set after that.
		mExpandableList.post(new Runnable() {
			public void run() {
				// Places the group indicator in the last 50 pixels of the list's width, not at its
				// left edge.
				mExpandableList.setIndicatorBounds(mExpandableList.getRight() - 50, mExpandableList.getWidth());
			}
		});

		// Setup the setupListAdapter parents
		ArrayList<MenuParent> arrayParents = new ArrayList<MenuParent>();

		MenuParent parentProjectTitle = new MenuParent();
		// The group title is the customer-specific wording substituted for "%PROJECT%".
		parentProjectTitle.setTitle(util_Customer.replaceVariables(this.getActivity(), "%PROJECT%"));
		parentProjectTitle.setMapArrayChildren(this.getArrayListProject());
		parentProjectTitle.setType(1);
		arrayParents.add(parentProjectTitle);
		// Drop down setupListAdapter from workorder
		MenuParent parentCategoryTitle = new MenuParent();
		parentCategoryTitle.setTitle("Category");
		parentCategoryTitle.setMapArrayChildren(this.getArrayCategory());
		parentCategoryTitle.setType(1);
		arrayParents.add(parentCategoryTitle);

		MenuParent parentOrderTitle = new MenuParent();
		parentOrderTitle.setTitle("Organise");
		// The sort group takes a plain list, not a map, so its children carry no separate key.
		parentOrderTitle.setArrayChildren(this.getArraySort());
		arrayParents.add(parentOrderTitle);

		mExpandableList.setAdapter(new MenuListAdapter(this.getActivity(), arrayParents));
		mExpandableList.setOnChildClickListener(mChildClickListener);
		mExpandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Just scroll the drawer
				parent.smoothScrollToPosition(groupPosition);
				return false; // MUST RETURN FALSE TO OPEN CHILDREN!
			}
		});
		// Auto Collapse other children
		mExpandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapses every other expanded group so that only one is open at a time. The
				// flat-position lookup in mChildClickListener depends on this.
				for (int i = 0; i < mExpandableList.getChildCount(); i++) {
					if (i != groupPosition && mExpandableList.isGroupExpanded(i)) {
						mExpandableList.collapseGroup(i);
					}
				}
			}
		});
		return rootView;
	}

	/**
	 * Maps each project id to "sitename [reference]" for projects with at least one loaded work
	 * order, in the order Helper_Project returns them. Several work orders on one project add that
	 * id to activePids more than once, but the map key keeps one entry per project. If nothing is
	 * found, including when wolist is null or empty, the map holds only the "0" placeholder.
	 */
	public LinkedHashMap<String, String> getArrayListProject() {
		LinkedHashMap<String, String> prj = new LinkedHashMap<String, String>();
		String dataString = "";
		if (wolist != null && wolist.size() > 0) {
			// Get a list of each project that this WorkOrder applies to, then grab the properties we can use to filter.
			ArrayList<String> activePids = new ArrayList<String>();
			for (WorkOrder item : wolist) {
				activePids.add(item.getProjectid() + "");
			}
			// Now get all the projects! :D
			Project[] projectList = Helper_Project.getAllProjects_Filtered(context, activePids.toArray(new String[activePids.size()]));
			if (projectList.length > 0) {
				for (Project project : projectList) {
					dataString = project.getSitename() + " [" + project.getProjectReference() + "]";
					prj.put(project.getProjectid() + "", dataString);
				}
			}
		}
		if (prj.size() == 0) {
			prj.put("0", NO_ELEMENTS);
		}
		return prj;
	}

	/**
	 * Follows the same scheme as getArrayListProject: keyed by category id, labelled with the
	 * category name, and falling back to the "0" placeholder.
	 */
	public LinkedHashMap<String, String> getArrayCategory() {
		LinkedHashMap<String, String> items = new LinkedHashMap<String, String>();
		if (wolist != null && wolist.size() > 0) {
			// Get a list of each category that this WorkOrder applies to, then grab the properties we can use to filter.
			ArrayList<String> activeCids = new ArrayList<String>();
			for (WorkOrder item : wolist) {
				activeCids.add(item.getCategory() + "");
			}
			// Now get all the categories
			WorkOrderCatgeory[] categories = Helper_WorkorderCategory.getAll_Filtered(context, activeCids.toArray(new String[activeCids.size()]));
			if (categories.length > 0) {
				for (WorkOrderCatgeory group : categories) {
					items.put(group.getWocategoryId() + "", group.getName());
				}
			}
		}
		if (items.size() == 0) {
			items.put("0", NO_ELEMENTS);
		}
		return items;
	}

	/**
	 * Labels use the "Column - Direction" form that InterestedTasks parses. "Start Date" selects
	 * startdate, any other column selects duedate, and the text after " - " becomes the SQL
	 * direction.
	 */
	public ArrayList<String> getArraySort() {
		ArrayList<String> items = new ArrayList<String>();
		items.add("Start Date - ASC");
		items.add("Start Date - DESC");
		items.add("Due Date - ASC");
		items.add("Due Date - DESC");
		return items;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Activities containing this fragment must implement its callbacks
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException("Menu Activity must implement fragment's callbacks.");
		}
		// Stored for mChildClickListener. A host that does not implement Callbacks fails at attach
		// time, not at the first tap.
		mCallBacks = (Callbacks) activity;
	}

}
