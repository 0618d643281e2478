/*
 * Lists the photo thumbnails stored for one work order inside a fragment titled Task Files.
 * onCreateView reads the work order id from the arguments and loads the order. It wraps each
 * stored photo's thumbnail and work order id in a CustomFile marked as an image and binds the list
 * to FileAdapter. The add button needs two conditions: the device reports a camera feature and the
 * order has status 1. The header is tinted from the persisted connection state, and the title goes
 * to the host activity through SetTitle, which onAttach requires.
 */
package com.tormevel.flextask.ui.newTask.Views;

import android.app.Activity;
import android.content.pm.PackageManager;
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

import com.tormevel.flexlibrary.content.helper.upload.wo.Helper_UP_WO_Order;
import com.tormevel.flexlibrary.content.helper.upload.wo.Helper_UP_WO_Photo;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_WorkOrder;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_photo;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flextask.R;
import com.tormevel.flextask.ui.task.Views.Layout.FileAdapter;
import com.tormevel.flextask.ui.tempTask.models.CustomFile;
import com.tormevel.utilities.util_Persist;

import java.util.ArrayList;

public class ViewFiles extends Fragment{

	private Activity context;
	UP_WO_WorkOrder mWorkOrder;
	Session sess;
	ConnectionState cState;
	ArrayList<CustomFile> activeFiles;
	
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
		
		// Without an id the value is 0, so nothing is inflated and the method returns null.
		int woid = bundle.getInt("woid", 0);
		
		if(woid!=0){
		mWorkOrder = Helper_UP_WO_Order.getID(context, woid);	
		
		sess=util_Persist.retrieveSession(context);

			fview = inflater.inflate(R.layout.taskhome_file_wrapper, container, false);
			
			mCallback.updateTitle("Task Files");
			
			activeFiles=new ArrayList<CustomFile>();
			// A null result counts as no photos and leaves the list empty.
			UP_WO_photo[] photos=Helper_UP_WO_Photo.getLWO(context,woid);
			
			 if(photos != null){
				 for (UP_WO_photo item : photos) {
					 CustomFile temp = 	new CustomFile();
						// Every row built here sets the image flag to 1.
						temp.setImage(1);
					 
						// The row's file data is the stored thumbnail of the photo.
						temp.setFiledata(item.getThumbnail());
						temp.setWoid(item.getWoid());
						
						// The local id links each row to its stored photo; the type value 100
						// matches the other loaded lists.
						temp.setReferenceID(item.getLocalId());
						temp.set__type(100);
						
						activeFiles.add(temp);
				 } 
			 }
			 
			boolean hasCamera = false;
 			PackageManager pm = context.getPackageManager();
 			// FEATURE_CAMERA asks whether the device has a camera; without one the add button
 			// stays hidden whatever the order's status.
 			if(pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)){
 				hasCamera=true;
 			}
 			if(hasCamera){
 				// A work order that fails to load, or that has any status other than 1, leaves the
 				// button hidden while its photos are still listed.
 				if(mWorkOrder != null && mWorkOrder.getStatus() == 1){
 					ImageView addOption = (ImageView) fview.findViewById(R.id.action_new_file);
 					addOption.setVisibility(View.VISIBLE);
 				}
 			}
 		 
 			
 			ListView listView = (ListView) fview.findViewById(R.id.filelistView);
 			FileAdapter adapter = new FileAdapter(context, R.layout.taskhome_view_files, activeFiles);
 	        listView.setAdapter(adapter);
 	        
 	        LinearLayout vHeader = (LinearLayout)fview.findViewById(R.id.title_header);
			 GradientDrawable shape = new GradientDrawable();
			 	shape.setCornerRadius(12);
				// An invalid colour string makes Color.parseColor throw IllegalArgumentException,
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
