/*
 * Reassigns a work order either to an in-house employee or to an employee of a subcontractor
 * company. The order is loaded by the "woid" argument. The company list gets an extra entry at
 * position 0, and any selected company whose id is not above zero leads to the in-house Employee
 * list. The chosen company decides whether the employee spinner holds SubEmployee or Employee
 * items, and every later cast follows that same id test. Both spinners are made non-clickable, and
 * touching one opens a filterable dialog list instead. A tapped row's tag id is written back to
 * the spinner. Save stores the new company and owner on the work order, queues a status upload
 * record and sends the host to the task home view.
 */
package com.tormevel.flextask.ui.viewTask.Actions;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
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
import com.tormevel.flexlibrary.content.helper.data.Helper_WorkOrder;
import com.tormevel.flexlibrary.content.helper.data.subcontractor.Helper_SubEmployee;
import com.tormevel.flexlibrary.content.helper.data.subcontractor.Helper_Subcontractor;
import com.tormevel.flexlibrary.content.helper.upload.wo.Helper_UP_WO_Status;
import com.tormevel.flexlibrary.content.model.data.Employee;
import com.tormevel.flexlibrary.content.model.data.WorkOrder;
import com.tormevel.flexlibrary.content.model.data.subcontractor.SubEmployee;
import com.tormevel.flexlibrary.content.model.data.subcontractor.Subcontractor;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_status;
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

public class ActionReassign extends Fragment {
	
	SetTitle mCallback;
	ProcessAction nCallback;
	
	Context mContext;
	int woid;
	private Activity context;
	WorkOrder mWorkOrder =null;
	Cursor mCursor = null;
	
	Spinner employeeOptions;
	Spinner companyOptions;
	
	Dialog dialog;
	
	ArrayList<Subcontractor> companies;
	/**
	 * True while the employee spinner holds Employee items and false while it holds SubEmployee
	 * items. It is set alongside each adapter swap.
	 */
	Boolean employee = true;
	
	ConnectionState cState;
	
	Session sess;
	
