/*
 * Lets the user add an interested party to a work order by picking a company and then one of its
 * employees: a company id above 0 means a subcontractor, and any other id lists the own employees.
 * Touching either spinner opens a full-screen filterable dialog instead of the native dropdown,
 * and the row picked there is written back into the spinner by id. The employee flag is reset
 * whenever the employee list is refilled, and it tells the save step which item type to read and
 * which company code to store. Saving hands control back to the host activity with the
 * interested-parties view id.
 */
package com.tormevel.flextask.ui.newTask.Actions;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.flexlibrary.content.helper.data.Helper_Employee;
import com.tormevel.flexlibrary.content.helper.data.subcontractor.Helper_SubEmployee;
import com.tormevel.flexlibrary.content.helper.data.subcontractor.Helper_Subcontractor;
import com.tormevel.flexlibrary.content.helper.upload.wo.Helper_UP_WO_CC;
import com.tormevel.flexlibrary.content.model.data.Employee;
import com.tormevel.flexlibrary.content.model.data.WorkOrder;
import com.tormevel.flexlibrary.content.model.data.subcontractor.SubEmployee;
import com.tormevel.flexlibrary.content.model.data.subcontractor.Subcontractor;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_cc;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flexlibrary.ui.layouts.CompanySpinner;
import com.tormevel.flexlibrary.ui.layouts.EmployeeSpinner;
import com.tormevel.flexlibrary.ui.layouts.SubEmployeeSpinner;
import com.tormevel.flextask.R;
import com.tormevel.flextask.ui.newTask.MyTasksConstants;
import com.tormevel.utilities.L;
import com.tormevel.utilities.util_Persist;

import java.util.ArrayList;

public class ActionCC extends Fragment {

	private Activity context;
	ConnectionState cState;
	Session sess;
	Dialog dialog;
	Spinner employeeOptions;
	Spinner companyOptions;
	/**
	 * Subcontractors backing the company spinner and the company dialog, with a new Subcontractor
	 * inserted at position 0 ahead of the stored ones, so that entry is the initial selection.
	 */
	ArrayList<Subcontractor> companies;

	/**
	 * Work order id from the fragment arguments; 0 means no view is built.
	 */
	int woid;
	WorkOrder mWorkOrder = null;
	/**
	 * True while the employee spinner holds Employee items, false while it holds SubEmployee
	 * items; the save handler chooses its cast and company code from it.
	 */
	Boolean employee = true;

	// Interfaces
	public interface SetTitle {
		public void updateTitle(String title);
	}

	/**
	 * Implemented by the host activity to switch views; here it receives a MyTasksConstants view
	 * id.
	 */
	public interface ProcessAction {
		/** processAction Interface **/
		public void processAction(long id);
	}

	SetTitle mCallback;
	ProcessAction nCallback;
	Context mContext;

	/** OnCreateView **/

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;

		context = getActivity();
		util_Persist.retrieveConnectionState(context);
		ConnectionState cState = util_Persist.retrieveConnectionState(context);
		sess = util_Persist.retrieveSession(context);

		// The arguments must carry "woid"; a missing key yields 0, and onCreateView then returns
		// null instead of a layout.
		Bundle b = this.getArguments();
		woid = b.getInt("woid", 0);

