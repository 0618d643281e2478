/*
 * Builds the task screen's side menu as an expandable list of sections whose child rows carry
 * action ids, with every group kept open. The work order loaded from the woid argument, the
 * wostatus argument, the stored session, persisted timer state, flex options and permission checks
 * decide which sections and items createMenu adds. Tapping a child passes its id to the host
 * activity through TaskMenuaction, which onAttach requires the host to implement.
 */
package com.tormevel.flextask.ui.viewTask;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.tormevel.flexlibrary.content.helper.data.Helper_FlexOption;
import com.tormevel.flexlibrary.content.helper.data.Helper_WorkOrder;
import com.tormevel.flexlibrary.content.model.data.WorkOrder;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flextask.R;
import com.tormevel.flextask.ui.newTask.MyTasksConstants;
import com.tormevel.flextask.models.SectionListAdapter;
import com.tormevel.utilities.models.Section;
import com.tormevel.utilities.util_Permissions;
import com.tormevel.utilities.util_Persist;

import java.util.ArrayList;
import java.util.List;

public class ViewMenu extends Fragment implements ExpandableListView.OnChildClickListener {

	private Activity context;
	
	private ExpandableListView sectionListView;
	
	Session sess;
	/**
	 * Host activity cast in onAttach; receives the id of every tapped child row.
	 */
	TaskMenuaction mCallback; 
	WorkOrder mWorkOrder;
	/**
	 * Task status from the arguments; only 1 shows the Actions section, and a missing key gives 0.
	 */
	int wStatus;
	
	public interface TaskMenuaction {
    	public void processAction(long id);
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
    	
		context = getActivity();
		sess = util_Persist.retrieveSession(context);
		
		//Obtain workorder ID
    	Bundle bundle = getArguments();
    	// Only a positive id loads the work order; createMenu reads mWorkOrder in its Actions,
    	// Signatures and time checks.
    	int workorderid = bundle.getInt("woid", 0);
    	wStatus = bundle.getInt("wostatus", 0);
    	
    	//Now get the complete WorkOrder Object
    	if(workorderid > 0){ mWorkOrder = Helper_WorkOrder.getEmployeeGroup(context, workorderid); }
        
        // Create the list
        final List<Section> sectionList = createMenu();

        // Inflate the layout
        View view = inflater.inflate(R.layout.slidingmenu_fragment, container, false); 
        sectionListView = (ExpandableListView)view.findViewById(R.id.slidingmenu_view); 

        //Remove Indicator
        sectionListView.setGroupIndicator(null);
        
        // Get menu component
        final SectionListAdapter sectionListAdapter = new SectionListAdapter(getActivity(), sectionList);
        // The adapter receives the sections built before inflation, so the menu reflects the state
        // at view creation and is not rebuilt later.
        sectionListView.setAdapter(sectionListAdapter);
        
