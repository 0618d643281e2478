/*
 * Lists the stored action elements of one work order inside a fragment titled Task Actions.
 * onCreateView reads the work order id from the arguments and loads the order for its status. It
 * copies each stored element's name, description, status, completion date and work order id into a
 * CustomElement. It then binds the list to ElementAdapter together with the session read from
 * persistent storage. Status 1 makes the add button visible. The header is rounded and tinted with
 * the light colour of the persisted connection state, and SetTitle on the host activity receives
 * the title.
 */
package com.tormevel.flextask.ui.newTask.Views;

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

import com.tormevel.flexlibrary.content.helper.upload.wo.Helper_UP_WO_Element;
import com.tormevel.flexlibrary.content.helper.upload.wo.Helper_UP_WO_Order;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_WorkOrder;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_element;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flextask.R;
import com.tormevel.flextask.ui.task.Views.Layout.ElementAdapter;
import com.tormevel.flextask.ui.tempTask.models.CustomElement;
import com.tormevel.utilities.util_Persist;

import java.util.ArrayList;

public class ViewElements extends Fragment{

	private Activity context;
	UP_WO_WorkOrder mWorkOrder;
	/**
	 * Read fresh on each view build and passed to ElementAdapter; this is the only fragment here
	 * that hands the session to its adapter.
	 */
	Session sess;
	ConnectionState cState;
	ArrayList<CustomElement> activeElement;
	
	public interface SetTitle {
		public void updateTitle(String stringtitle);
	}
	
	SetTitle mCallback;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View fview=null;
		context = getActivity();
		cState = util_Persist.retrieveConnectionState(context);
		Bundle bundle=this.getArguments();  
		
		// A missing id becomes 0, which skips all building and returns null as the view.
		int woid = bundle.getInt("woid", 0);
		
		if(woid!=0){
		mWorkOrder = Helper_UP_WO_Order.getID(context, woid);	
		// The status is captured once per view build and decides whether the add button is shown.
		// A draft that no longer loads offers no add button.
		int wStatus = mWorkOrder != null ? mWorkOrder.getStatus() : 0;
		sess=util_Persist.retrieveSession(context);

			fview = inflater.inflate(R.layout.taskhome_element_wrapper, container, false);
			
			mCallback.updateTitle("Task Actions");
			
			activeElement=new ArrayList<CustomElement>();
			 // A null array from storage leaves the list empty rather than failing.
			 UP_WO_element[] elements=Helper_UP_WO_Element.getLWO(context,woid);
			
			 if(elements != null){
				 for (UP_WO_element item : elements) {
					 	CustomElement temp = 	new CustomElement();
					 	
					 	temp.setCompletedate(item.getCompletedate());
					 	temp.setDescription(item.getDescription());
					 	temp.setName(item.getName());
					 	// The element keeps its own status, separate from the work order status
					 	// that controls the add button.
					 	temp.setStatus(item.getStatus());
					 	temp.setWoid(item.getWoid());
					 	
					 	// The local id ties each row to its stored element, and every row loaded
					 	// here is tagged with type 100.
					 	temp.setReferenceID(item.getLocalId());
					 	temp.set__type(100);
					 	activeElement.add(temp);
				 }
			 }
			 
			 if(wStatus == 1){
					ImageView addOption = (ImageView) fview.findViewById(R.id.action_new_element);
					addOption.setVisibility(View.VISIBLE);
				}
			 
			   ListView listView = (ListView) fview.findViewById(R.id.elementlistView);
			   ElementAdapter adapter = new ElementAdapter(context, R.layout.taskhome_view_jobelements, activeElement,sess);
			   listView.setAdapter(adapter);
			
			   LinearLayout vHeader = (LinearLayout)fview.findViewById(R.id.title_header);
		 
			   GradientDrawable shape = new GradientDrawable();
			   shape.setCornerRadius(12);
			   // Color.parseColor throws IllegalArgumentException on an unparseable stored colour,
			   // which ends the view build.
			   shape.setColor(Color.parseColor(cState.getColour_light()));
			   vHeader.setBackgroundDrawable(shape);
				
				fview.setEnabled(true);
				
	}
		
	return fview;
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			mCallback = (SetTitle) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement SetTitle");
		}
	}
	
}
