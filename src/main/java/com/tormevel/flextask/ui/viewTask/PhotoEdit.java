/*
 * Loads one stored photo of a work order into a SectionSignature.Pad so the user can draw over it
 * in red. On save it writes the result into the photo upload queue and then calls handleEditImage.
 * onAttach must run before onCreateView, because onCreateView calls the title callback and the
 * save click calls the edit callback.
 */
package com.tormevel.flextask.ui.viewTask;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tormevel.flexlibrary.content.helper.data.Helper_WOFiles;
import com.tormevel.flexlibrary.content.helper.upload.wo.Helper_UP_WO_Photo;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_photo;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flextask.R;
import com.tormevel.flextask.ui.viewTask.Views.SectionSignature;
import com.tormevel.utilities.util_Persist;
import com.tormevel.utilities.util_Photo;

/**
 * Shows one photo of a task to draw on with the finger. photoType 100 is a queued upload
 * (UP_WO_photo by "photoid"), edited in place; 200 is a server file (WOFiles), whose edit is queued
 * as a new upload with fileid set, which then hides the server copy in the file list.
 */
public class PhotoEdit extends Fragment {

	// Container Activity must implement this interface
	public interface EQSetTitle {
		public void updateTitle(String aTitle);
	}

	// Called after the edit is saved, so the host can show the files again
	public interface updateEditImage {
		public void handleEditImage();
	}

	EQSetTitle mCallback;
	updateEditImage nCallback;
	private Activity context;
	int woid, photoid, photoType;
	/**
	 * Loaded at once for type 100, and created on the first save for type 200; later saves in this
	 * fragment reuse the same object.
	 */
	UP_WO_photo photo;
	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		context = getActivity();
		Bundle bundle = getArguments();
		woid = bundle.getInt("woid", 0);
		photoid = bundle.getInt("photoid", 0);
		// A missing photoType defaults to 100, so it is read as a queued upload.
		photoType = bundle.getInt("photoType", 100);

		view = inflater.inflate(R.layout.taskhome_photo_edit, container, false);
		mCallback.updateTitle("Edit Photo");

		Bitmap picture;
		if (photoType == 200) {
			// For type 200 only the file data is read and the record is not kept, because the edit
			// becomes a new upload.
			picture = util_Photo.decodeImage(Helper_WOFiles.getId(context, photoid).getFiledata());
		} else {
			photo = Helper_UP_WO_Photo.getID(context, photoid);
			picture = util_Photo.decodeImage(photo.getFiledata());
		}

		// With no menu callback the drawer is never locked while drawing here; the Pad copies the
		// picture, so the decoded bitmap is left unchanged.
		final SectionSignature.Pad pad = new SectionSignature.Pad(context, picture, null);
		((FrameLayout) view.findViewById(R.id.photo_edit_frame)).addView(pad);

		ImageView saveButton = (ImageView) view.findViewById(R.id.saveButton);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same sizes as a new photo: full image 1024, thumbnail 400.
				Bitmap image = util_Photo.imageResize(pad.getBitmap(), 1024);
				// First save of a server file: a new upload record points back to the server copy
				// through fileid and takes the company and employee from the saved session.
				if (photo == null) {
					Session sess = util_Persist.retrieveSession(context);
					photo = new UP_WO_photo();
					photo.setWoid(woid);
					photo.setFileid(photoid);
					photo.setCompanyid(sess.getCompany());
					photo.setEmployeeid(sess.getSession_eid());
				}
				photo.setFiledata(util_Photo.encodeImage(image));
				photo.setThumbnail(util_Photo.encodeImage(util_Photo.imageResize(image, 400)));
				// A positive local id means the record is already stored, so it is updated;
				// otherwise it is saved as a new row.
				if (photo.getLocalId() > 0) {
					Helper_UP_WO_Photo.Update(context, photo);
				} else {
					Helper_UP_WO_Photo.Save(context, photo);
				}
				// Called after the write, so the host shows the files with the edited photo
				// already stored.
				nCallback.handleEditImage();
			}
		});

		// The header gets a rounded background in the connection's light colour.
		ConnectionState cState = util_Persist.retrieveConnectionState(context);
		GradientDrawable shape = new GradientDrawable();
		shape.setCornerRadius(12);
		shape.setColor(Color.parseColor(cState.getColour_light()));
		((LinearLayout) view.findViewById(R.id.title_header)).setBackgroundDrawable(shape);

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Both callbacks come from the same activity, and a failed cast of either one stops
			// the attach.
			mCallback = (EQSetTitle) activity;
			nCallback = (updateEditImage) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement EQSetTitle");
		}
	}
}
