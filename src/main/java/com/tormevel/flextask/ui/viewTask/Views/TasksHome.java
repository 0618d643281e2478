/*
 * Builds a read-only summary screen for one work order, chosen by the "woid" argument. It loads
 * the order and fills in its owner, creator, category, priority, dates, description, sub-location
 * and origin, then asks the host activity to retitle itself. The host must implement
 * MyTasksSetTitle: onAttach checks this before onCreateView uses the callback. A shared Handler
 * shows a help overlay after a delay, using the Session loaded in onCreateView. onDestroyView
 * cancels the delayed overlay and dismisses any dialog still open.
 */
package com.tormevel.flextask.ui.viewTask.Views;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevel.flexlibrary.content.helper.Helper_Overlay;
import com.tormevel.flexlibrary.content.helper.data.Helper_Employee;
import com.tormevel.flexlibrary.content.helper.data.Helper_FlexOption;
import com.tormevel.flexlibrary.content.helper.data.Helper_ProjectLocations;
import com.tormevel.flexlibrary.content.helper.data.Helper_WorkOrder;
import com.tormevel.flexlibrary.content.helper.data.Helper_WorkorderCategory;
import com.tormevel.flexlibrary.content.helper.data.equipment.Helper_EquipmentList;
import com.tormevel.flexlibrary.content.helper.data.subcontractor.Helper_SubEmployee;
import com.tormevel.flexlibrary.content.model.data.Employee;
import com.tormevel.flexlibrary.content.model.data.ProjectLocations;
import com.tormevel.flexlibrary.content.model.data.WorkOrder;
import com.tormevel.flexlibrary.content.model.data.WorkOrderCatgeory;
import com.tormevel.flexlibrary.content.model.data.equipment.EquipmentList;
import com.tormevel.flexlibrary.content.model.data.subcontractor.SubEmployee;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flexlibrary.content.model.utilities.HelpOverlay;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flextask.R;
import com.tormevel.utilities.L;
import com.tormevel.utilities.util_Customer;
import com.tormevel.utilities.util_Date;
import com.tormevel.utilities.util_Persist;
import com.tormevel.utilities.util_Photo;

public class TasksHome extends Fragment {
	/**
	 * The order on display, set only when a positive "woid" is passed.
	 */
	private WorkOrder mWorkOrder = null;
	private Activity context;
	String page_title = "My Tasks Home";
	/**
	 * When true, showActivityOverlay shows the overlay even if Helper_Overlay.showScreen returns
	 * false.
	 */
	Boolean OVER_DEBUG = false;
	/**
	 * Host activity cast in onAttach and used at the end of onCreateView to set the title.
	 */
	MyTasksSetTitle mCallback;
	/**
	 * The help overlay currently built. showActivityOverlay replaces it and onDestroyView
	 * dismisses it.
	 */
	Dialog dialog;
	/**
	 * Runnables queued here are all dropped in onDestroyView, so the delayed overlay cannot fire
	 * after the view is gone.
	 */
	final Handler handler = new Handler();
	/**
	 * Assigned in onCreateView before the overlay is posted, so showActivityOverlay finds it set.
	 */
	Session sess = null;
	// The container Activity must implement this interface so the frag can
	// deliver messages
	public interface MyTasksSetTitle {
		public void updateTitle(String p_title);
	}