		if (woid != 0) {

			companies = Helper_Subcontractor.getSubcontractors(context);
			companies.add(0, new Subcontractor());

			view = inflater.inflate(R.layout.taskhome_add_cc, container, false);

			companyOptions = (Spinner) view.findViewById(R.id.company_spinner);
			employeeOptions = (Spinner) view
					.findViewById(R.id.employee_spinner);

			companyOptions.setAdapter(new CompanySpinner(context,
					R.layout.company_spinner, companies));

			companyOptions
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {

							Subcontractor pp = (Subcontractor) companyOptions
									.getItemAtPosition(position);
							ArrayList<SubEmployee> subemployees;
							ArrayList<Employee> employees;
							L.i("CC", "Type " + pp.getSubcontractorId());
							// Only a positive subcontractor id loads that company's employees; any
							// other id falls back to the own employee list.
							if (pp.getSubcontractorId() > 0) {
								subemployees = Helper_SubEmployee.listCompany(
										context, pp.getSubcontractorId());
								employeeOptions
										.setAdapter(new SubEmployeeSpinner(
												context, R.layout.employee_spinner, subemployees));
								employee = false;
							} else {
								employees = Helper_Employee
										.listEmployees(context);
								employeeOptions.setAdapter(new EmployeeSpinner(
										context, R.layout.employee_spinner, employees));
								employee = true;
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});

			// Own employees fill the employee spinner before any company selection arrives, which
			// matches the starting employee value of true.
			ArrayList<Employee> employees = Helper_Employee
					.listEmployees(context);

			employeeOptions.setAdapter(new EmployeeSpinner(context,
					R.layout.employee_spinner, employees));

			// Set Design
			// Buttons
			LinearLayout tTitle = (LinearLayout) view
					.findViewById(R.id.title_header);
			TextView tCompany = (TextView) view.findViewById(R.id.title_company);
			TextView tEmployee = (TextView) view.findViewById(R.id.title_employee);

			ImageView saveButton = (ImageView) view
					.findViewById(R.id.saveButton);
			saveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The company code is "E" for an own employee and "S" for a subcontractor
					// employee, and eid takes the id of the matching type.
					String company = "E";
					int eid;

					if (!employee) {
						company = "S";
						SubEmployee pp = (SubEmployee) employeeOptions
								.getItemAtPosition(employeeOptions
										.getSelectedItemPosition());
						// AdapterView.getItemAtPosition returns null for a negative position,
						// which is what an empty list reports as selected, so the toast stops the
						// save.
						if (pp == null) {
							Toast.makeText(context, "No Employee Selected",
									Toast.LENGTH_SHORT).show();
							return;
						}
						employee = false;
						eid = pp.getSubemployeeId();
					} else {
						Employee pp = (Employee) employeeOptions
								.getItemAtPosition(employeeOptions
										.getSelectedItemPosition());
						if (pp == null) {
							Toast.makeText(context, "No Employee Selected",
									Toast.LENGTH_SHORT).show();
							return;
						}
						employee = true;
						eid = pp.getEmployeeId();
					}
					L.i("WO CC", company + "_" + eid);

					// Save CC detail
					UP_WO_cc item = new UP_WO_cc();
					item.setLwoid(woid);
					item.setCompany(company);
					item.setEmployeeid(eid);
					Helper_UP_WO_CC.Save(context, item);

					// Hands control back to the activity with 2004, the interested-parties view
					// id.
					nCallback.processAction(MyTasksConstants.V_INTERESTEDPARTIES);

				}
			});

			// mCallback is assigned in onAttach, which runs before onCreateView.
			mCallback.updateTitle("Interested Parties");

			// Both header shapes use the light colour from the stored connection state with
			// 12-pixel corners; Color.parseColor throws IllegalArgumentException if that string is
			// not a parseable colour.
			GradientDrawable shape = new GradientDrawable();
			shape.setCornerRadius(12);
			shape.setColor(Color.parseColor(cState.getColour_light()));

			GradientDrawable shape2 = new GradientDrawable();
			shape2.setCornerRadius(12);
			shape2.setColor(Color.parseColor(cState.getColour_light()));

			tTitle.setBackgroundDrawable(shape);
			tCompany.setBackgroundDrawable(shape2);
			tEmployee.setBackgroundDrawable(shape2);
			
			
			// Non-clickable spinners, plus touch listeners that return true, keep the native
			// dropdown from opening; the filterable dialogs take its place.
			employeeOptions.setClickable(false);
			employeeOptions.setOnTouchListener(employeeSpinnerOnTouch);
			
			companyOptions.setClickable(false);
			companyOptions.setOnTouchListener(companySpinnerOnTouch);
		}
		return view;
	}

	/**
	 * Consumes every touch on the employee spinner and opens the employee dialog; each event of a
	 * gesture reaches here, and v2EmployeeSelect cancels a still-showing dialog before building a
	 * new one.
	 */
	private View.OnTouchListener employeeSpinnerOnTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			v2EmployeeSelect();
			return true;
		}
	};
	
	private View.OnTouchListener companySpinnerOnTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			v2CompanySelect();
			return true;
		}
	};

	/**
	 * Selects the first employee row whose id equals id. cid must agree with what the spinner
	 * holds, because a value above 0 casts rows to SubEmployee and any other value to Employee.
	 * With rows of ids 7, 12 and 15 and id 12, position 1 is selected; no match leaves the
	 * selection unchanged.
	 */
	private void updateEmployeeSpinner(int id,int cid) {
L.i("CC", "Company Type "+cid);
		for (int i = 0; i < employeeOptions.getCount(); i++) {
			if (cid > 0) {
				SubEmployee pp = (SubEmployee) employeeOptions
						.getItemAtPosition(i);
				
				if (pp.getSubemployeeId() == id) {
					employeeOptions.setSelection(i);
					break;
				}
			} else {
				Employee pp = (Employee) employeeOptions.getItemAtPosition(i);

				if (pp.getEmployeeId() == id) {
					employeeOptions.setSelection(i);
					break;
				}
			}
		}
	}

	/**
	 * Selects the first company row with this subcontractor id; a changed selection reaches the
	 * company listener in onCreateView, which refills the employee spinner for that company.
	 */
	private void updateCompanySpinner(int id) {
		L.i("COMPANY", id +"");
		for (int i = 0; i < companyOptions.getCount(); i++) {
			Subcontractor cc = (Subcontractor) companyOptions.getItemAtPosition(i);

			if (cc.getSubcontractorId() == id) {
				companyOptions.setSelection(i);
				break;
			}

		}
	}
	
	/**
	 * dialogCompanyId is the company chosen when the employee dialog opened. That dialog's filter and row
	 * clicks use it.
	 */
	int dialogCompanyId = 0;
	int ccid = 0;

	@Override
	public void onDestroyView() {
		// A picker still showing closes with the view.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroyView();
	}

	/**
	 * Builds the company picker, a translucent full-screen dialog with a list and a text filter;
	 * any dialog still showing is cancelled first, so the dialog field refers to the only open
	 * picker.
	 */
	private void v2CompanySelect() {
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
			dialog = null;
		}
		dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.v2spinnerselect);

		final ListView listView = (ListView) dialog.findViewById(R.id.listView);
		listView.setAdapter(new CompanySpinner(context, R.layout.company_spinner, companies));

		final Subcontractor cc = (Subcontractor) companyOptions.getSelectedItem();
		ccid = cc.getSubcontractorId();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {

				// The id comes from the tag on the row's projectMaster view rather than from
				// position, because filtered rows do not line up with the spinner's positions.
				RelativeLayout master = (RelativeLayout) view.findViewById(R.id.projectMaster);
				int id = Integer.parseInt(master.getTag().toString());
				L.i("COMPANY",id + "");
				updateCompanySpinner(id);
				dialog.dismiss();
			}});

		EditText filter_text = (EditText) dialog.findViewById(R.id.filter_text);
		filter_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {

				L.i("TAG", s.toString() + "char " );
				// An empty filter restores the companies list with its entry at position 0; other
				// text shows the Helper_Subcontractor.filterCompany results, which get no such
				// entry added.
				if(s.toString().equalsIgnoreCase("")){
					listView.setAdapter(new CompanySpinner(context, R.layout.company_spinner, companies));
				}else{
					ArrayList<Subcontractor> list = Helper_Subcontractor.filterCompany(context, s.toString());
					listView.setAdapter(new CompanySpinner(context, R.layout.company_spinner, list));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, 
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s,int start, int before,int count) {
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}	

	}

	/**
	 * Builds the employee picker for the company currently selected in the spinner and cancels any
	 * showing dialog first. The company id is kept in dialogCompanyId, and the list holds that
	 * subcontractor's employees when the id is above 0, otherwise the own employees.
	 */
	private void v2EmployeeSelect() {
		
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
			dialog = null;
		}
		dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.v2spinnerselect);

		final ListView listView = (ListView) dialog.findViewById(R.id.listView);
		
		Subcontractor pp = (Subcontractor) companyOptions.getSelectedItem();
		ArrayList<SubEmployee> subemployees;
		ArrayList<Employee> employees;
		dialogCompanyId = pp.getSubcontractorId();
		L.i("CC", "Company Type "+pp.getSubcontractorId());
		if (pp.getSubcontractorId() > 0) {
			subemployees = Helper_SubEmployee.listCompany(
					context, pp.getSubcontractorId());
			listView.setAdapter(new SubEmployeeSpinner(
					context, R.layout.employee_spinner, subemployees));
			employee = false;
		} else {
			employees = Helper_Employee
					.listEmployees(context);
			listView.setAdapter(new EmployeeSpinner(
					context, R.layout.employee_spinner, employees));
			employee = true;
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {

				RelativeLayout master = (RelativeLayout) view.findViewById(R.id.projectMaster);
				int id = Integer.parseInt(master.getTag().toString());
				L.i("CC", "Company Type "+dialogCompanyId);
				// Passing dialogCompanyId makes updateEmployeeSpinner cast rows to the same type
				// this dialog listed.
				updateEmployeeSpinner(id, dialogCompanyId);
				dialog.dismiss();
			}});

		EditText filter_text = (EditText) dialog.findViewById(R.id.filter_text);
		filter_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {

				L.i("TAG", s.toString() + "char " );
				// A non-empty filter searches within the fixed company, or the own employees when
				// dialogCompanyId is not above 0. An empty filter shows the full list again.
				if (!s.toString().equalsIgnoreCase("")) {
					if (dialogCompanyId > 0) {
						ArrayList<SubEmployee> list = Helper_SubEmployee.filterCompany(context, dialogCompanyId, s.toString());
						listView.setAdapter(new SubEmployeeSpinner(context, R.layout.employee_spinner, list));
					} else {
						ArrayList<Employee> list = Helper_Employee.filterEmployees(context, s.toString());
						listView.setAdapter(new EmployeeSpinner(context,R.layout.employee_spinner, list));
					}
				} else if (dialogCompanyId > 0) {
					// Empty filter shows the full list again
					listView.setAdapter(new SubEmployeeSpinner(context, R.layout.employee_spinner,
							Helper_SubEmployee.listCompany(context, dialogCompanyId)));
				} else {
					listView.setAdapter(new EmployeeSpinner(context, R.layout.employee_spinner,
							Helper_Employee.listEmployees(context)));
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, 
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s,int start, int before,int count) {
			}
		});

		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	/**
	 * Runs before onCreateView; both casts must succeed, and a failure of either is rethrown as a
	 * ClassCastException naming the activity.
	 */
	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			mCallback = (SetTitle) activity;
			nCallback = (ProcessAction) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement SetTitle");
		}
	}

	public interface EQSetTitle {
		/** setTitle Interface **/
		public void updateTitle(String title);
	}
}
