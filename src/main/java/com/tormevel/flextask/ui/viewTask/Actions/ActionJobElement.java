/*
 * Shows a form for adding a named job element to the work order whose id arrives in the "woid"
 * argument. onCreateView builds the form only when that id is non-zero. Saving a non-empty name
 * stores an upload record through the helper, hides the keyboard and asks the host activity to
 * switch views. The host must implement SetTitle and ProcessAction; onAttach casts it to both
 * before onCreateView runs, so both callbacks are set by the time the title is updated or the save
 * button is pressed.
 */
package com.tormevel.flextask.ui.viewTask.Actions;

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
import com.tormevel.flexlibrary.content.model.data.WorkOrder;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_element;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flextask.R;
import com.tormevel.flextask.ui.newTask.MyTasksConstants;
import com.tormevel.utilities.util_Persist;

public class ActionJobElement extends Fragment {
	
	SetTitle mCallback;
	ProcessAction nCallback;
	
	Context mContext;
	int woid;
	private Activity context;
	WorkOrder mWorkOrder = null;
	
	View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = null;
		context = getActivity();
		ConnectionState cState = util_Persist.retrieveConnectionState(context);
		Bundle bundle = getArguments();
		// A missing "woid" key reads as 0, which takes the branch below that builds no view.
		woid = bundle.getInt("woid", 0);
		
		if (woid == 0){
			// Returns null, so the fragment shows no UI for an unknown work order.
			return view;
		}else{
			view = inflater.inflate(R.layout.taskhome_add_jobelement, container, false);
	
			LinearLayout tTitle = (LinearLayout) view.findViewById(R.id.title_header);
			
			ImageView saveButton = (ImageView) view.findViewById(R.id.saveButton);
			
			final EditText editName = (EditText) view.findViewById(R.id.task_element_name);
			final EditText editDescription = (EditText) view.findViewById(R.id.task_element_description);
			
			saveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String description = editDescription.getText().toString();
					String name = editName.getText().toString();
					
					// Only the exact empty string is rejected; a name made of spaces is saved.
					if (!name.equalsIgnoreCase("")){
						UP_WO_element item = new UP_WO_element();
						item.setWoid(woid);
						item.setName(name);
						item.setDescription(description);
						item.setStatus(1);
						
						Helper_UP_WO_Element.Save(context, item);
												
						// Uses the fragment's root view token, so the keyboard closes before the
						// host swaps this screen out.
						InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
				        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
												
						// Reached only after the save call, so the job elements view is asked for
						// after the new record is stored.
						nCallback.processAction(MyTasksConstants.V_JOBELEMENTS);
					}else{
						Toast.makeText(context, "Name is Required Before Saving", Toast.LENGTH_SHORT).show();
					}
				}
				
			});
			
			
			editName.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// While a finger is down, the parent is told not to steal the gesture, so the
					// field can scroll its own text inside a scrolling layout. ACTION_UP hands
					// interception back. Returning false lets the EditText still handle the touch
					// for focus and cursor placement.
					if (v.getId() == R.id.task_element_name) {
					    v.getParent().requestDisallowInterceptTouchEvent(true);
					    switch (event.getAction() & MotionEvent.ACTION_MASK){
			                case MotionEvent.ACTION_UP:
			                	v.getParent().requestDisallowInterceptTouchEvent(false);
					            break;
					    }
					}
					return false;
				}});
			
			editDescription.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (v.getId() == R.id.task_element_description) {
					    v.getParent().requestDisallowInterceptTouchEvent(true);
					    switch (event.getAction() & MotionEvent.ACTION_MASK){
			                case MotionEvent.ACTION_UP:
			                	v.getParent().requestDisallowInterceptTouchEvent(false);
					            break;
					    }
					}
					return false;
				}});
			
			mCallback.updateTitle("Job Elements");
			
			// A rounded shape with 12 px corners, filled with the light colour kept in the
			// persisted connection state. Color.parseColor throws IllegalArgumentException if that
			// string is not a colour it can parse.
			GradientDrawable shape =  new GradientDrawable();
	        shape.setCornerRadius(12);
	        shape.setColor(Color.parseColor(cState.getColour_light()));
			
	        tTitle.setBackgroundDrawable(shape);
			
			
			return view;
		}
	}
	
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    // Both casts share one try, so a host missing either interface fails on attach rather than
	    // later on a callback.
	    try {
	    	mCallback = (SetTitle) activity;
	    	nCallback = (ProcessAction) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString() + " must implement SetTitle");
	    }
	}
	
	
	public interface SetTitle {
		public void updateTitle(String title);
	}
	
	public interface EQSetTitle {
		public void updateTitle(String title);
	}
	
	public interface ProcessAction {
		public void processAction(long actionId);
	}

}