	public TasksHome() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field because the delayed overlay and its Done button need it after
		// onCreateView returns.
		context = getActivity();
		sess = util_Persist.retrieveSession(context);
		ConnectionState cState = util_Persist.retrieveConnectionState(context);
		Bundle bundle = this.getArguments();
		// A missing "woid" key yields 0, which takes the branch that returns no view.
		int workorderid = bundle.getInt("woid", 0);
		L.i("WO", workorderid + "");
		// Only a positive id builds the screen; zero or negative makes onCreateView return null.
		if (workorderid > 0) {
			mWorkOrder = Helper_WorkOrder
					.getEmployeeGroup(context, workorderid);

			View view = inflater.inflate(R.layout.taskhome_view_home,
					container, false);

			// Set Activity Overlay
			// The help overlay is posted 500 ms after the view is built, on the main thread, so it
			// appears over the finished screen. onDestroyView removes it if still pending.
			handler.postDelayed(new Runnable() {
				public void run() {
					showActivityOverlay();
				}
			}, 500);
			
			
			// One rounded shape in the connection's light colour backs both header blocks, the
			// second as a copy, since a drawable keeps the bounds of one view.
			GradientDrawable shape = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, null);
			shape.setCornerRadius(12);
			shape.setColor(Color.parseColor(cState.getColour_light()));

			LinearLayout mDescription = (LinearLayout) view
					.findViewById(R.id.header_description);
			LinearLayout mDetails = (LinearLayout) view
					.findViewById(R.id.header_details);
			mDescription.setBackgroundDrawable(shape);
			mDetails.setBackgroundDrawable(shape.getConstantState().newDrawable());

			TextView mCategory = (TextView) view
					.findViewById(R.id.text_category_name);
			TextView mPriorityType = (TextView) view
					.findViewById(R.id.text_priority_type);
			TextView mJobName = (TextView) view
					.findViewById(R.id.text_jobname);
			TextView mOrderNo = (TextView) view
					.findViewById(R.id.text_order_no);
			TextView mStartDate = (TextView) view
					.findViewById(R.id.text_startdate);
			TextView mDueDate = (TextView) view
					.findViewById(R.id.text_due_date);
			TextView mAssignedTo = (TextView) view
					.findViewById(R.id.text_assignedto);
			TextView mCreatedBy = (TextView) view
					.findViewById(R.id.text_createdby);

			WebView mTaskDescription = (WebView) view
					.findViewById(R.id.text_task_description);
			TextView mSubLocation = (TextView) view
					.findViewById(R.id.text_sub_location);

			TextView mRequestedBy = (TextView) view
					.findViewById(R.id.text_requestedby);

			ImageView vAssignPerson = (ImageView) view
					.findViewById(R.id.image_assignedto);

			// A positive company id means the owner is looked up among subcontractor employees.
			// Otherwise the owner is an internal employee id, where 0 shows "Unassigned". If a
			// subcontractor owner is not found, the layout's default text stays.
			if (mWorkOrder.getCompanyid() > 0) {
				// Get Subemployee
				SubEmployee Eowner = Helper_SubEmployee.getSubemployee(context,
						mWorkOrder.getOwner());
				if (Eowner != null) {
					// Get Owners profile picture
					mAssignedTo.setText(Eowner.getSurname() + ", "
							+ Eowner.getFirstname());

					// An empty picture string keeps the layout's default image; otherwise the
					// stored string is decoded into a bitmap.
					if (Eowner != null
							&& !Eowner.getProfilepic().equalsIgnoreCase("")) {
						vAssignPerson.setScaleType(ImageView.ScaleType.FIT_CENTER);
						vAssignPerson.setImageBitmap(util_Photo
								.decodeImage(Eowner.getProfilepic()));
					}
				}
			} else {

				if (mWorkOrder.getOwner() > 0) {
					// Get Employee who owns the task
					Employee Eowner = Helper_Employee.getEmployee(context,
							mWorkOrder.getOwner());

					if (Eowner != null) {
						// Get Owners profile picture
						mAssignedTo.setText(Eowner.getSurname() + ", "
								+ Eowner.getFirstname());

						if (Eowner != null
								&& !Eowner.getProfilepicture()
										.equalsIgnoreCase("")) {
							vAssignPerson.setScaleType(ImageView.ScaleType.FIT_CENTER);
							vAssignPerson.setImageBitmap(util_Photo
									.decodeImage(Eowner.getProfilepicture()));
						}
					}
				} else {
					mAssignedTo.setText("Unassigned");
				}
			}
			// If there is no creator id, or no employee matches it, the layout's default text
			// stays.
			Employee Creator = null;
			if (mWorkOrder.getCreator() > 0) {
				Creator = Helper_Employee.getEmployee(context,
						mWorkOrder.getCreator());
				if (Creator != null) {
					mCreatedBy.setText(Creator.getSurname() + ", "
							+ Creator.getFirstname());
				}
			}

