/*
 * Fragment whose view is the home_screen layout; it also reads the stored connection state when
 * the view is created.
 */
package com.tormevel.flextask.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tormevel.flextask.R;
import com.tormevel.utilities.util_Persist;

public class Home_Control extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Context context = getActivity();
		util_Persist.retrieveConnectionState(context);		
		
		// Inflated with no parent, so the root LinearLayout is returned unattached and the
		// fragment framework adds it to the container.
		LinearLayout topView = (LinearLayout) inflater.inflate(R.layout.home_screen, null);

		ImageView img = (ImageView) topView.findViewById(R.id.home_companylogo);
		
	
		return topView;
	}

}
