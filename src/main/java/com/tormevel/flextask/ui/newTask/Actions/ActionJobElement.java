/*
 * A fragment that adds a job element, with a name and a description, to a work order. It returns
 * no view when the "woid" argument is 0. On save it requires a name, builds a new UP_WO_element
 * with status 1 and saves it through Helper_UP_WO_Element. It then hides the keyboard and sends
 * MyTasksConstants.V_JOBELEMENTS to the host. Nothing is stored while typing, so leaving the
 * screen without saving keeps no text. The host must implement SetTitle and ProcessAction, and
 * onAttach checks this before onCreateView runs.
 */
package com.tormevel.flextask.ui.newTask.Actions;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tormevel.flexlibrary.content.helper.upload.wo.Helper_UP_WO_Element;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_WorkOrder;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_element;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flextask.R;
import com.tormevel.flextask.ui.newTask.MyTasksConstants;
import com.tormevel.utilities.util_Persist;

public class ActionJobElement extends Fragment {

	/**
	 * The work order id from the arguments; 0 means no view is built.
	 */
	int woid;
	UP_WO_WorkOrder mWorkOrder=null;
	View view;
	SetTitle mCallback;
	
	Context mContext=null;
	ProcessAction nCallback;

	private Activity context;
	
	/**
	 * The framework re-creates fragments through this public no-argument constructor, so inputs
	 * come from getArguments.
	 */
	public ActionJobElement(){
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=null;
		
		context = getActivity();

		ConnectionState cState=util_Persist.retrieveConnectionState( context );
		// An arguments Bundle must be supplied; a missing "woid" key gives 0.
		woid=getArguments().getInt("woid", 0);
		
		if (woid==0){
			// No work order: no view is created
	    	return view;	
		}else{
		
			view = inflater.inflate(R.layout.taskhome_add_jobelement, container, false);
			LinearLayout tTitle = (LinearLayout) view.findViewById(R.id.title_header);
			ImageView saveButton = (ImageView) view.findViewById(R.id.saveButton);
			
			final EditText editName = (EditText) view .findViewById(R.id.task_element_name);
			final EditText editDescription = (EditText) view .findViewById(R.id.task_element_description);
					
			
			saveButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String description = editDescription.getText().toString();
					String name = editName.getText().toString();
					// Only the name is checked, and it is not trimmed, so a name of spaces is
					// accepted and the description may be empty.
					if(!name.equalsIgnoreCase("")){
						// Each save makes a new record, so tapping save twice stores two elements.
						UP_WO_element item = new UP_WO_element();
						item.setLwoid(woid);
						item.setName(name);
						item.setDescription(description);
						item.setStatus(1);
						Helper_UP_WO_Element.Save(context, item);
						
						InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
						// The keyboard is hidden before the host replaces this screen.
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);  
						nCallback.processAction(MyTasksConstants.V_JOBELEMENTS);
					}else{
						Toast.makeText(context, "Name is Required Before Saving", Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			editName.setOnTouchListener(new View.OnTouchListener() {
		        
	            // Setting on Touch Listener for handling the touch inside ScrollView
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                // Disallow the touch request for parent scroll on touch of child view
	            	int id = v.getId();
	            	switch (id){
	            	case R.id.task_element_name:
	            		 // This keeps the parent ScrollView from taking the drag while the name
	            		 // field is touched.
	            		 v.getParent().requestDisallowInterceptTouchEvent(true);
	            		 
	            		 // The mask removes the pointer-index bits, so ACTION_UP matches even on
	            		 // multi-touch events.
	            		 switch (event.getAction() & MotionEvent.ACTION_MASK) {
	         	            case MotionEvent.ACTION_UP:
	         	                v.getParent().requestDisallowInterceptTouchEvent(false);
	         	                break;
	            		 		
	            		 	}
	            		
		            }
	            	// Returning false leaves focus and cursor handling to the EditText.
	            	return false;
	            }
	        });
			editDescription.setOnTouchListener(new View.OnTouchListener() {
		        
	            // Setting on Touch Listener for handling the touch inside ScrollView
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                // Disallow the touch request for parent scroll on touch of child view
	            	int id = v.getId();
	            	switch (id){
	            	case R.id.task_element_description:
	            		 // The same hand-off applies to the description field: the parent is
	            		 // blocked on touch-down and released on ACTION_UP.
	            		 v.getParent().requestDisallowInterceptTouchEvent(true);
	            		 
	            		 switch (event.getAction() & MotionEvent.ACTION_MASK) {
	         	            case MotionEvent.ACTION_UP:
	         	                v.getParent().requestDisallowInterceptTouchEvent(false);
	         	                break;
	            		 		
	            		 	}
	            		
		            }
	            	return false;
	            }
	        });
			// mCallback was set in onAttach, which runs before this method.
			mCallback.updateTitle("Job Elements");
			
			 // Create the drawable for the title
		     GradientDrawable shape =  new GradientDrawable();
		     // The radius is in pixels; Color.parseColor throws IllegalArgumentException if the
		     // stored colour cannot be parsed.
		     shape.setCornerRadius( 12 );
		     shape.setColor(Color.parseColor(cState.getColour_light()));
			
		     tTitle.setBackgroundDrawable(shape);
			return view;
		}
		
	}
	
	

	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    try {
	    	// Both casts must succeed; if either fails, a ClassCastException is thrown that names
	    	// the activity.
	    	mCallback = (SetTitle) activity;
	    	nCallback = (ProcessAction) activity;
	    	
	    	
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString()
	                + " must implement SetTitle");
	    }
	    
	    
	}
	
	
	 // Implemented by the host activity to update the screen title
	 public interface SetTitle{
	    	public void updateTitle(String title);
	    }
	    
	 public interface EQSetTitle{
		    public void updateTitle(String title);
		 }
		 
	/**
	 * The host receives a MyTasksConstants code after a save, so it can show the matching list.
	 */
	public interface ProcessAction{
		    public void processAction(long action);
		}

}