			int Category = mWorkOrder.getCategory();
			// "Undefined" stays when the category id is 0 or no category matches it.
			mCategory.setText("Undefined");
			if (Category > 0) {
				WorkOrderCatgeory cat = Helper_WorkorderCategory.getCategory(
						context, Category);
				if (cat != null) {

					mCategory.setText(cat.getName());
					// An empty background keeps the default look; otherwise a rounded shape is
					// filled with the parsed colour.
					if (!cat.getBackground().equalsIgnoreCase("")) {
						GradientDrawable shape2 = new GradientDrawable();
						shape2.setCornerRadius(12);
						shape2.setColor(Color.parseColor(cat.getBackground()));
						mCategory.setBackgroundDrawable(shape2);
					}
					// The font colour is applied only to seven-character strings, the length of
					// the "#RRGGBB" form that Color.parseColor accepts; other lengths are ignored.
					if (!cat.getFont().equalsIgnoreCase("")
							&& cat.getFont().length() == 7) {
						mCategory.setTextColor(Color.parseColor(cat.getFont()));
					}
				}
			}

			// Set Priority
			int Priority = mWorkOrder.getPriority();
			// Priorities 1 to 3 map to Low, Medium and High with green, orange and red bars. Any
			// other value blanks the label and keeps its background.
			switch (Priority) {
			case 1:
				mPriorityType.setText("Low");
				mPriorityType.setBackgroundResource(R.drawable.status_bar_green);
				break;
			case 2:
				mPriorityType.setText("Medium");
				mPriorityType
						.setBackgroundResource(R.drawable.status_bar_orange);
				break;
			case 3:
				mPriorityType.setText("High");
				mPriorityType.setBackgroundResource(R.drawable.status_bar_red);
				break;
			default:
				mPriorityType.setText("");
				break;
			}

			mJobName.setText(mWorkOrder.getName());
			mOrderNo.setText(mWorkOrder.getNumber());

			// Dates are held in seconds, as the multiplication by 1000 below shows. A value of 0
			// or less leaves the field untouched.
			long aStart = mWorkOrder.getStartdate();
			if (aStart > 0) {

				mStartDate.setText(util_Date.getDatePHP(aStart,
						"HH:mm - dd MMM yyyy", false));
			}

			long aDue = mWorkOrder.getDuedate();
			if (aDue > 0) {
				mDueDate.setText(util_Date.getDatePHP(aDue,
						"HH:mm - dd MMM yyyy", false));
				// A due time in seconds is turned into milliseconds for the comparison. For
				// example, 1,700,000,000 becomes 1,700,000,000,000 ms. A due time still ahead is
				// green; one that is now or past is red.
				if (aDue * 1000 > System.currentTimeMillis()) {
					mDueDate.setBackgroundResource(R.drawable.status_bar_green);
				} else {
					mDueDate.setBackgroundResource(R.drawable.status_bar_red);
				}
			}

			// True for the large size class and anything larger, read from the screen-size bits of
			// the layout configuration.
			Boolean LARGE_SCREEN = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
			Boolean LANDSCAPE = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

			// Concatenating onto "" turns a null description into the text "null", so only an
			// empty string counts as no description.
			String html = "" + mWorkOrder.getDescription();
			// Row count for the wrapper height. An empty description keeps 100 rows, which is 4000
			// px.
			int h = 100;

