/*
 * Shows the time-management entries recorded against one work order as a list. When the fragment
 * attaches, it checks that the host activity implements SetTitle. onCreateView then uses that
 * callback to set the title, so attach must come first. The work order id comes from the "woid"
 * argument. Each stored entry is copied into a CustomTimeManagement holding employee, source and
 * company ids and start and end times, and ElementAdapterTM renders those rows. The header is
 * tinted with the light colour from the saved connection state.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tormevel.flexlibrary.content.helper.upload.timemanagement.Helper_UP_TER_Time;
import com.tormevel.flexlibrary.content.helper.upload.wo.Helper_UP_WO_Order;
import com.tormevel.flexlibrary.content.model.upload.timemanagement.UP_TER_TimeManagement;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_WorkOrder;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flextask.R;
import com.tormevel.flextask.ui.task.Views.Layout.ElementAdapterTM;
import com.tormevel.flextask.ui.tempTask.models.CustomTimeManagement;
import com.tormevel.utilities.util_Persist;

import java.util.ArrayList;

public class ViewTimeManagement extends Fragment {
	private Activity context;
	ViewTimeManagement.SetTitle mCallback;
	ArrayList<CustomTimeManagement> timeM;
	UP_TER_TimeManagement mLocal[];
	Session sess;
	ConnectionState cState; 
	UP_WO_WorkOrder mWorkOrder;
	UP_TER_TimeManagement activeElement; 
	public interface SetTitle {
		public void updateTitle(String text);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		cState = util_Persist.retrieveConnectionState(context);
		// Arguments must be set before the view is created. A missing "woid" reads as 0, and then
		// the plain inflated layout is returned with no adapter, no header tint and no work order
		// loaded.
		int woid = getArguments().getInt("woid", 0);
		sess = util_Persist.retrieveSession(context);
		View view = inflater.inflate(R.layout.time_management_history,
				container, false);
		mCallback.updateTitle("Time  Management ");
		if (woid != 0) {
			mWorkOrder = Helper_UP_WO_Order.getID(context, woid);
			timeM = new ArrayList<CustomTimeManagement>();
			UP_TER_TimeManagement localList[] = Helper_UP_TER_Time.getWO(
					context, woid);
			// A null result from the helper leaves timeM empty, so the list shows no rows rather
			// than failing.
			if (localList != null) {
				for (UP_TER_TimeManagement d : localList) {
					CustomTimeManagement temp = new CustomTimeManagement();
					temp.setEmployeeid(d.getEmployeeid());
					temp.setSourceid(d.getSourceid());
					temp.setCompanyid(d.getCompanyid());
					temp.setStart_time(d.getStarttime());
					temp.setEnd_time(d.getEndtime());
					timeM.add(temp);
				}
			}

			ListView listView = (ListView) view.findViewById(R.id.listView);

			ElementAdapterTM adapter = new ElementAdapterTM(context,
					R.layout.time_managment_history_item, timeM);

			listView.setAdapter(adapter);

			LinearLayout vHeader = (LinearLayout) view
					.findViewById(R.id.title_header);
			GradientDrawable shape = new GradientDrawable();
			shape.setCornerRadius(12);
			// The stored colour must be a string Color.parseColor accepts, such as "#RRGGBB";
			// otherwise parsing throws and the view is not created.
			shape.setColor(Color.parseColor(cState.getColour_light()));
			vHeader.setBackgroundDrawable(shape);

			view.setEnabled(true);
		}
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Rethrowing with this message fails fast and names the activity that does not
			// implement SetTitle.
			mCallback = (ViewTimeManagement.SetTitle) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement SetTitle");
		}
	}

}
