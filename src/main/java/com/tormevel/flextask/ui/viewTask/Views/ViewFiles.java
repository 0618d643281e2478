/*
 * Lists the files of one work order. Photos queued for upload are merged with files held from the
 * server, and a queued photo hides the server file it refers to, so no file is listed twice. The
 * merged list is shown through FileAdapter. The add-file icon also requires a device camera, and
 * the host activity must implement SetTitle.
 */
package com.tormevel.flextask.ui.viewTask.Views;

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

import com.tormevel.flexlibrary.content.helper.data.Helper_WOFiles;
import com.tormevel.flexlibrary.content.helper.data.Helper_WorkOrder;
import com.tormevel.flexlibrary.content.helper.upload.wo.Helper_UP_WO_Photo;
import com.tormevel.flexlibrary.content.model.data.WOFiles;
import com.tormevel.flexlibrary.content.model.data.WorkOrder;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_photo;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flextask.R;
import com.tormevel.flextask.ui.task.Views.Layout.FileAdapter;
import com.tormevel.flextask.ui.tempTask.models.CustomFile;
import com.tormevel.utilities.util_Permissions;
import com.tormevel.utilities.util_Persist;

import java.util.ArrayList;

public class ViewFiles extends Fragment {

	/**
	 * Callback listener - implemented by Activity
	 */
	SetTitle mCallback;
	
	// Perform callbacks
	public interface SetTitle {
		public void updateTitle(String string);		
	}
	
	// Perform attaching required variables
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	 
	    // Make sure that container activity implement the callback interface
	    try {
	        // onAttach runs before onCreateView, so the title callback is ready. A host lacking
	        // SetTitle throws a ClassCastException here.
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
	ArrayList<CustomFile> activeFiles;
	Session sess;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		
		// assign passable variables
		context = getActivity();	
		
		// get data from controller
		cState = util_Persist.retrieveConnectionState(context);
		
		// Requires fragment arguments; a missing woid or wostatus reads as 0.
		Bundle bundle = this.getArguments();
		final int woid = bundle.getInt("woid", 0);
		int wStatus = bundle.getInt("wostatus", 0);
		
		// With woid 0 nothing is inflated and null is returned.
		if (woid != 0) {
			mWorkOrder = Helper_WorkOrder.getGroupForId(context, woid);
			sess = util_Persist.retrieveSession(context);
			
			// reinflate view
			view = inflater.inflate(R.layout.taskhome_file_wrapper, container, false);
			mCallback.updateTitle("Task Files");
			
			// retrieve file data; uploaded photos replace their server copies
			activeFiles = new ArrayList<CustomFile>();
			// Collects, as strings, the server file ids already represented by a queued photo.
			ArrayList<String> bypass = new ArrayList<String>();
			UP_WO_photo[] d = Helper_UP_WO_Photo.getWO(context, woid);
			WOFiles[] c = Helper_WOFiles.getWO(context, woid);
			
			if(d != null) {
				for(UP_WO_photo item:d) {
					CustomFile temp = new CustomFile();
					// Every queued photo is flagged as an image and shows its thumbnail. No file
					// payload is set for it.
					temp.setImage(1);
					temp.setFiledata(item.getThumbnail());

					temp.setWoid(item.getWoid());
					temp.setReferenceID(item.getLocalId());
					temp.set__type(100);
					
					activeFiles.add(temp);
					
					// Only a fileid above zero links the photo to a server file. For example,
					// fileid 42 adds "42", while 0 adds nothing.
					if(item.getFileid()>0){
						bypass.add(""+item.getFileid());
					}
				}
			}
			
			if(c != null) {
				for(WOFiles item:c) {
					// A server file is skipped when its wophotoId, as a string, is listed in
					// bypass. With "42" listed, server file 42 is hidden and file 43 is shown. The
					// size test only skips the lookup when the list is empty.
					if(bypass.size()==0 || !bypass.contains(""+item.getWophotoId())){
						CustomFile temp = new CustomFile();
						temp.setFile(item.getFile());
						temp.setImage(item.getImage());
						temp.setFiledata(item.getFilethumb());
						temp.setWoid(item.getWoid());
						temp.setReferenceID(item.getWophotoId());
						temp.set__type(200);
						
						activeFiles.add(temp);	
					}
				}
			}
			
			PackageManager pm = context.getPackageManager();
			Boolean camera = false;
			
			// Devices without a camera feature never show the add icon.
			if(pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {camera = true;}
			
			// Adding requires a camera, status 1, and either checkP passing for WO with 2 or the
			// session employee owning the order.
			if(camera && wStatus == 1 && (util_Permissions.checkP(context, "WO", 2) ||
				mWorkOrder.getOwner() == sess.getSession_eid())) {
				ImageView addOption = (ImageView) view.findViewById(R.id.action_new_file);
				addOption.setVisibility(View.VISIBLE);
			}
			
			ListView listView = (ListView) view.findViewById(R.id.filelistView);
			FileAdapter adapter = new FileAdapter(context, R.layout.taskhome_view_files, activeFiles);
			listView.setAdapter(adapter);
			
			//Formatting************************************************************
			final LinearLayout vHeader = (LinearLayout)view.findViewById(R.id.title_header);
			
			// Tints the rounded header from the stored light colour, which must be a string
			// Color.parseColor accepts.
			GradientDrawable shape = new GradientDrawable();
			shape.setCornerRadius(12);
			shape.setColor(Color.parseColor(cState.getColour_light()));
			
			vHeader.setBackgroundDrawable(shape);
			
			view.setEnabled(true);

			
		}
		return view;
	}
}
