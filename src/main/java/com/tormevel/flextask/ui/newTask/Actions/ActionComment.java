/*
 * A fragment that lets the user write a comment on a work order and then submit it. It reads a
 * "woid" argument and returns no view when that argument is 0. Otherwise it fills the field from
 * the draft comment record that Helper_UP_WO_Comment returns for that work order. After each edit
 * it stores the trimmed text as a draft with submitted set to 0. Save sets submitted to 1 and
 * sends MyTasksConstants.V_COMMENTS to the host through ProcessAction. The host activity must
 * implement SetTitle and ProcessAction; onAttach checks this before onCreateView uses the
 * callbacks.
 */
package com.tormevel.flextask.ui.newTask.Actions;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tormevel.flexlibrary.content.helper.upload.wo.Helper_UP_WO_Comment;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_comment;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flextask.R;
import com.tormevel.flextask.ui.newTask.MyTasksConstants;
import com.tormevel.utilities.L;
import com.tormevel.utilities.util_Persist;

public class ActionComment extends Fragment {

	/**
	 * woid is 0 when the work order is missing, and then no view is built.
	 */
	int woid, employeeid, companyid;
	String comment;
	View view;
	SetTitle mCallback;
	ProcessAction nCallback;
	private Activity context;
	Session session;
	long date;
	ConnectionState cState;
	/**
	 * The draft record, looked up again through Helper_UP_WO_Comment before each write, so it
	 * holds whatever the last lookup or new record gave.
	 */
	UP_WO_comment woComment;
	
	/**
	 * The framework re-creates fragments through this public no-argument constructor, so all
	 * inputs arrive through getArguments.
	 */
	public ActionComment(){
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=null;
		
		context = getActivity();
		cState=util_Persist.retrieveConnectionState( context );
		// The fragment must be given an arguments Bundle; a Bundle without "woid" gives 0.
		woid=getArguments().getInt("woid", 0);

		L.i("TAG", "woid"+woid);
		
		if (woid==0){
			// No work order: no view is created
	    	return view;	
		}else{
			session = util_Persist.retrieveSession( context );

			view = inflater.inflate(R.layout.taskhome_add_comment, container, false);
			ImageView saveButton = (ImageView) view.findViewById(R.id.saveButton);
			LinearLayout vHeader = (LinearLayout) view.findViewById(R.id.title_header);
			
			final EditText input = (EditText) view .findViewById(R.id.task_new_comment);
			woComment = Helper_UP_WO_Comment.getUnfinishedL(context, woid);
			// The field is filled only when a draft exists with text that is not empty.
			if (woComment != null) {if (woComment.getComment() != null && !woComment.getComment().equalsIgnoreCase("")) {L.i("TAG", "comment not null");input.setText(woComment.getComment());}}
			saveButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String comments = input.getText().toString();
					// This check does not trim: an empty field makes the click do nothing, with no
					// message, while a field of only spaces passes on.
					if (!comments.equalsIgnoreCase("")){
						// Submit the unfinished comment saved while typing
						woComment = Helper_UP_WO_Comment.getUnfinishedL(context, woid);
						// The lookup is null when no draft was ever stored. For example, text made
						// only of spaces is never stored by afterTextChanged because it trims
						// first, so that case shows the toast.
						if (woComment != null){
							woComment.setComment(comments);
							// 1 marks the comment as submitted; afterTextChanged writes 0 for
							// drafts.
							woComment.setSubmitted(1);
							Helper_UP_WO_Comment.Update(context, woComment);
							InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
							// The keyboard is hidden before the host replaces this screen.
							imm.hideSoftInputFromWindow(view.getWindowToken(), 0);  
							nCallback.processAction(MyTasksConstants.V_COMMENTS);
						}
						else {
							Toast.makeText(context, "You Must Enter Comments", Toast.LENGTH_SHORT).show();
						}
						
					
					}
				}
			});
			
			input.setOnTouchListener(new View.OnTouchListener() {
		        
	            // Setting on Touch Listener for handling the touch inside ScrollView
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                // Disallow the touch request for parent scroll on touch of child view
	            	int id = v.getId();
	            	switch (id){
	            	case R.id.task_new_comment:
	            		 // This stops the parent ScrollView from taking the drag, so the field can
	            		 // scroll its own text.
	            		 v.getParent().requestDisallowInterceptTouchEvent(true);
	            		 
	            		 // The mask removes the pointer-index bits, so ACTION_UP still matches on
	            		 // multi-touch events.
	            		 switch (event.getAction() & MotionEvent.ACTION_MASK) {
	         	            case MotionEvent.ACTION_UP:
	         	                v.getParent().requestDisallowInterceptTouchEvent(false);
	         	                break;
	            		 		
	            		 	}
	            		
		            }
	            	// Returning false lets the EditText still handle the touch for focus and the
	            	// cursor.
	            	return false;
	            }
	        });
			
			
			
			input.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
										
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					woComment = Helper_UP_WO_Comment.getUnfinishedL(context, woid);
					
					// A new record is built only on the first edit, using the company and employee
					// from the session.
					if (woComment==null){
						L.i("TAG", "comment null");
						woComment = new UP_WO_comment();
						woComment.setLwoid(woid);
						woComment.setCompanyid(session.getCompany());
						woComment.setEmployeeid(session.getSession_eid());
						// The time is kept in whole seconds: for example, 5,999 ms becomes 5.
						woComment.setDate(System.currentTimeMillis()/1000);
					}
					// Blank or whitespace-only text skips the update, so the stored draft keeps
					// its last text that was not blank.
					if (!input.getText().toString().trim().equalsIgnoreCase("")){
					L.i("TAG", "comment new comment");
					woComment.setSubmitted(0);
					woComment.setComment(input.getText().toString().trim());
					Helper_UP_WO_Comment.Update(context, woComment);
					}
				}
			});
			
			// mCallback is set in onAttach, which runs before onCreateView.
			mCallback.updateTitle("Comments");
			
			 // Create the drawable for the title
		     GradientDrawable shape =  new GradientDrawable();
		     // The radius is in pixels; Color.parseColor throws IllegalArgumentException if the
		     // stored colour string cannot be parsed.
		     shape.setCornerRadius( 12 );
		     shape.setColor(Color.parseColor(cState.getColour_light()));
			
		     vHeader.setBackgroundDrawable(shape);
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
	 * The host receives a MyTasksConstants code after a save, so it can switch to the matching
	 * view.
	 */
	public interface ProcessAction{
		    public void processAction(long action);
		}

}