	/**
	 * Returning true consumes the touch, so the spinner's own dropdown never opens and the dialog
	 * list is used instead.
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
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = null;
		context = getActivity();
				
		cState = util_Persist.retrieveConnectionState(context);
		Bundle bundle = getArguments();
		
		sess = util_Persist.retrieveSession(context);
		
		
		woid = bundle.getInt("woid", 0);
		
		// A missing "woid" reads as 0, and both this case and an order the helper cannot find
		// return a null view.
		if (woid == 0){
			return view;
		}else{
			mWorkOrder = Helper_WorkOrder.getGroupForId(context, woid);
			
			if (mWorkOrder == null){
				return view;
			}else{
			
				companies = Helper_Subcontractor.getSubcontractors(context);
				// Inserted before the adapter is built so the extra entry shows first. Its id, not
				// above zero, selects the in-house path throughout.
				companies.add(0, new Subcontractor());
				
				view = inflater.inflate(R.layout.taskhome_reassign, container, false);
				
				
				companyOptions = (Spinner) view.findViewById(R.id.company_spinner);
				employeeOptions = (Spinner) view.findViewById(R.id.employee_spinner);
				companyOptions.setAdapter(new CompanySpinner(context, R.layout.company_spinner, companies));
				companyOptions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Runs for every company choice, including programmatic setSelection
						// calls. It replaces the employee adapter with the type that matches the
						// company, then selects the row whose id equals the order's current owner.
						// If no row matches, the spinner's default selection stays.
						Subcontractor pp = (Subcontractor) companyOptions.getItemAtPosition(position);
						L.i("CC", "Type "+ pp.getSubcontractorId());
						if (pp.getSubcontractorId() > 0){
							ArrayList<SubEmployee> list = Helper_SubEmployee.listCompany(context, pp.getSubcontractorId());
							employeeOptions.setAdapter(new SubEmployeeSpinner(context, R.layout.employee_spinner, list));
							employee = false;
							
							for (int i =0; i < employeeOptions.getCount(); i++){
								SubEmployee temp = (SubEmployee) employeeOptions.getItemAtPosition(i);
								if (temp.getSubemployeeId() == mWorkOrder.getOwner()){
									employeeOptions.setSelection(i);
									break;
								}
							}
						}else{
							ArrayList<Employee> employees = Helper_Employee.listEmployees(context);
							employeeOptions.setAdapter(new EmployeeSpinner(context, R.layout.employee_spinner, employees));
							for (int i =0; i < employeeOptions.getCount(); i++){
								Employee temp = (Employee) employeeOptions.getItemAtPosition(i);
								if (temp.getEmployeeId() == mWorkOrder.getOwner()){
									L.i("WO Asssign", "Setting "+ temp.getEmployeeId() +"("+i+")");
									employeeOptions.setSelection(i);
									break;
								}
							}
							employee = true;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						
					}
				});
				
				// Selects the order's current company, when it has one, and fills the employee
				// spinner with the matching type right away. That way the adapter type and the
				// company agree before any selection callback arrives.
				if (mWorkOrder.getCompanyid() > 0){
					for (int i = 0; i < companyOptions.getCount(); i++){
						Subcontractor pp = (Subcontractor) companyOptions.getItemAtPosition(i);
						if (pp.getSubcontractorId() == mWorkOrder.getCompanyid()){
							L.i("WO Asssign", "Setting Company "+ pp.getSubcontractorId() +"("+i+")");
							companyOptions.setSelection(i);
							break;
						}
					}
					
					ArrayList<SubEmployee> list = Helper_SubEmployee.listCompany(context, mWorkOrder.getCompanyid());
					employeeOptions.setAdapter(new SubEmployeeSpinner(context, R.layout.employee_spinner, list));
					employee = false;
				}else{
					ArrayList<Employee> employees = Helper_Employee.listEmployees(context);
					employeeOptions.setAdapter(new EmployeeSpinner(context, R.layout.employee_spinner, employees));
					employee = true;
				}
				
				
				LinearLayout tTitle = (LinearLayout) view.findViewById(R.id.title_header);
				TextView tCompany = (TextView) view.findViewById(R.id.title_company);
				TextView tEmployee = (TextView) view.findViewById(R.id.title_employee);
				
				
				ImageView saveButton = (ImageView) view.findViewById(R.id.saveButton);
				
				saveButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						
						// getItemAtPosition returns null for a negative position. So an employee
						// spinner with no selection, for example an empty list, gives -1 here and
						// reaches the null checks below.
						Subcontractor con = (Subcontractor) companyOptions.getItemAtPosition(companyOptions.getSelectedItemPosition());
						int company = con.getSubcontractorId();
						int eid;
						// The cast type follows the same test as the adapter swap: company 5 means
						// SubEmployee items, and company 0 means Employee items.
						if (company > 0){
							SubEmployee pp = (SubEmployee) employeeOptions.getItemAtPosition(employeeOptions.getSelectedItemPosition());
							
							if (pp == null){
								Toast.makeText(context, "No SubEmployee Selected", Toast.LENGTH_SHORT).show();
								return;
							}else{	
								eid = pp.getSubemployeeId();
							}
						}else{
							Employee pp = (Employee) employeeOptions.getItemAtPosition(employeeOptions.getSelectedItemPosition());
							
							if (pp == null){
								Toast.makeText(context, "No Employee Selected", Toast.LENGTH_SHORT).show();
								return;
							}else{	
								eid = pp.getEmployeeId();
							}
						}
						
						// The local work order is updated first. The status record then copies
						// company and owner back from it, so both always carry the same values.
						mWorkOrder.setCompanyid(company);						
						mWorkOrder.setOwner(eid);
						Helper_WorkOrder.Update(context, mWorkOrder);
						
							UP_WO_status status = new UP_WO_status();
							status.setStatus(1);
							status.setCompanyid(mWorkOrder.getCompanyid());
							status.setEmployeeid(mWorkOrder.getOwner());
							status.setWoid(mWorkOrder.getWorkorderId());
							Helper_UP_WO_Status.Save(context, status);
						
					nCallback.processAction(MyTasksConstants.T_HOME);
					}
					
				});
				
				
				mCallback.updateTitle("Reassign Task");
				
				GradientDrawable shape =  new GradientDrawable();
		        shape.setCornerRadius(12);
		        shape.setColor(Color.parseColor(cState.getColour_light()));
		        
		        // The company header gets a fresh drawable built from shape2's constant state
		        // rather than shape2 itself. A Drawable instance keeps one set of bounds and one
		        // callback, so two views must not share it.
		        GradientDrawable shape2 =  new GradientDrawable();
		        shape2.setCornerRadius(12);
		        shape2.setColor(Color.parseColor(cState.getColour_light()));
		        
		        tTitle.setBackgroundDrawable(shape);
		        tEmployee.setBackgroundDrawable(shape2);
		        tCompany.setBackgroundDrawable(shape2.getConstantState().newDrawable());
		        
		        // Touch events still reach the listeners set here, which open the dialog pickers.
		        employeeOptions.setClickable(false);
				employeeOptions.setOnTouchListener(employeeSpinnerOnTouch);
				
				companyOptions.setClickable(false);
				companyOptions.setOnTouchListener(companySpinnerOnTouch);
				
				return view;
			}
		}
	}
	/**
	 * dialogCompanyId holds the company id read when the employee dialog opened. Later item clicks and
	 * filtering use it, not the live spinner.
	 */
	int dialogCompanyId = 0;
	int ccid = 0;
	