			if (!html.equalsIgnoreCase("")) {
				if (LARGE_SCREEN && !LANDSCAPE) {
					html = "<div style=\"font-size:20px;\">" + html + "</div>";
				}
				// One row per 15 characters of HTML, at least 2, each 40 px tall. The length
				// includes the font-size div added on large portrait screens. For example, 300
				// characters give 20 rows (800 px), and 20 characters give 1 row, raised to 2 (80
				// px).
				h = html.length() / 15;
				if (h < 2) {
					h = 2;
				}
			}
			LinearLayout webWrap = (LinearLayout) (view
					.findViewById(R.id.text_task_description_wrapper));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (h * 40));
			webWrap.setLayoutParams(lp);

			// Loaded with an empty base URL, so the description is rendered as standalone HTML.
			mTaskDescription.loadDataWithBaseURL("", html, "text/html",
					"UTF-8", "");

			// Filled only when the layout contains this view. A location id with no match shows
			// "Unknown".
			if (mSubLocation != null) {
				ProjectLocations loc = Helper_ProjectLocations
						.getProjectLocationsForId(context,
								mWorkOrder.getLocid());
				if (loc != null) {
					mSubLocation.setText(loc.getName());
				} else {
					mSubLocation.setText("Unknown");
				}
			}

			// The source code picks the "requested by" label. For EQUIPMENT the source id is
			// parsed as an integer. Any exception while parsing or looking up shows the fallback
			// text. Flex option "EQ__ID" equal to "1" shows the serial number, otherwise the asset
			// number.
			if (mWorkOrder.getSource().equalsIgnoreCase("EQUIPMENT")) {
				try {
					EquipmentList asset = Helper_EquipmentList.getEquipment(
							context,
							Integer.parseInt(mWorkOrder.getSourceid()));
					if (asset != null) {
						// Get Equipment Display Options
						if (Helper_FlexOption.getID(context, "EQ__ID")
								.equalsIgnoreCase("1")) {
							mRequestedBy.setText(asset.getSerialno() + " - "
									+ asset.getName());
						} else {
							mRequestedBy.setText(asset.getAssetno() + " - "
									+ asset.getName());
						}
					}
				} catch (Exception e) {
					mRequestedBy.setText("Asset Undefinded");
				}
			} else if (mWorkOrder.getSource().equalsIgnoreCase("IA")) {
				mRequestedBy.setText("Audit");
			} else if (mWorkOrder.getSource().equalsIgnoreCase("INCIDENT")
					|| mWorkOrder.getSource().equalsIgnoreCase(
							"IR_CORPORATE_REVIEW")
					|| mWorkOrder.getSource().equalsIgnoreCase(
							"IR_ProcessComplete")
					|| mWorkOrder.getSource().equalsIgnoreCase("IR_PEER_REVIEW")
					|| mWorkOrder.getSource().equalsIgnoreCase(
							"IR_PROJECT_REVIEW")) {
				mRequestedBy.setText("Incident Report");
			} else if (mWorkOrder.getSource().equalsIgnoreCase("PP_CONTROL")) {
				mRequestedBy.setText(util_Customer.replaceVariables(context,
						"%PROJECT%") + " Control");
			} else if (mWorkOrder.getSource().equalsIgnoreCase("RR")) {
				mRequestedBy.setText("Risk Assessment");
			} else if (mWorkOrder.getSource().equalsIgnoreCase("MONTHLY")
					|| mWorkOrder.getSource().equalsIgnoreCase("WEEKLY")) {
				mRequestedBy.setText("Inspection");
			} else if (mWorkOrder.getSource().equalsIgnoreCase("SUB_CONTROL")) {
				mRequestedBy.setText("Supplier Control");
			} else if (mWorkOrder.getSource().equalsIgnoreCase("TM")) {
				mRequestedBy.setText("Training");
			} else if (mWorkOrder.getSource().equalsIgnoreCase("TOR")) {
				mRequestedBy.setText("Orientation");
			} else if (mWorkOrder.getSource().equalsIgnoreCase("TTX")) {
				mRequestedBy.setText("Toolbox");
			} else if (mWorkOrder.getSource().equalsIgnoreCase("WI")) {
				mRequestedBy.setText("Workplace Inspection");
			} else if (mWorkOrder.getSource().equalsIgnoreCase("REOCCUR")) {
				mRequestedBy.setText("Reoccuring Task");
			} else {
				// Other sources expect a source id of the form "prefix-id". A prefix of "0" means
				// an internal employee, any other prefix a subcontractor employee. For example,
				// "0-42" looks up employee 42 and "3-42" sub-employee 42. Anything that does not
				// split into exactly two parts shows "Manual Task".
				String[] parts = mWorkOrder.getSourceid().split("-");
				Employee byEmployee = null;
				SubEmployee bySubEmployee = null;
				if (parts.length == 2) {
					if (parts[0].equalsIgnoreCase("0")) {
						byEmployee = Helper_Employee.getEmployee(context,
								Integer.parseInt(parts[1]));
					} else {
						bySubEmployee = Helper_SubEmployee.getSubemployeeForId(context,
								Integer.parseInt(parts[1]));
					}

					// Only one of the two lookups runs, so at most one name is shown, as "Surname,
					// Firstname". If no one is found, the layout's text stays.
					if (byEmployee != null || bySubEmployee != null) {
						if (byEmployee != null) {
							mRequestedBy.setText(byEmployee.getSurname() + ", "
									+ byEmployee.getFirstname());
							mRequestedBy
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
										}
									});
						}
						if (bySubEmployee != null) {
							mRequestedBy.setText(bySubEmployee.getSurname() + ", "
									+ bySubEmployee.getFirstname());
							mRequestedBy
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
										}
									});
						}
					}
				} else {
					mRequestedBy.setText("Manual Task");
				}
			}

			// Relies on onAttach having set mCallback.
			mCallback.updateTitle("Task Overview");
			return view;
		}
		return null;
	}

	/**
	 * Drops a help overlay still pending and closes one showing, so neither outlives the screen.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A null token removes every pending runnable and message, including the delayed overlay.
		handler.removeCallbacksAndMessages(null);
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	// Make sure the container activity has implemented the callback interface
	// .If not it throws an exception.
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host without the interface fails here, with a message naming the activity.
			mCallback = (MyTasksSetTitle) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement SetTitle");
		}
	}

	/**
	 * Shows the help overlay when Helper_Overlay.showScreen allows it for this screen, company and
	 * employee, or when OVER_DEBUG is set. Any dialog still showing is cancelled before a new one
	 * is built. The Done button dismisses the overlay and saves a HelpOverlay record with the
	 * current time.
	 */
	private void showActivityOverlay() {
		// Check if overlay shown for screen
		if (Helper_Overlay.showScreen(context, "flextask.task_home",
				sess.getCompany(), sess.getSession_eid()) || OVER_DEBUG) {

			// A dialog that exists but is not showing is not cancelled; the field is simply
			// overwritten.
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.cancel();
					dialog = null;
				}
			}

			dialog = new Dialog(context,
					android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.overlay_task_home);

			TextView tv = (TextView) dialog.findViewById(R.id.textView1);
			TextView tv2 = (TextView) dialog.findViewById(R.id.textView2);
			TextView doneButton = (TextView) dialog
					.findViewById(R.id.doneButton);

			// Loaded from the app's assets each time the overlay is built.
			Typeface font = Typeface.createFromAsset(context.getAssets(),
					"fonts/Chantelli_Antiqua.ttf");
			tv.setTypeface(font);
			tv2.setTypeface(font);

			doneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();

					// Save overlay
					HelpOverlay item = new HelpOverlay();
					item.setScreen("flextask.task_home");
					item.setCompany(sess.getCompany());
					item.setEmployeeid(sess.getSession_eid());
					item.setDate(System.currentTimeMillis());
					Helper_Overlay.Save(context, item);
				}
			});

			if (!dialog.isShowing()) {
				dialog.show();
			}
		}

	}
}
