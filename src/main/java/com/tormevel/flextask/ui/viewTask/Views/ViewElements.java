/*
 * Lists the job elements of one work order. Elements still queued for upload are merged with those
 * already held from the server into one list shown by ElementAdapter. The work order id and status
 * come from the fragment arguments. The host activity must implement SetTitle, which onAttach
 * checks before onCreateView sets the title. An add-element icon appears only on status 1 orders
 * the user may edit.
 */
package com.tormevel.flextask.ui.viewTask.Views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tormevel.flexlibrary.content.helper.data.Helper_WOItem;
import com.tormevel.flexlibrary.content.helper.data.Helper_WorkOrder;
import com.tormevel.flexlibrary.content.helper.upload.wo.Helper_UP_WO_Element;
import com.tormevel.flexlibrary.content.model.data.WorkItem;
import com.tormevel.flexlibrary.content.model.data.WorkOrder;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_element;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flextask.R;
import com.tormevel.flextask.ui.task.Views.Layout.ElementAdapter;
import com.tormevel.flextask.ui.tempTask.models.CustomElement;
import com.tormevel.utilities.util_Permissions;
import com.tormevel.utilities.util_Persist;

import java.util.ArrayList;

public class ViewElements extends Fragment {

	/**
	 * Callback listener - implemented by Activity
	 */
	SetTitle mCallback;
	
	// Perform callbacks
	public interface SetTitle {
		public void updateTitle(String title);		
	}
	
	// Perform attaching required variables
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	 
	    // Make sure that container activity implement the callback interface
	    try {
	        // onAttach runs before onCreateView, so the title callback is set in time. A host
	        // without SetTitle fails here with a ClassCastException.
	        mCallback = (SetTitle) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString()+" must implement SetTitle");
	    }
	}
	
	/**
	 * Assign global variables
	 */
	private Activity context;
	
	/**
	 * Instantiate global variables
	 */
	ConnectionState cState;
	WorkOrder mWorkOrder;
	ArrayList<CustomElement> activeElement;
	Session sess;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		
		// assign passable variables
		context = getActivity();	
		
		// get data from controller
		cState = util_Persist.retrieveConnectionState(context);
		
		// Expects arguments to be present, since getArguments returns null otherwise. A missing
		// woid or wostatus reads as 0.
		Bundle bundle = this.getArguments();
		final int woid = bundle.getInt("woid", 0);
		int wStatus = bundle.getInt("wostatus", 0);
		
		// With woid 0 no layout is inflated and the fragment returns a null view.
		if(woid != 0) { 
			mWorkOrder = Helper_WorkOrder.getGroupForId(context, woid);
			sess = util_Persist.retrieveSession(context);
			
			// reinflate view
			view = inflater.inflate(R.layout.taskhome_element_wrapper, container, false);
			mCallback.updateTitle("Task Actions");
			
			// retrieve element data
			activeElement = new ArrayList<CustomElement>();
			UP_WO_element[] d = Helper_UP_WO_Element.getWO(context, woid);
			WorkItem[] c = Helper_WOItem.getWO(context, woid);
			
			if(d != null) {
				for(UP_WO_element item:d) {
					CustomElement temp = new CustomElement();
					temp.setCompletedate(item.getCompletedate());
					temp.setDescription(item.getDescription());
					temp.setName(item.getName());
					temp.setStatus(item.getStatus());
					temp.setWoid(item.getWoid());
					temp.setReferenceID(item.getLocalId());
					// Queued elements get type 100 and their local id as reference, while server
					// items below get type 200 and their work item id. Source and source id exist
					// only on server items, so they stay unset for queued ones.
					temp.set__type(100);
					
					activeElement.add(temp);
				}
			}
			
			if(c != null) {
				for(WorkItem item:c) {
					CustomElement temp = new CustomElement();
					temp.setCompletedate(item.getCompletedate());
					temp.setDescription(item.getDescription());
					temp.setName(item.getName());
					temp.setSource(item.getSource());
					temp.setSourceid(item.getSourceid());
					temp.setStatus(item.getStatus());
					// Server items carry the work order id as getOrderid rather than getWoid.
					temp.setWoid(item.getOrderid());
					temp.setReferenceID(item.getWorkitemId());
					temp.set__type(200);
					
					activeElement.add(temp);
				}
			}
				
			// The add icon shows only for status 1 when checkP passes for WO with 2 or the session
			// employee owns the order. For example, owner 7 with session employee 7 shows it
			// without the permission.
			if(wStatus == 1 && (util_Permissions.checkP(context, "WO", 2) ||
				mWorkOrder.getOwner() == sess.getSession_eid())) {
				ImageView addOption = (ImageView) view.findViewById(R.id.action_new_element);
				addOption.setVisibility(View.VISIBLE);
			}
			
			ListView listView = (ListView) view.findViewById(R.id.elementlistView);
			ElementAdapter adapter = new ElementAdapter(context, R.layout.taskhome_view_jobelements, activeElement, sess);
			listView.setAdapter(adapter);
			
			//Formatting************************************************************
			final LinearLayout vHeader = (LinearLayout)view.findViewById(R.id.title_header);
			
			// Tints the rounded header with the light colour from the connection state.
			// Color.parseColor throws IllegalArgumentException on a string it cannot parse.
			GradientDrawable shape = new GradientDrawable();
			shape.setCornerRadius(12);
			shape.setColor(Color.parseColor(cState.getColour_light()));
			
			vHeader.setBackgroundDrawable(shape);
			
			view.setEnabled(true);
		}
		
		return view;
	}


}