	/**
	 * The id test on cid must match the adapter currently in the spinner: a value above zero means
	 * SubEmployee rows, otherwise Employee rows. For example, cid 0 and id 7 select the Employee
	 * with id 7. An id that is not found leaves the selection unchanged.
	 */
	private void updateEmployeeSpinner(int id, int cid){
		L.i("CC", "Company Type "+ cid);

		for (int i =0; i < employeeOptions.getCount(); i++){
			if (cid > 0){
				SubEmployee pp = (SubEmployee) employeeOptions.getItemAtPosition(i);
				if (pp.getSubemployeeId() == id){
					employeeOptions.setSelection(i);
					break;
				}
			}else{
				Employee pp = (Employee) employeeOptions.getItemAtPosition(i);
				if (pp.getEmployeeId() == id){
					employeeOptions.setSelection(i);
					break;
				}
			}
		}
	}
	
	/**
	 * Selecting a different company position fires the company listener, which reloads the
	 * employee spinner for that company.
	 */
	private void updateCompanySpinner(int id) {
		L.i("COMPANY", id+"");
		for (int i = 0; i < companyOptions.getCount(); i++){
			Subcontractor cc = (Subcontractor) companyOptions.getItemAtPosition(i);
			if (cc.getSubcontractorId() == id ){
				companyOptions.setSelection(i);
				break;
			}

		}
	}

