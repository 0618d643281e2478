/*
 * Shows the task menu as an expandable list of two sections, task detail views and actions; each
 * section is expanded on creation and kept open because group clicks are consumed. A tapped item's
 * id goes to the host activity through TaskMenuaction, which onAttach requires the activity to
 * implement. When the arguments carry a positive work order id, that order is loaded into
 * aWorkOrder before the menu is built.
 */
package com.tormevel.flextask.ui.newTask;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.tormevel.flexlibrary.content.helper.upload.wo.Helper_UP_WO_Order;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_WorkOrder;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flextask.R;
import com.tormevel.flextask.models.SectionListAdapter;
import com.tormevel.utilities.L;
import com.tormevel.utilities.models.Section;
import com.tormevel.utilities.util_Persist;

import java.util.ArrayList;
import java.util.List;

public class ViewMenu extends Fragment implements
ExpandableListView.OnChildClickListener {

	private ExpandableListView sectionListView; // Layout view
	private Activity context; // Context for communications

	TaskMenuaction mCallback;

	public interface TaskMenuaction {
		/** processAction Interface **/
		public void processAction(long id);
	}

	Session sess;
	UP_WO_WorkOrder aWorkOrder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Context
		context = getActivity();
		// Get Session
		sess = util_Persist.retrieveSession(context);

		int workorderid = 0;
		// A missing woid gives 0, and only an id above 0 is looked up, so otherwise aWorkOrder
		// stays null.
		workorderid = getArguments().getInt("woid", 0);
		L.i("WO Menu", workorderid + "");
		if (workorderid > 0) {
			L.i("WO Menu", "GEtting WOrk Order");
			aWorkOrder = Helper_UP_WO_Order.getID(context, workorderid);
		}
		// Create Menu
		List<Section> sectionList = createMenu();
		// Inflate the layout
		View view = inflater.inflate(R.layout.slidingmenu_fragment, container,
				false);
		// Set the list
		sectionListView = (ExpandableListView) view
				.findViewById(R.id.slidingmenu_view);
		// Remove default indicator
		sectionListView.setGroupIndicator(null);
		// Set the List Adapter
		SectionListAdapter sectionListAdapter = new SectionListAdapter(
				getActivity(), sectionList);
		sectionListView.setAdapter(sectionListAdapter);
		// Click listeners
		sectionListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the group click, so tapping a header cannot collapse its
				// section.
				return true;
			}
		});
		sectionListView.setOnChildClickListener(this);
		// Expand lists
		int groupCount = sectionListAdapter.getGroupCount();
		// Groups start collapsed, so each one is expanded once the adapter is set.
		for (int i = 0; i < groupCount; i++) {
			sectionListView.expandGroup(i);
		}
		return view;
	}

	/*
	 * Create the menu selection
	 */
	private List<Section> createMenu() {

		List<Section> sectionList = new ArrayList<Section>();

		Section section_A = new Section("My Task Details");

		int id = MyTasksConstants.T_HOME;
		String title = "Home";
		String icon = "icon_home";

		section_A.addSectionItem((long) id, title, icon);

		id = MyTasksConstants.V_JOBELEMENTS;
		title = "Job Elements";
		icon = "icon_orgchart";

		section_A.addSectionItem((long) id, title, icon);

		id = MyTasksConstants.V_FILES;
		title = "Attachments";
		icon = "icon_folder";

		section_A.addSectionItem((long) id, title, icon);

		id = MyTasksConstants.V_COMMENTS;
		title = "Comments";
		icon = "icon_speechdots";

		section_A.addSectionItem((long) id, title, icon);

		id = MyTasksConstants.V_INTERESTEDPARTIES;
		title = "Interested Parties";
		icon = "icon_people3";

		section_A.addSectionItem((long) id, title, icon);

		sectionList.add(section_A);

		Section section_B = new Section("Actions");

		id = MyTasksConstants.A_REASSIGN;
		title = "Reassign";
		icon = "icon_reassign";

		section_B.addSectionItem((long) id, title, icon);

		id = MyTasksConstants.A_ORDER;
		title = "Submit";
		icon = "icon_chequeredflag";

		section_B.addSectionItem((long) id, title, icon);

		sectionList.add(section_B);

		return sectionList;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Passes on the child id reported by the adapter; returning false leaves the click marked
		// as not handled.
		mCallback.processAction(id);
		return false;
	}

	/**
	 * Runs before onCreateView, so an activity lacking TaskMenuaction fails here with a
	 * ClassCastException rather than later, on a click.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			mCallback = (TaskMenuaction) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement processAction");
		}
	}

}
