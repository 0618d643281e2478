/*
 * Builds a three-group expandable side menu of filters for work orders the signed-in employee
 * created: projects and categories drawn from those orders, plus fixed sort choices. onCreateView
 * queries the orders once into wolist, and the two map builders read that list, so they must run
 * after the query. A child tap becomes a filter type and value, handed to the host activity
 * through Callbacks, which onAttach requires the activity to implement.
 */
package com.tormevel.flextask.ui.created;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.tormevel.flexlibrary.content.helper.data.Helper_Project;
import com.tormevel.flexlibrary.content.helper.data.Helper_WorkOrder;
import com.tormevel.flexlibrary.content.helper.data.Helper_WorkorderCategory;
import com.tormevel.flexlibrary.content.model.data.Project;
import com.tormevel.flexlibrary.content.model.data.WorkOrder;
import com.tormevel.flexlibrary.content.model.data.WorkOrderCatgeory;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flexlibrary.ui.menu.MenuListAdapter;
import com.tormevel.flextask.R;
import com.tormevel.flextask.utils.TaskFilters;
import com.tormevel.utilities.models.MenuParent;
import com.tormevel.utilities.util_Customer;
import com.tormevel.utilities.util_Persist;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class CreatedMenu extends Fragment {
	private static final String TAG = CreatedMenu.class.getSimpleName();

	private static final boolean DEBUG = true;
	/**
	 * Shown as the single child of a project or category group when nothing was found, under the
	 * key "0".
	 */
	private static final String NO_ELEMENTS = "...";
	Context context;

	ExpandableListView mExpandableList = null;
	/**
	 * Filled by onCreateView and read by getArrayListProject and getArrayCategory; it stays null
	 * until then.
	 */
	ArrayList<WorkOrder> wolist;
	private Callbacks mCallBacks;

	/**
	 * The host activity receives a TaskFilters type and its value; for sort choices the value is
	 * the tapped label.
	 */
	public interface Callbacks {
		public void filterClick(int TYPE, String INFO);
	}

	private ExpandableListView.OnChildClickListener mChildClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {

			// Flat position counts one header row for each group above, this group's own header,
			// then the child index, e.g. group 1, child 2 gives 4; it matches the tapped row only
			// while the groups above are collapsed.
			String selectedItem = (String) (parent
					.getItemAtPosition(childPosition + groupPosition + 1));
			int TYPE = 0;

			// Cases follow the order the groups are added in onCreateView: 0 projects, 1
			// categories, 2 sort choices.
			switch (groupPosition) { // GroupPosition is the node.

			case 0:
				/* Project */
				TYPE = TaskFilters.FILTER_PROJECT;
				TextView projectText = (TextView) v
						.findViewById(R.id.menu_list_item_text_child);
				if (projectText != null) {
					// For projects and categories, the child view's tag, not its visible text,
					// becomes the filter value; if the view is missing, the flat-list item is
					// kept.
					selectedItem = projectText.getTag().toString();
				}
				break;
			case 1:		
				/* Category */
				TYPE = TaskFilters.FILTER_CATEGORY;
				TextView categoryText = (TextView) v
						.findViewById(R.id.menu_list_item_text_child);
				if (categoryText != null) {
					selectedItem = categoryText.getTag().toString();
				}
				break;
			case 2:
				// Sort choices keep the label text as the value, e.g. "Due Date - DESC".
				TYPE = TaskFilters.FILTER_ORDER;
			/* Order */
				break;
			}

			mCallBacks.filterClick(TYPE, selectedItem);

			// Returning false leaves the click unconsumed.
			return false;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		Session sess = util_Persist.retrieveSession(context);

		// Limits the query to the employee's own orders. Creator must match the session employee
		// id, escaped as an SQL literal. Status must be 1 or 5, and the start time, compared as
		// Unix seconds, must already have passed.
		String where = "creator="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(sess.getSession_eid())) + " AND status"
				+ " in (1, 5) AND "
				+ "startdate<'"
				+ (System.currentTimeMillis() / 1000) + "'";

		// Sorts by earliest due date first. This order of wolist decides the order of the ids
		// passed to the filtered project and category lookups.
		String orderBy = "duedate ASC";
		wolist = Helper_WorkOrder._execute(context, where, orderBy);

		inflater.inflate(R.layout.menu_list, null);
		View rootView = inflater.inflate(R.layout.menu_list, null);
		mExpandableList = (ExpandableListView) rootView
				.findViewById(R.id.expandableListViewMenu);

		// Places the group indicator near the right edge of the list
		// The list has no size until it is laid out, so the bounds are set after that.
		mExpandableList.post(new Runnable() {
			public void run() {
				mExpandableList.setIndicatorBounds(
						mExpandableList.getRight() - 50,
						mExpandableList.getWidth());
			}
		});

		// Group positions come from the add order below; keep them in step with the switch in
		// mChildClickListener.
		ArrayList<MenuParent> arrayParents = new ArrayList<MenuParent>();

		/**
		 * PROJECT MENU!!
		 */
		MenuParent parentProjectTitle = new MenuParent();
		parentProjectTitle.setTitle(util_Customer.replaceVariables(getActivity(), "%PROJECT%"));
		// Must follow the query above, since the builder reads wolist.
		parentProjectTitle.setMapArrayChildren(getArrayListProject());
		parentProjectTitle.setType(1);
		arrayParents.add(parentProjectTitle);

		/**
		 * CATEGORY MENU!!
		 */
		MenuParent parentCategoryTitle = new MenuParent();
		parentCategoryTitle.setTitle("Category");
		parentCategoryTitle.setMapArrayChildren(getArrayCategory());
		parentCategoryTitle.setType(1);
		arrayParents.add(parentCategoryTitle);

		/**
		 * Order MENU!!
		 */

		MenuParent parentOrderTitle = new MenuParent();
		parentOrderTitle.setTitle("Organise");
		// Uses a plain list rather than an id map, so sort children carry no separate key.
		parentOrderTitle.setArrayChildren(getArraySort());
		arrayParents.add(parentOrderTitle);

		// I passed the parents arraylist that now contains the parents and
		// children.

		mExpandableList.setAdapter(new MenuListAdapter(getActivity(),
				arrayParents));
		mExpandableList.setOnChildClickListener(mChildClickListener);
		mExpandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Scrolls the clicked group into view
				parent.smoothScrollToPosition(groupPosition);
				// False keeps the default expand or collapse after the scroll.
				return false;
			}
		});

		mExpandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// This collapses the other open lists
				for (int i = 0; i < mExpandableList.getChildCount(); i++) {
					if (i != groupPosition) {
						if (mExpandableList.isGroupExpanded(i)) {
							mExpandableList.collapseGroup(i);
						}
					}
				}
			}
		});

		return rootView;
	}

	/**
	 * Maps project id to "sitename [reference]" for the projects referenced by wolist. Every work
	 * order adds its project id, so repeats reach the filter array; put on an existing key only
	 * replaces the value, so each project shows once, in the order the lookup returns.
	 */
	public LinkedHashMap<String, String> getArrayListProject() {
		LinkedHashMap<String, String> prj = new LinkedHashMap<String, String>();

		if (wolist != null && wolist.size() > 0) {
			ArrayList<String> activePids = new ArrayList<String>();

			for (WorkOrder item : wolist) {
				activePids.add(item.getProjectid() + "");
			}

			Project[] projectList = Helper_Project.getAllProjects_Filtered(context, activePids.toArray(new String[activePids.size()]));

			if (projectList.length > 0) {
				for (Project project : projectList) {
					String dataString = project.getSitename() + " [" + project.getProjectReference() + "]";
					prj.put(project.getProjectid() + "", dataString);
				}
			}
		}
		// Covers both a null or empty wolist and a lookup that returned no projects.
		if (prj.size() == 0) {
			prj.put("0", NO_ELEMENTS);
		}

		return prj;
	}

	/**
	 * Same pattern as getArrayListProject, keyed by category id with the category name as the
	 * text.
	 */
	public LinkedHashMap<String, String> getArrayCategory() {
		LinkedHashMap<String, String> items = new LinkedHashMap<String, String>();

		if (wolist != null && wolist.size() > 0) {

			ArrayList<String> activeCids = new ArrayList<String>();

			for (WorkOrder item : wolist) {
				activeCids.add(item.getCategory() + "");
			}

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
	 * Labels follow the form "field - direction"; CreatedTasks splits on " - " and looks for
	 * "Start Date" and "DESC" in this form.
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
		// Fails fast when the host cannot receive filter clicks, since mChildClickListener calls
		// mCallBacks without a null check.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException(
					"Menu Activity must implement fragment's callbacks.");
		}
		mCallBacks = (Callbacks) activity;
	}
}
