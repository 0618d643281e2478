/*
 * Builds the comment list screen for one work order, using the work order id and status passed in
 * the fragment arguments. Comments still waiting for upload are merged with comments already held
 * from the server into one list, which CommentsAdapter shows. The host activity must implement
 * SetTitle; onAttach checks this before onCreateView sets the title.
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

import com.tormevel.flexlibrary.content.helper.data.Helper_WOComment;
import com.tormevel.flexlibrary.content.helper.data.Helper_WorkOrder;
import com.tormevel.flexlibrary.content.helper.upload.wo.Helper_UP_WO_Comment;
import com.tormevel.flexlibrary.content.model.data.WOComment;
import com.tormevel.flexlibrary.content.model.data.WorkOrder;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_comment;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flextask.R;
import com.tormevel.flextask.ui.task.Views.Layout.CommentsAdapter;
import com.tormevel.flextask.ui.tempTask.models.CustomComment;
import com.tormevel.utilities.util_Permissions;
import com.tormevel.utilities.util_Persist;

import java.util.ArrayList;

public class ViewComments extends Fragment {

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
	    // Runs before onCreateView in the fragment lifecycle, so mCallback is already set when the
	    // title is updated. A host activity that does not implement SetTitle fails here with a
	    // ClassCastException naming that activity.
	    super.onAttach(activity);
	 
	    // Make sure that container activity implement the callback interface
	    try {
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
	ArrayList<CustomComment> comments;
	Session sess;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		
		// assign passable variables
		context = getActivity();	
		
		// get data from controller
		cState = util_Persist.retrieveConnectionState(context);
		
		// Expects the fragment to have been created with arguments, because getArguments returns
		// null otherwise. A missing woid reads as 0, and a missing wostatus reads as 0, which
		// keeps the add icon hidden.
		Bundle bundle = this.getArguments();
		final int woid = bundle.getInt("woid", 0);
		int wStatus = bundle.getInt("wostatus", 0);
		
		// With woid 0 nothing is inflated and null is returned, so the fragment shows no view.
		if(woid != 0) {
			mWorkOrder = Helper_WorkOrder.getGroupForId(context, woid);
			sess = util_Persist.retrieveSession(context);
			
			// reinflate view
			view = inflater.inflate(R.layout.taskhome_comment_wrapper, container, false);
			mCallback.updateTitle("Task Comments");
			
			// retrieve comment data
			comments = new ArrayList<CustomComment>();
			// Both stores are read for the same order: comments still queued for upload and
			// comments already held from the server. Either lookup may return null, and the loops
			// below skip it.
			UP_WO_comment[] d = Helper_UP_WO_Comment.getWO(context, woid);
			WOComment[] c = Helper_WOComment.getWO(context, woid);
			
			if(d != null) {
				for(UP_WO_comment item:d) {
					CustomComment temp = new CustomComment();
					temp.setComment(item.getComment());
					temp.setCompany(item.getCompanyid());
					temp.setDate(item.getDate());
					temp.setPoster(item.getEmployeeid());
					temp.setWoid(item.getWoid());
					temp.setReferenceID(item.getLocalId());
					// Type 100 marks a queued comment whose reference is its local id. Server
					// comments below get type 200 and their server comment id, so the adapter can
					// tell the two apart. Queued comments are added first, so they appear above
					// server comments.
					temp.set__type(100);
					
					comments.add(temp);
				}
			}
			
			if(c != null) {
				for(WOComment item:c) {
					CustomComment temp = new CustomComment();
					temp.setComment(item.getComment());
					temp.setCompany(item.getCompany());
					temp.setDate(item.getDate());
					temp.setPoster(item.getPoster());
					temp.setWoid(item.getWoid());
					temp.setReferenceID(item.getWocommentId());
					temp.set__type(200);
					
					comments.add(temp);
				}
			}
			
			// The add-comment icon appears only when the status is 1 and either checkP passes for
			// WO with 2 or the session employee owns the order. For example, status 1 with owner 7
			// and session employee 7 shows it even if the permission check fails.
			if(wStatus == 1 && (util_Permissions.checkP(context, "WO", 2) ||
				mWorkOrder.getOwner() == sess.getSession_eid())) {
				ImageView addOption = (ImageView) view.findViewById(R.id.action_new_comment);
				addOption.setVisibility(View.VISIBLE);
			}
			
			ListView listView = (ListView) view.findViewById(R.id.commentlistView);
			CommentsAdapter adapter = new CommentsAdapter(context, R.layout.taskhome_view_comments, comments);
			listView.setAdapter(adapter);
			
			//Formatting************************************************************
			final LinearLayout vHeader = (LinearLayout)view.findViewById(R.id.title_header);
			
			// Gives the header a rounded background with corner radius 12, tinted with the light
			// colour from the stored connection state. Color.parseColor throws
			// IllegalArgumentException if that string is not a colour it can parse.
			GradientDrawable shape = new GradientDrawable();
			shape.setCornerRadius(12);
			shape.setColor(Color.parseColor(cState.getColour_light()));
			
			vHeader.setBackgroundDrawable(shape);
			
			view.setEnabled(true);
		}
		
		return view;
	}

}
