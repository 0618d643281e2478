/*
 * Shows a single submit screen for a work order and, on tap, marks that order submitted in local
 * storage. onCreateView loads the order by the id in the arguments, inflates the wrapper, labels
 * the submit control and header, and colours the header from the persisted connection state. The
 * click handler writes the change back through Helper_UP_WO_Order.Update and then tells the host
 * activity to finish through ProcessAction. onAttach requires the host to implement both SetTitle
 * and ProcessAction.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevel.flexlibrary.content.helper.upload.wo.Helper_UP_WO_Order;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_WorkOrder;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flextask.R;
import com.tormevel.flextask.ui.newTask.MyTasksConstants;
import com.tormevel.utilities.util_Persist;

public class ViewComplete extends Fragment {

	public interface SetTitle {
		public void updateTitle(String stringtitle);
	}
	
	public interface ProcessAction{
		public void processAction(long id);
	}
	
	/**
	 * Receives MyTasksConstants.A_FINISH after the order has been saved.
	 */
	ProcessAction nCallback;

	ConnectionState cState;
	private Activity context;
	UP_WO_WorkOrder wo;
	
	SetTitle mCallback;
	private Boolean letComplete=true;
	
	int woid;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	
		View fview;
		context = getActivity();
		
		cState = util_Persist.retrieveConnectionState(context);
		Bundle bundle = this.getArguments();
		
		woid = bundle.getInt("woid", 0);	
		// Unlike the list fragments, the view is built even when the id is 0; a null order only
		// disables the submit action.
		wo = Helper_UP_WO_Order.getID(context,woid);	
		int wStatus= bundle.getInt("wostatus", 0);
		fview = inflater.inflate( R.layout.taskhome_complete_wrapper, container, false);
			
				mCallback.updateTitle("Task Complete");
			
				LinearLayout vHeader = (LinearLayout)fview.findViewById(R.id.title_header);
				LinearLayout layout = (LinearLayout)fview.findViewById(R.id.return_wrapper);
				LinearLayout vSubmit = (LinearLayout)fview.findViewById(R.id.submit_wrapper);
			
				TextView vSubmitText = (TextView)fview.findViewById(R.id.submit_text);
			
				TextView vHeaderText = (TextView)fview.findViewById(R.id.header_title);
				
				
				vSubmitText.setText("Submit Task");
				vHeaderText.setText("Submit Task");
				vSubmit.setVisibility(View.VISIBLE);
				vSubmit.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// If the order failed to load, the tap does nothing and the activity is
						// not notified.
						if(wo != null){
							// Only an order in status 2 gets a completion time. It is stored in
							// whole seconds, so 1,700,000,000,999 ms becomes 1,700,000,000.
							if(wo.getStatus()==2){
								wo.setCompletedate(System.currentTimeMillis()/1000);
							}
							wo.setSubmitted(1);
							// Saving before notifying the activity means the order is already
							// marked submitted when the activity reacts.
							Helper_UP_WO_Order.Update(context, wo);
							nCallback.processAction(MyTasksConstants.A_FINISH);
						}
					}
				});
			
			GradientDrawable shape = new GradientDrawable();
			shape.setCornerRadius(12);
			shape.setColor(Color.parseColor(cState.getColour_light()));
			vHeader.setBackgroundDrawable(shape);
			
			fview.setEnabled(true);
	
		return fview;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// If either cast fails, a ClassCastException is thrown, so the host must implement
			// both interfaces.
			mCallback = (SetTitle) activity;
			nCallback = (ProcessAction) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement SetTitle");
		}
	}
}
