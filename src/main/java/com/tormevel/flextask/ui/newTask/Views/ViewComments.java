/*
 * Lists the comments stored locally for one work order inside a fragment. onCreateView takes the
 * work order id from the arguments and loads the order to read its status. It converts each stored
 * comment into a CustomComment carrying text, company, date, poster and work order id, then binds
 * the list to CommentsAdapter. Status 1 reveals the add-comment button. The header gets a rounded
 * background in the light colour from the persisted connection state, and the title is pushed to
 * the host activity through SetTitle, which onAttach requires.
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

import com.tormevel.flexlibrary.content.helper.upload.wo.Helper_UP_WO_Comment;
import com.tormevel.flexlibrary.content.helper.upload.wo.Helper_UP_WO_Order;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_WorkOrder;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_comment;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flextask.R;
import com.tormevel.flextask.ui.task.Views.Layout.CommentsAdapter;
import com.tormevel.flextask.ui.tempTask.models.CustomComment;
import com.tormevel.utilities.util_Persist;

import java.util.ArrayList;

public class ViewComments extends Fragment {

	private Activity context;
	UP_WO_WorkOrder mWorkOrder;
	Session sess;
	/**
	 * A fresh list is created on each onCreateView, so rows never accumulate across rebuilds.
	 */
	ArrayList<CustomComment> comments;
	ConnectionState cState;
	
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
		
		// An absent id defaults to 0; with 0 nothing is inflated and null is returned.
		int woid = bundle.getInt("woid", 0);
		
		if(woid!=0){
		mWorkOrder = Helper_UP_WO_Order.getID(context, woid);	
		// The status is read once here, so later status changes do not show the add button until
		// the view is rebuilt. A draft that no longer loads offers no add button.
		int wStatus = mWorkOrder != null ? mWorkOrder.getStatus() : 0;
		sess=util_Persist.retrieveSession(context);

			fview = inflater.inflate(R.layout.taskhome_comment_wrapper, container, false);
			
			mCallback.updateTitle("Task Comments");
			
			comments = new ArrayList<CustomComment>();
			// A null result is treated as no comments and leaves an empty list for the adapter.
			UP_WO_comment[] commentList = Helper_UP_WO_Comment.getLWO(context, woid);
			
			
			if(commentList != null){
				for (UP_WO_comment item : commentList) {
					CustomComment temp = new CustomComment();
					
					temp.setComment(item.getComment());
					temp.setCompany(item.getCompanyid());
					temp.setDate(item.getDate());
					// The poster field is filled from the employee id, not from a name.
					temp.setPoster(item.getEmployeeid());
					temp.setWoid(item.getWoid());
					
					// Tying the row to the record's local id lets the adapter refer back to the
					// stored comment; the value 100 is set on every loaded row.
					temp.setReferenceID(item.getLocalId());
					temp.set__type(100);
					
					comments.add(temp);
				}
			}
			
			if(wStatus == 1){
				ImageView addOption = (ImageView) fview.findViewById(R.id.action_new_comment);
				addOption.setVisibility(View.VISIBLE);
			}
			
			ListView listView = (ListView) fview.findViewById(R.id.commentlistView);
            CommentsAdapter adapter = new CommentsAdapter(context, R.layout.taskhome_view_comments, comments);
        	listView.setAdapter(adapter);
			
        	LinearLayout vHeader = (LinearLayout) fview.findViewById(R.id.title_header);
			 GradientDrawable shape = new GradientDrawable();
			 	shape.setCornerRadius(12);
				// An invalid colour string makes Color.parseColor throw IllegalArgumentException,
				// which aborts the view build.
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
