/*
 * Shows the UP_WO_cc records stored locally for one work order as a list inside a fragment.
 * onCreateView reads the work order id from the fragment arguments and loads that order and its
 * stored records. It copies each record into a CustomCC row model and hands the list to CCAdapter.
 * The order's status decides whether the add button appears, and the header is painted with the
 * light colour kept in the persisted connection state. The host activity must implement SetTitle;
 * onAttach stores it, and the framework runs onAttach before onCreateView, so the title update
 * there finds it set.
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

import com.tormevel.flexlibrary.content.helper.upload.wo.Helper_UP_WO_CC;
import com.tormevel.flexlibrary.content.helper.upload.wo.Helper_UP_WO_Order;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_WorkOrder;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_cc;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flextask.R;
import com.tormevel.flextask.ui.task.Views.Layout.CCAdapter;
import com.tormevel.flextask.ui.tempTask.models.CustomCC;
import com.tormevel.utilities.L;
import com.tormevel.utilities.util_Persist;

import java.util.ArrayList;

public class ViewCC extends Fragment{

	private Activity context;
	UP_WO_WorkOrder mWorkOrder;
	Session sess;
	ConnectionState cState;
	/**
	 * Rows handed to the adapter. The list is rebuilt from storage on every view creation, so it
	 * reflects only what is stored at that moment.
	 */
	ArrayList<CustomCC> activeElement;
	
	public interface SetTitle {
		public void updateTitle(String stringtitle);
	}
	
	/**
	 * Host activity cast in onAttach; it is used once per view build to set the title.
	 */
	SetTitle mCallback;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View fview=null;
		context = getActivity();
		cState = util_Persist.retrieveConnectionState(context);
		Bundle bundle=this.getArguments();  
		
		// A missing id reads as 0, and 0 skips the whole build, so the method returns null and the
		// fragment shows no view.
		int woid = bundle.getInt("woid", 0);
		
		if(woid!=0){
		mWorkOrder = Helper_UP_WO_Order.getID(context, woid);	
		
		sess=util_Persist.retrieveSession(context);

			// A work order that fails to load counts as status 0, which keeps the add button
			// hidden; only status 1 shows it.
			int wStatus = mWorkOrder != null ? mWorkOrder.getStatus() : 0;
			fview = inflater.inflate(R.layout.taskhome_cc_wrapper, container, false);
			
			mCallback.updateTitle("Task Elements");
			
			activeElement=new ArrayList<CustomCC>();
			UP_WO_cc[] ccs=Helper_UP_WO_CC.getLWO(context,woid);
			
			 if(ccs != null){
				 for (UP_WO_cc item : ccs) {
					 CustomCC temp = 	new CustomCC();
					 
					 temp.setCompany(item.getCompany());
					 temp.setEmployeeid(item.getEmployeeid());
					 
					 // The local id links each row back to its stored record, and every stored row
					 // gets the same type value 100, as in the comment, element and file
					 // fragments.
					 temp.setReferenceID(item.getLocalId());
					 temp.set__type(100);
					 activeElement.add(temp);
				 } 
			 }
			 L.i("WOCC ", "LIst: "+activeElement.size());
			 
			 if(wStatus == 1){
					ImageView addOption = (ImageView) fview.findViewById(R.id.action_new_cc);
					addOption.setVisibility(View.VISIBLE);
				}
			 
			 ListView listView = (ListView) fview.findViewById(R.id.elementlistView);
			 CCAdapter adapter = new CCAdapter(context, R.layout.taskhome_view_cc, activeElement);
		     listView.setAdapter(adapter);
			 
			 LinearLayout vHeader = (LinearLayout) fview.findViewById(R.id.title_header);
			 GradientDrawable shape = new GradientDrawable();
				// The corner radius is 12 pixels.
				shape.setCornerRadius(12);
				// Color.parseColor throws IllegalArgumentException if the stored colour string is
				// not a valid colour, so a bad value fails the whole view build.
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
