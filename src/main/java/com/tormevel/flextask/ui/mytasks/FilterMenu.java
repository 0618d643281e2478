/*
 * Shows an expandable filter menu for the task list. It has a group of projects and a group of
 * categories, both taken from the ids on the work orders the unfiltered task list would show, plus
 * a fixed group of sort labels. onCreateView loads those work orders once into wolist, which
 * getArrayListProject and getArrayCategory then read, so they rely on it having run first. A
 * tapped child becomes a TaskFilters type and a string: a project or category id from the row's
 * tag, or the sort label itself. That pair goes to the host activity through
 * Callbacks.filterClick. Expanding one group collapses any other that is open.
 */
package com.tormevel.flextask.ui.mytasks;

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
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flexlibrary.ui.menu.MenuListAdapter;
import com.tormevel.flextask.R;
import com.tormevel.flextask.utils.TaskFilters;
import com.tormevel.utilities.L;
import com.tormevel.utilities.models.MenuParent;
import com.tormevel.utilities.util_Customer;
import com.tormevel.utilities.util_Persist;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class FilterMenu extends Fragment {
    private static final boolean DEBUG = true;
    private static final String TAG = FilterMenu.class.getSimpleName();

    ExpandableListView mExpandableList = null;
    private Callbacks mCallBacks = null;
    /**
     * Placeholder text for the single child under id "0" that a group gets when it has no entries.
     */
    private static final String NO_ELEMENTS = "...";
    Context context;
    /**
     * Work orders loaded in onCreateView; the source of the project and category ids offered as
     * filters.
     */
    ArrayList<WorkOrder> wolist;
    public interface Callbacks{
        //Callback for when an item has been selected.
        public void filterClick(int filter_Type, String filter_String);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        Session sess = util_Persist.retrieveSession(context);
        // Same selection as the unfiltered CurrentTasks list, so the menu offers only projects and
        // categories that list can contain.
        String query = "companyid='" + sess.getCompany() + "' AND owner='" + sess.getSession_eid() + "' AND status='1'AND startdate<'" + (System.currentTimeMillis()
                / 1000) + "'";
        String order = "duedate ASC";
        wolist = Helper_WorkOrder._execute(context, query, order);
        // inflate xml file
        inflater.inflate(R.layout.menu_list, null);        
        View rootView = inflater.inflate(R.layout.menu_list, null);
        mExpandableList = (ExpandableListView) rootView.findViewById(R.id.expandableListViewMenu);
        // The list has no size until it is laid out, so the bounds are set after that.
        mExpandableList.post(new Runnable() {
            public void run() {
                // With the list starting at x 0, this places the group indicator in its rightmost
                // 50 pixels.
                mExpandableList.setIndicatorBounds(mExpandableList.getRight() - 50, mExpandableList.getWidth());
            }
        });

        // Group order matters: onChildClick maps group 0 to project, 1 to category and 2 to sort.
        ArrayList<MenuParent> arrayParents = new ArrayList<MenuParent>();
        //============================================================
        MenuParent parentProjectTitle = new MenuParent();
        parentProjectTitle.setTitle(util_Customer.replaceVariables(getActivity(), "%PROJECT%"));
        parentProjectTitle.setMapArrayChildren(getArrayListProject());
        parentProjectTitle.setType(1);
        arrayParents.add(parentProjectTitle);
        //============================================================
        MenuParent parentCategoryTitle = new MenuParent();
        parentCategoryTitle.setTitle("Category");
        parentCategoryTitle.setMapArrayChildren(getArrayCategory());
        parentCategoryTitle.setType(1);
        arrayParents.add(parentCategoryTitle);
        //============================================================
        MenuParent parentOrderTitle = new MenuParent();
        parentOrderTitle.setTitle("Organise");
        // The sort group is a plain list of labels rather than an id-to-text map, and the label
        // itself becomes the filter string.
        parentOrderTitle.setArrayChildren(getArraySort());
        arrayParents.add(parentOrderTitle);
        //============================================================
        mExpandableList.setAdapter(new MenuListAdapter(getActivity(), arrayParents));
        
        
        mExpandableList.setOnChildClickListener(mChildClickListener);
        mExpandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                parent.smoothScrollToPosition(groupPosition);
                // Returning false keeps the normal expand and collapse after starting the scroll.
                return false;
            }
        });
        
        mExpandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // collapse every other expanded group
                for (int i = 0; i < mExpandableList.getChildCount(); i++) {
                    if (i != groupPosition && mExpandableList.isGroupExpanded(i)) {
                        mExpandableList.collapseGroup(i);
                    }
                }             
            }
        });
        
        return rootView;
    }
    private ExpandableListView.OnChildClickListener mChildClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

            int TYPE = 0;
            // Reads the item at flat index childPosition + groupPosition + 1, which is the tapped
            // child when only its own group is expanded, as onGroupExpand keeps it. For example,
            // group 2, child 1 gives index 4, after three group rows and one child.
            String selectedItem = (String) parent.getItemAtPosition(childPosition + groupPosition + 1);
            switch(groupPosition){
            case 0:
                TYPE = TaskFilters.FILTER_PROJECT;
                TextView projectText = ((TextView) v.findViewById(R.id.menu_list_item_text_child));
                // For project rows the filter value becomes the child text view's tag rather than
                // the flat-list item; CurrentTasks matches this value against projectid.
                if(projectText != null){
                    selectedItem = projectText.getTag().toString();
                }
                //PID
                break;
            case 1:
                TYPE = TaskFilters.FILTER_CATEGORY;
                TextView categoryText = ((TextView) v.findViewById(R.id.menu_list_item_text_child));
                if(categoryText != null){
                    //CATEGORY
                    selectedItem = categoryText.getTag().toString();
                }
                break;
            case 2:
                TYPE = TaskFilters.FILTER_ORDER;
                break;
            }

            // Any group position outside 0 to 2 would send type 0, which CurrentTasks treats as no
            // filter.
            mCallBacks.filterClick(TYPE, selectedItem);
            return false;
        }
    };
  //=================================================================
    
    public LinkedHashMap<String, String> getArrayListProject() {
        L.i("Here", "Here");
        LinkedHashMap<String, String> prj = new LinkedHashMap<String, String>();
        // Keys are project ids as strings and values read "site [reference]"; the LinkedHashMap
        // keeps the order in which Helper_Project returns them.
        if(wolist != null && wolist.size()>0){        
            //GET ACTIVE PROJECT ID FROM ORDERS
            ArrayList<String> activePids = new ArrayList<String>();
            for(WorkOrder item : wolist){
                // One id is added per work order, repeats included, so three orders on project 7
                // add "7" three times; the map below keeps one entry per project id.
                activePids.add(""+item.getProjectid());
            }

            Project[] projectList = Helper_Project.getAllProjects_Filtered(context,activePids.toArray(new String[activePids.size()]));
            if (projectList.length > 0) {
                for (Project project : projectList) {
                    String dataString = project.getSitename() + " [" + project.getProjectReference() + "]";
                    prj.put("" + project.getProjectid(), dataString);
                }
            }
        }
        // An empty group still gets one child, id "0" showing "...", and this also covers a null
        // wolist.
        if (prj.size() == 0) {
            prj.put("" + "0", NO_ELEMENTS);
        }
        return prj;
    }

    //=================================================================
    
    public LinkedHashMap<String, String> getArrayCategory() {
        LinkedHashMap<String, String> items = new LinkedHashMap<String, String>();
        if(wolist != null && wolist.size()>0){
            //GET ACTIVE CATEGORY ID FROM ORDERS
            ArrayList<String> activeCids = new ArrayList<String>();
            for(WorkOrder item : wolist){
                // Category ids are collected as strings, one per work order; the map is keyed by
                // category id, so repeats collapse to one entry.
                activeCids.add(""+item.getCategory());
            }
            WorkOrderCatgeory[] categories = Helper_WorkorderCategory.getAll_Filtered(context,activeCids.toArray(new String[activeCids.size()]));
            if (categories.length > 0) {
                for (WorkOrderCatgeory group : categories) {
                    items.put("" + group.getWocategoryId(), group.getName());
                }
            }
        }
        if (items.size() == 0) {
            items.put("" + "0", NO_ELEMENTS);
        }

        return items;
    }
    //=================================================================
    
    public ArrayList<String> getArraySort() {
        ArrayList<String> items = new ArrayList<String>();
        items.add("Start Date - ASC");
        items.add("Start Date - DESC");
        items.add("Due Date - ASC");
        items.add("Due Date - DESC");

        return items;
    }
//    ==========================================================    

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Checked before the cast, so a host without Callbacks fails here with a plain message.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        mCallBacks = (Callbacks) activity;
    }
    
}