	/**
	 * Builds a full-screen translucent list of all companies, including the extra entry at
	 * position 0. Any dialog already showing is cancelled first, so repeated touch events from one
	 * gesture leave a single dialog.
	 */
	private void v2CompanySelect() {
		
		if ((dialog != null) && (dialog.isShowing())) {
            dialog.cancel();
            dialog = null;
        }

        dialog = new Dialog(context,android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.v2spinnerselect);
        
        final ListView listView = (ListView) dialog.findViewById(R.id.listView);
        listView.setAdapter(new CompanySpinner(context, R.layout.company_spinner, companies));
        
        Subcontractor cc = (Subcontractor) companyOptions.getSelectedItem();
        ccid = cc.getSubcontractorId();
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				RelativeLayout master = (RelativeLayout) arg1.findViewById(R.id.projectMaster);
				// The company id comes from the tag on the row's projectMaster view.
				// Integer.parseInt throws NumberFormatException if that tag is not a whole number.
				int id = Integer.parseInt(master.getTag().toString());
				L.i("COMPANY", id+"");
				updateCompanySpinner(id);
				dialog.dismiss();
			}
			
		});
        
        EditText filter_text = (EditText) dialog.findViewById(R.id.filter_text);
        filter_text.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				L.i("TAG", s.toString()+"char ");
				// Empty text restores the full list with its extra entry. Any other text replaces
				// the list with the helper's filter result.
				if (s.toString().equalsIgnoreCase("")){
					listView.setAdapter(new CompanySpinner(context, R.layout.company_spinner, companies));
				}else{
					ArrayList<Subcontractor> companies = Helper_Subcontractor.filterCompany(context, s.toString());
					listView.setAdapter(new CompanySpinner(context, R.layout.company_spinner,companies));
				}
				
			}
		});

		if(!dialog.isShowing())
            dialog.show();
        
	}

	/**
	 * The list is chosen by the company currently shown in the company spinner. If the helper
	 * returns null or an empty list, no adapter is set and the dialog shows nothing.
	 */
	private void v2EmployeeSelect() {
		
		if ((dialog != null) && (dialog.isShowing())) {
            dialog.cancel();
            dialog = null;
        }

        dialog = new Dialog(context,android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.v2spinnerselect);
        
        final ListView listView = (ListView) dialog.findViewById(R.id.listView);
        
        Subcontractor pp = (Subcontractor) companyOptions.getSelectedItem();
        // Captured once here. Filtering and item clicks then follow this company even if the
        // spinner changes while the dialog is open.
        dialogCompanyId = pp.getSubcontractorId();
		
		L.i("CC", "Company Type "+ pp.getSubcontractorId());
		if (pp.getSubcontractorId() > 0){
			ArrayList<SubEmployee> list = Helper_SubEmployee.listCompany(context, pp.getSubcontractorId());
			if (list != null && list.size() > 0){
				listView.setAdapter(new SubEmployeeSpinner(context, R.layout.employee_spinner, list));
			}
		}else{
			ArrayList<Employee> list = Helper_Employee.listEmployees(context);
			if (list != null && list.size() > 0){
				listView.setAdapter(new EmployeeSpinner(context, R.layout.employee_spinner, list));
			}
		}
        
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				RelativeLayout master = (RelativeLayout) arg1.findViewById(R.id.projectMaster);
				// Same tag convention as the company dialog. The id is matched against the
				// spinner's current adapter using the company captured at open.
				int id = Integer.parseInt(master.getTag().toString());
				L.i("CC", "Company Type "+ dialogCompanyId);
				updateEmployeeSpinner(id, dialogCompanyId);
				dialog.dismiss();
			}
			
		});
        
        EditText filter_text = (EditText) dialog.findViewById(R.id.filter_text);
        filter_text.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the filter restores the company's full list. A filter with no matches
				// keeps the previous list.
				if (s.toString().equalsIgnoreCase("")){
					if (dialogCompanyId > 0){
						listView.setAdapter(new SubEmployeeSpinner(context, R.layout.employee_spinner, Helper_SubEmployee.listCompany(context, dialogCompanyId)));
					}else{
						listView.setAdapter(new EmployeeSpinner(context, R.layout.employee_spinner, Helper_Employee.listEmployees(context)));
					}
				}else{
					if (dialogCompanyId > 0){
						ArrayList<SubEmployee> list = Helper_SubEmployee.filterCompany(context, dialogCompanyId, s.toString());
						if (list != null && list.size() > 0){
							listView.setAdapter(new SubEmployeeSpinner(context, R.layout.employee_spinner, list));
						}
					}else{
						ArrayList<Employee> list = Helper_Employee.filterEmployees(context, s.toString());
						if (list != null && list.size() > 0){
							listView.setAdapter(new EmployeeSpinner(context, R.layout.employee_spinner, list));
						}
					}
				}
				
			}
		});

		if(!dialog.isShowing())
            dialog.show();
        
	}
	
	/**
	 * Closes a picker dialog still open, so it does not outlive the screen.
	 */
	@Override
	public void onDestroyView() {
		// Dismissing here ties a dialog shown from this fragment to the life of the fragment's
		// view.
		super.onDestroyView();
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    // Both casts share one try, so a host missing either interface fails on attach rather than
	    // later on a callback.
	    try {
	    	mCallback = (SetTitle) activity;
	    	nCallback = (ProcessAction) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString() + " must implement SetTitle");
	    }
	}
	
	public interface SetTitle {
		public void updateTitle(String title);
	}
	
	public interface EQSetTitle {
		public void updateTitle(String title);
	}
	
	public interface ProcessAction {
		public void processAction(long actionId);
	}

}
