/*
 * Lists the CC entries of one work order by merging entries still queued for upload with those
 * already pushed into one CustomCC list, queued entries first, shown through CCAdapter. An add
 * button is shown only when the order's status and the user's rights allow it. The header gets the
 * connection's light colour. The host must implement SetTitle; onAttach checks this before
 * onCreateView sets the title.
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

import com.tormevel.flexlibrary.content.helper.data.Helper_WOCC;
import com.tormevel.flexlibrary.content.helper.data.Helper_WorkOrder;
import com.tormevel.flexlibrary.content.helper.upload.wo.Helper_UP_WO_CC;
import com.tormevel.flexlibrary.content.model.data.WOCC;
import com.tormevel.flexlibrary.content.model.data.WorkOrder;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_cc;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flextask.R;
import com.tormevel.flextask.ui.task.Views.Layout.CCAdapter;
import com.tormevel.flextask.ui.tempTask.models.CustomCC;
import com.tormevel.utilities.util_Permissions;
import com.tormevel.utilities.util_Persist;

import java.util.ArrayList;

public class ViewCC extends Fragment {
	SetTitle mCallback;
	private Activity context;
	WorkOrder mWorkOrder;

	Session sess;
	ConnectionState cState;
	/**
	 * Merged list handed to the adapter; __type marks each entry's origin, 100 for queued and 200
	 * for pushed.
	 */
	ArrayList<CustomCC> activeElement;

	public interface SetTitle {
		public void updateTitle(String p_title);
	}

	public ViewCC() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		context = getActivity();
		cState = util_Persist.retrieveConnectionState(context);
		Bundle bundle = this.getArguments();
		int woid = bundle.getInt("woid", 0);

		// Only an id of exactly 0 returns no view; any other value, including a negative one,
		// builds the list.
		if (woid != 0) {
			mWorkOrder = Helper_WorkOrder
					.getGroupForId(context, woid);

			sess = util_Persist.retrieveSession(context);
			// A missing "wostatus" gives 0, which keeps the add button hidden.
			int wStatus = bundle.getInt("wostatus", 0);
			View view = inflater.inflate(R.layout.taskhome_cc_wrapper,
					container, false);

			mCallback.updateTitle("Task Elements");

			activeElement = new ArrayList<CustomCC>();

			// Get UnPushed Queue's
			UP_WO_cc[] 			d = Helper_UP_WO_CC.getWO(context, woid);

			// Get Processed and Pushed
			WOCC[] 	c 			= Helper_WOCC.getWO(context, woid);
			CustomCC temp 		= null;

			// A null result from either lookup adds nothing from that source.
			if (d != null) {
				for (UP_WO_cc item : d) {
					temp = new CustomCC();
					temp.setCompany(item.getCompany());
					temp.setEmployeeid(item.getEmployeeid());
					// Queued entries are referenced by their local id, while pushed entries below
					// use their woccId and take the employee from getCid.
					temp.setReferenceID(item.getLocalId());
					temp.set__type(100);
					activeElement.add(temp);
				}
			}

			if (c != null) {
				for (WOCC item : c) {
					temp = new CustomCC();
					temp.setCompany(item.getCompany());
					temp.setEmployeeid(item.getCid());
					temp.setReferenceID(item.getWoccId());
					temp.set__type(200);
					activeElement.add(temp);
				}
			}

			// The add button shows only when status is 1, the session company is 0, and the user
			// either holds WO permission level 2 or owns the order. Because the session company
			// must be 0, ownership alone also needs the order's company to be 0. For example, the
			// owner in company 0 viewing a status-1 order sees it, but no one sees it at status 2.
			if (wStatus == 1
					&& (util_Permissions.checkP(context, "WO", 2) || (mWorkOrder
							.getOwner() == sess.getSession_eid() && mWorkOrder
							.getCompanyid() == sess.getCompany()))
					&& sess.getCompany() == 0) {
				ImageView addOption = (ImageView) view
						.findViewById(R.id.action_new_cc);
				addOption.setVisibility(View.VISIBLE);
			}

			ListView listView = (ListView) view
					.findViewById(R.id.elementlistView);
			// The adapter receives the same list object that was filled above.
			CCAdapter adapter = new CCAdapter(context,
					R.layout.taskhome_view_cc, activeElement);
			listView.setAdapter(adapter);

			LinearLayout vHeader 		= (LinearLayout) view.findViewById(R.id.title_header);

			GradientDrawable shape 		= new GradientDrawable();
			shape.setCornerRadius(12);
			shape.setColor(Color.parseColor(cState.getColour_light()));
			vHeader.setBackgroundDrawable(shape);
			view.setEnabled(true);
			return view;
		}
		return null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallback = (SetTitle) activity;
		} catch (ClassCastException e) {
			// A host without the interface fails here, with a message naming the activity.
			throw new ClassCastException(activity.toString()+ " must implement SetTitle");
		}
	}

}
