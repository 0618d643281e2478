/*
 * Shows the completion screen for one work order and decides whether the order may be finished,
 * based on its job elements and its mandatory-signature options. onCreateView reduces every check
 * to one code in letComplete, and a switch turns that code into a submit action, a back link or a
 * message. Submitting marks the order complete in the local store, queues a status record for
 * upload, and then tells the host activity to finish through ProcessAction. The host must
 * implement both callback interfaces.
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
import android.widget.TextView;

import com.tormevel.flexlibrary.content.helper.data.Helper_FlexOption;
import com.tormevel.flexlibrary.content.helper.data.Helper_WOItem;
import com.tormevel.flexlibrary.content.helper.data.Helper_WorkOrder;
import com.tormevel.flexlibrary.content.helper.upload.wo.Helper_UP_WO_Element;
import com.tormevel.flexlibrary.content.helper.upload.wo.Helper_UP_WO_Signature;
import com.tormevel.flexlibrary.content.helper.upload.wo.Helper_UP_WO_Status;
import com.tormevel.flexlibrary.content.model.data.WorkItem;
import com.tormevel.flexlibrary.content.model.data.WorkOrder;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_Signature;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_element;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_status;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flextask.R;
import com.tormevel.flextask.ui.newTask.MyTasksConstants;
import com.tormevel.flextask.utils.WOConstants;
import com.tormevel.utilities.util_Persist;

public class ViewComplete extends Fragment {

	/**
	 * Callback listener - implemented by Activity
	 */
	SetTitle mCallback;
	/**
	 * Receives navigation actions from this screen, either finishing the order or returning to the
	 * element list.
	 */
	ProcessAction nCallback;
	
	// Perform callbacks
	public interface SetTitle {
		public void updateTitle(String title);		
	}
	public interface ProcessAction {
		public void processAction(long cID);		
	}
	
	// Perform attaching required variables
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    
	    // Make sure that container activity implement the callback interface
	    try {
	        mCallback = (SetTitle) activity;
	        // Both casts sit in one try block, so a host activity missing either interface throws
	        // here.
	        nCallback = (ProcessAction) activity;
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
	WorkOrder wo;
	int woid;
	
	/**
	 * Outcome code set in onCreateView: 0 means ready, 1 means an element with status 1 remains, 2
	 * means the requestor signature is missing and 3 means the operator signature is missing.
	 * Later checks overwrite earlier ones.
	 */
	private int letComplete = 0;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// assign passable variables
		context = getActivity();	

		// get data from controller
		cState = util_Persist.retrieveConnectionState(context);
		
		Bundle bundle = this.getArguments();
		woid = bundle.getInt("woid", 0);
		bundle.getInt("wostatus", 0);
		
		// reinflate view
		View view = inflater.inflate(R.layout.taskhome_complete_wrapper, container, false);
		mCallback.updateTitle("Task Complete");
		
		// retrieve Work Order(s)
		wo = Helper_WorkOrder.getGroupForId(context, woid);
		UP_WO_element[] d = Helper_UP_WO_Element.getWO(context, woid);
		WorkItem[] c = Helper_WOItem.getWO(context, woid);
		
		// Any element with status 1, whether queued or from the server, sets the code to 1. One
		// such element is enough.
		if(d != null) {
			for(UP_WO_element item:d) {
				if(item.getStatus() == 1) {letComplete = 1;}
			}
		}
		
		if(c != null) {
			for(WorkItem item:c) {
				if(item.getStatus() == 1) {letComplete = 1;}
			}
		}
		
		// A signature is mandatory when its option equals "1", compared case-insensitively. If
		// either option is absent, both signature checks are skipped.
		String signRequestor = Helper_FlexOption.getID(context, "WO_SIGN_Requestor_MAN");
		String signOperator = Helper_FlexOption.getID(context, "WO_SIGN_Operator_MAN");
		
		if(signRequestor != null && signOperator != null) {
			if(signRequestor.equalsIgnoreCase("1")) {
				// If a requestor signature record is queued for upload, the order is blocked only
				// when both that record and the work order's own requestor signature are empty.
				// Without such a record, an empty work order signature alone blocks it. Only
				// orders whose source is Manual, EMAIL or REOCCUR are checked.
				UP_WO_Signature wosig = Helper_UP_WO_Signature.getWOType(context,wo.getWorkorderId(),WOConstants.WO_SIGNATURE_FOR);
				if(wosig != null){
					if((wo.getSource().equalsIgnoreCase("Manual") || wo.getSource().equalsIgnoreCase("EMAIL") || wo.getSource().equalsIgnoreCase("REOCCUR"))
						&& wosig.getSignature()!=null && wo.getSignature_requestor()!=null
						&& (wosig.getSignature().equalsIgnoreCase("") && wo.getSignature_requestor().equalsIgnoreCase(""))){
						letComplete = 2;
					}
			}else{
				if((wo.getSource().equalsIgnoreCase("Manual") || wo.getSource().equalsIgnoreCase("EMAIL") || wo.getSource().equalsIgnoreCase("REOCCUR")) 
					&& wo.getSignature_requestor()!=null
					&& wo.getSignature_requestor().equalsIgnoreCase("")){
							letComplete = 2;
						}
					}
			}
			
			// Applies the same rule to the operator signature, but for every source. Because it
			// runs last, it wins: with both signatures mandatory and empty, the code ends as 3. An
			// element with status 1 plus a missing requestor signature ends as 2.
			if(signOperator.equalsIgnoreCase("1")){
				UP_WO_Signature wosig = Helper_UP_WO_Signature.getWOType(context,wo.getWorkorderId(),WOConstants.WO_SIGNATURE_OWNER);
				if(wosig != null){
					if(wosig.getSignature()!=null && wo.getSignature_owner()!=null
						&& (wosig.getSignature().equalsIgnoreCase("") && wo.getSignature_owner().equalsIgnoreCase(""))){
						letComplete = 3;
					}
			}else{
				if(wo.getSignature_owner()!=null
					&& wo.getSignature_owner().equalsIgnoreCase("")){
							letComplete = 3;
						}
					}
			}
		}
		
		//Formatting************************************************************
		final LinearLayout vHeader = (LinearLayout)view.findViewById(R.id.title_header);
		LinearLayout vBack = (LinearLayout)view.findViewById(R.id.return_wrapper);
		LinearLayout vSubmit = (LinearLayout)view.findViewById(R.id.submit_wrapper);
		
		ImageView button = (ImageView)view.findViewById(R.id.submit_button);
		TextView submitText = (TextView)view.findViewById(R.id.submit_text);
		
		switch(letComplete) {
		case 0:
			vSubmit.setVisibility(View.VISIBLE);
			vSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Status 2 and the completion time, in whole seconds since the epoch, are
					// written to the work order first, because the queued status record below
					// copies its date from getCompletedate.
					wo.setStatus(2);
					wo.setCompletedate(System.currentTimeMillis() / 1000L);
					Helper_WorkOrder.Update(context, wo);
					
					// update upload database
					UP_WO_status status = new UP_WO_status();
					status.setCompanyid(wo.getCompanyid());
					status.setStatus(2);
					status.setDate(wo.getCompletedate());
					// The upload record attributes the completion to the work order's owner, not
					// to the session user.
					status.setEmployeeid(wo.getOwner());
					status.setWoid(wo.getWorkorderId());
					Helper_UP_WO_Status.Save(context, status);
					
					// The host receives A_FINISH only after both the work order and the status
					// record have been saved.
					nCallback.processAction(MyTasksConstants.A_FINISH);
				}
			});
			break;
			
		case 1:
			vBack.setVisibility(View.VISIBLE);	
			vBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
	
					nCallback.processAction(MyTasksConstants.V_JOBELEMENTS);
				}
			});
			
			break;
			
		// For codes 2 and 3 the submit area serves only as a message. The button image is hidden
		// and no click listener is attached here.
		case 2: 
			vSubmit.setVisibility(View.VISIBLE);
			button.setVisibility(View.GONE);
			submitText.setText("Requestor Signature Required");
		break;
		
		case 3: 
			vSubmit.setVisibility(View.VISIBLE);
			button.setVisibility(View.GONE);
			submitText.setText("Operator Signature Required");
			break;
		}
		
		// Tints the rounded header from the stored light colour, which must be a string
		// Color.parseColor accepts.
		GradientDrawable shape = new GradientDrawable();
		shape.setCornerRadius(12);
		shape.setColor(Color.parseColor(cState.getColour_light()));
		
		vHeader.setBackgroundDrawable(shape);
		
		view.setEnabled(true);
		
		return view;
	}
}