        // Groups stay expanded; consume group clicks
        sectionListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {
                return true;
            }
        });
   
        sectionListView.setOnChildClickListener(this);

        // Groups are expanded only after the adapter is set, because expandGroup needs the
        // adapter's group count.
        final int n = sectionListAdapter.getGroupCount();
        for (int i = 0; i < n; i++) {
        	sectionListView.expandGroup(i);
        }
        
        return view;
    }
    
	//Create the List Items
	 private List<Section> createMenu(){
	    	
	    	// Sections are added in display order: task details first, then Actions, Signatures
	    	// and Time Management when their conditions hold.
	    	List<Section> sectionList = new ArrayList<Section>();
		    
	    	//Task Details
	        Section section_A = new Section("My Task Details");
	            // The details section is added in every case with the same five items.
	            section_A.addSectionItem(MyTasksConstants.T_HOME, "Home", "icon_home");
	            section_A.addSectionItem(MyTasksConstants.V_JOBELEMENTS, "Job Elements", "icon_orgchart");
	            section_A.addSectionItem(MyTasksConstants.V_FILES, "Attachments", "icon_folder");
	            section_A.addSectionItem(MyTasksConstants.V_COMMENTS, "Comments", "icon_speechdots");
	            section_A.addSectionItem(MyTasksConstants.V_INTERESTEDPARTIES, "Interested Parties", "icon_people3");
	        sectionList.add(section_A);
	    	
	        //Actions
	        if(
	        		(	util_Permissions.checkP(context, "WO", 2) || 
	        			(mWorkOrder.getOwner() == sess.getSession_eid() && mWorkOrder.getCompanyid() == sess.getCompany() )
	        		) 
	        	&& 
		    	wStatus == 1 &&	
	        	(		
	        		mWorkOrder.getSource().equalsIgnoreCase("Manual") ||
	        		mWorkOrder.getSource().equalsIgnoreCase("EMAIL") ||
	        		mWorkOrder.getSource().equalsIgnoreCase("EQUIPMENT") ||
	        		mWorkOrder.getSource().equalsIgnoreCase("REOCCUR") ||
	        		mWorkOrder.getSource().equalsIgnoreCase("IA") ||
	        		mWorkOrder.getSource().equalsIgnoreCase("INCIDENT") ||
	        		mWorkOrder.getSource().equalsIgnoreCase("PP_CONTROL") ||
	        		mWorkOrder.getSource().equalsIgnoreCase("RR") ||
	        		mWorkOrder.getSource().equalsIgnoreCase("MONTHLY") ||
	        		mWorkOrder.getSource().equalsIgnoreCase("WEEKLY")||
	        		mWorkOrder.getSource().equalsIgnoreCase("WI") ||
	        		mWorkOrder.getSource().equalsIgnoreCase("SEC") ||
	        		mWorkOrder.getSource().equalsIgnoreCase("WO_LINK") ||
	        		mWorkOrder.getSource().equalsIgnoreCase("")
	        		

	        	)
	        ){
	            // Reached when the user holds WO permission level 2, or owns the work order in the
	            // session's company, and the status is 1 and the source matches a listed value
	            // ignoring case, an empty source included. Worked example: the owner of a "weekly"
	            // task with status 1 gets this section without the permission.
	            Section section_B = new Section("Actions");
	            
	            //Reassign owner
	            if(sess.getCompany() == 0){
	            	// Reassign, Change Category and Adjust Date appear only for a session whose
	            	// company is 0.
	            	section_B.addSectionItem(MyTasksConstants.A_REASSIGN, "Reassign", "icon_reassign"); 
	            	section_B.addSectionItem(1008, "Change Category", "icon_pen5");
	            	section_B.addSectionItem(1098, "Adjust Date", "icon_clockarrow1");            	
	            }
	            
	            //close
	            section_B.addSectionItem(MyTasksConstants.A_ORDER, "Close", "icon_chequeredflag");
	            
	            //Delete Action
	            if (	util_Permissions.checkP(context, "WO", 3) ) {
	            	// Delete needs WO permission level 3 on top of the section's own conditions.
	            	section_B.addSectionItem(1010, "Delete", "icon_trash");
	            }	            
	            
	            sectionList.add(section_B);
	        }
	        
	        
            //Sign off
            String signRequestor = Helper_FlexOption.getID(context, "WO_SIGN_Requestor");
            // Both options are read as strings; the section is added only when both exist and at
            // least one equals "1".
            String signOperator = Helper_FlexOption.getID(context, "WO_SIGN_Operator");
            if(
            		signRequestor != null && signOperator != null &&
            		(
            				signRequestor.equalsIgnoreCase("1") ||
            				signOperator.equalsIgnoreCase("1") 
            		)
            	){
            	
            		Section section_S = new Section("Signatures");
    	            
    	            if( 
    	            		
    	            		( signRequestor.equalsIgnoreCase("1") &&
    	            			(	
    	            				mWorkOrder.getSource().equalsIgnoreCase("Manual") ||
    	    	        			mWorkOrder.getSource().equalsIgnoreCase("EMAIL") ||
    	    	        			mWorkOrder.getSource().equalsIgnoreCase("REOCCUR")
		    	                
                				)
    	            		) 
    	            )
    	            {
    	            		// Requested By also needs the source to be Manual, EMAIL or REOCCUR,
    	            		// ignoring case.
    	            		section_S.addSectionItem(1015, "Requested By", "icon_pen2");	            	
    		            
    	            } 
    	            
    	            if(signOperator.equalsIgnoreCase("1")){
    	            	section_S.addSectionItem(1014, "Owner", "icon_pen2");
    	            }
    	            
    	            sectionList.add(section_S);
    	            
            }
            
	        //Time Management
            if( util_Permissions.checkP(context, "TER", 2) ){
            	
            	// Timer state persisted on the device: whether a timer is running and which work
            	// order it belongs to.
            	boolean timerRunning = util_Persist.retrieveBoolean(context, "NOTE_TER_ACTIVE");
            	int timerWoid = util_Persist.retrieveInt(context, "NOTE_TER_ACTIVE_ID");
            	
            	   Section section_C = new Section("Time Management");
		            //Start/End Time
            	   if(timerRunning){
            		   // Three cases: a timer running for this work order offers End Time (1012),
            		   // one running for another work order offers Start Time as 1013, and no
            		   // running timer offers Start Time as 1011. Worked example: timer on work
            		   // order 55 while viewing 55 gives 1012, while viewing 60 gives 1013.
            		   if(mWorkOrder.getWorkorderId() == timerWoid){
            			   section_C.addSectionItem(1012, "End Time", "icon_clock");
            		   } else {
            			   section_C.addSectionItem(1013, "Start Time", "icon_clock");
            		   }            		   
            	   } else { 
            		   section_C.addSectionItem(1011, "Start Time", "icon_clock"); 
            	   }
		        sectionList.add(section_C);
		    }
	        
	        return sectionList;    	
	    }
	
	 @Override
	 public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
	                                 int childPosition, long id) {
		//Via the activity
		mCallback.processAction(id);
	    return false;
  
	 }
	 
	 @Override
	    public void onAttach(Activity activity) { 
	        // The cast runs at attach time, so a host that lacks TaskMenuaction fails at once
	        // rather than on the first tap.
	        super.onAttach(activity); 

	        // This makes sure that the container activity has implemented the callback interface.
	        try { mCallback = (TaskMenuaction) activity;
	        } catch (ClassCastException e) {
	            throw new ClassCastException(activity.toString() + " must implement processAction");
	        } 
	       
	    }
    
}
