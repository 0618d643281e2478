/*
 * Builds an expandable filter menu for work orders whose companyid and owner are '0', whose status
 * is '1' and whose start time has passed. onCreateView loads those orders into wolist first. Then
 * getArrayListProject and getArrayCategory turn the ids those orders reference into id-to-label
 * maps, and getArraySort adds fixed sort labels, giving three groups. A child click maps its group
 * position to a TYPE constant and hands it, with a value, to the host activity through
 * Callbacks.filterClick, which onAttach must have stored.
 */
package com.tormevel.flextask.ui.unassigned;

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
import com.tormevel.flexlibrary.content.helper.data.Helper_WorkOrder;
import com.tormevel.flexlibrary.content.helper.data.Helper_WorkorderCategory;
import com.tormevel.flexlibrary.content.model.data.Project;
import com.tormevel.flexlibrary.content.model.data.WorkOrder;
import com.tormevel.flexlibrary.content.model.data.WorkOrderCatgeory;
import com.tormevel.flexlibrary.ui.menu.MenuListAdapter;
import com.tormevel.flextask.R;
import com.tormevel.utilities.L;
import com.tormevel.utilities.models.MenuParent;
import com.tormevel.utilities.util_Customer;
import com.tormevel.utilities.util_Persist;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class UnassignedMenu extends Fragment {
	
	private static final String TAG = UnassignedMenu.class.getSimpleName();
	private static final boolean DEBUG = true;
	/**
	 * Label for the single child shown when a project or category group has nothing to list; its
	 * key is "0".
	 */
	private static final String NO_ELEMENTS = "...";
	Context context;
	/**
	 * Set by onCreateView before the groups are built; the project and category builders read it,
	 * so calling them earlier sees null and yields only the placeholder.
	 */
	ArrayList<WorkOrder> wolist;
	ExpandableListView mExpandableList = null;
	
	private UnassignedMenu.Callbacks mCallBacks;
	
	/**
	 * Implemented by the host activity; receives TYPE_PROJECT, TYPE_CATEGORY or TYPE_SORT with the
	 * chosen value, or 0 for any other group position.
	 */
	public interface Callbacks{
		public void filterClick(int TYPE, String text);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		util_Persist.retrieveSession(context);
		
		// startdate is compared with the current Unix time in whole seconds, e.g. 1234567 ms gives
		// 1234.
		String query = "companyid='0' AND owner='0'  AND status='1' AND startdate<'"+System.currentTimeMillis()/1000+"'";
		String order = "duedate ASC";
		
		wolist = Helper_WorkOrder._execute(context, query, order);
		L.i("UNASSIGNED", query);
		inflater.inflate(R.layout.menu_list, null);
		View rootView = inflater.inflate(R.layout.menu_list, null);
		
		mExpandableList = (ExpandableListView)rootView.findViewById(R.id.expandableListViewMenu);
		// The list has no size until it is laid out, so the bounds are set after that.
		mExpandableList.post(new Runnable() {
			public void run() {
				mExpandableList.setIndicatorBounds(mExpandableList.getRight()- 50, mExpandableList.getWidth());
			}
		});

		
		// Group order is fixed: onChildClick treats position 0 as project, 1 as category and 2 as
		// sort, so reordering these adds means changing that switch too.
		ArrayList<MenuParent> arrayParents = new ArrayList<MenuParent>();
		
				
		MenuParent parentProjectTitle = new MenuParent();
		parentProjectTitle.setTitle(util_Customer.replaceVariables(getActivity(), "%PROJECT%"));
		parentProjectTitle.setMapArrayChildren(getArrayListProject());
		parentProjectTitle.setType(1);
		arrayParents.add(parentProjectTitle);
		
		MenuParent parentCategoryTitle = new MenuParent();
		parentCategoryTitle.setTitle("Category");
		parentCategoryTitle.setMapArrayChildren(getArrayCategory());
		parentCategoryTitle.setType(1);
		arrayParents.add(parentCategoryTitle);
		
		MenuParent parentOrderTitle = new MenuParent();
		parentOrderTitle.setTitle("Organise");
		// Sort children are a plain list of labels rather than an id map, so a click passes the
		// label text itself.
		parentOrderTitle.setArrayChildren(getArraySort());
		arrayParents.add(parentOrderTitle);
		
		
		mExpandableList.setAdapter(new MenuListAdapter(getActivity(), arrayParents));
		mExpandableList.setOnChildClickListener(mChildClickListener);
		// Listview Group click listener
		mExpandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			 
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				parent.smoothScrollToPosition(groupPosition);
				// Returning false lets the list still expand or collapse the group after
				// scrolling.
				return false;
			}
		});
	// Listview Group expanded listener
		mExpandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
		 
			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapsing other open groups keeps the flat position arithmetic in onChildClick
				// valid.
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
	static final int TYPE_PROJECT = 1;
	static final int TYPE_CATEGORY = 2;
	static final int TYPE_SORT = 3;
	private android.widget.ExpandableListView.OnChildClickListener mChildClickListener = new ExpandableListView.OnChildClickListener() {
		
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
				int childPosition, long id) {
		// The flat position assumes the groups above are collapsed, so only their header rows come
		// first: group 2, child 1 gives 2 + 1 + 1 = 4. For project and category clicks this value
		// is then replaced.
		String selectedItem = (String) parent.getItemAtPosition(groupPosition + childPosition + 1);
		int TYPE = 0;
		switch (groupPosition) {
		
		
		case 0:
			TYPE = TYPE_PROJECT;
			TextView projectText = (TextView)v.findViewById(R.id.menu_list_item_text_child);
			// For project rows, the text view's tag, not the looked-up item, becomes the filter
			// value.
			if(projectText!=null)selectedItem= projectText.getTag().toString();
			
			break;
		case 1:
			TYPE = TYPE_CATEGORY;
			TextView categoryText = (TextView)v.findViewById(R.id.menu_list_item_text_child);
			if(categoryText!=null)selectedItem= categoryText.getTag().toString();
			break;
		case 2:
			TYPE = TYPE_SORT;
			break;
		default:
		
			break;
		}
	

		mCallBacks.filterClick(TYPE, selectedItem);
		return false;
		}
	};
	
	
	/**
	 * Collects each loaded work order's project id, duplicates included, asks Helper_Project for
	 * the matching projects and maps id to "sitename [reference]". For example, id 7 with site
	 * North and reference P-12 gives "7" -> "North [P-12]". LinkedHashMap keeps the helper's
	 * order.
	 */
	public LinkedHashMap<String, String> getArrayListProject(){
		LinkedHashMap<String, String> prj = new LinkedHashMap<String, String>();
		if (wolist!= null && wolist.size() > 0) {
			L.i("UNASSIGNED",wolist.size()+"size");
			ArrayList<String> activePids = new ArrayList<String>();
			for (WorkOrder item : wolist) {
				activePids.add(item.getProjectid() + "");
			}

			Project[] projectList = Helper_Project.getAllProjects_Filtered(context, activePids.toArray(new String[activePids.size()]));
			if (projectList.length > 0) {
				for (Project project : projectList) {
					String dataString = project.getSitename()+" ["+project.getProjectReference()+"]";
					prj.put(project.getProjectid() + "", dataString);
				}

			}
		} 
		// An empty result, or no work orders at all, still yields one child so the group is never
		// blank.
		if(prj.size()==0){
			prj.put("0", NO_ELEMENTS);
			L.i("UNASSIGNED", "No elements project");
		}
		return prj;
	}
	
	
	/**
	 * Same pattern as the project map, keyed by work order category id with the category name as
	 * label.
	 */
	public LinkedHashMap<String, String> getArrayCategory(){
		LinkedHashMap<String, String> items = new LinkedHashMap<String, String>();
		if (wolist!= null && wolist.size() > 0) {
			ArrayList<String> activeCids = new ArrayList<String>();
			for(WorkOrder item : wolist)
				activeCids.add(item.getCategory()+"");
			WorkOrderCatgeory[] categories = Helper_WorkorderCategory.getAll_Filtered(context, activeCids.toArray(new String[activeCids.size()]));
			if (categories.length > 0) {
				for (WorkOrderCatgeory group : categories) {
					items.put(group.getWocategoryId() + "", group.getName());
				}
			}

		} 
		if(items.size()==0){
			items.put("0", NO_ELEMENTS);
			L.i("UNASSIGNED", "No elements category");
		}
		return items;	
	}
	
	/**
	 * Each label is "<column> - <direction>". UnassignedTasks splits on " - " and maps "Start
	 * Date" to startdate and anything else to duedate, so this wording is part of that contract.
	 */
	public ArrayList<String> getArraySort(){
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
		
		// Checked before the cast so a host without Callbacks fails here with this message instead
		// of with a cast error.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}
		mCallBacks = (Callbacks) activity;
	}

	
}
