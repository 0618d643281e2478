/*
 * A fragment that reassigns a stored work order to a company and an employee. It loads the work
 * order named by the "woid" argument and fills a company spinner with subcontractors plus a
 * placeholder row. It fills an employee spinner with either in-house Employees or the chosen
 * subcontractor's SubEmployees, and the employee flag records which of the two is loaded. Touching
 * either spinner opens a filterable list dialog instead of its popup; a pick selects the matching
 * spinner row by id, and a company change reloads the employee list through the selection
 * listener. Save writes both ids to the work order, persists it and sends the host activity back
 * to the task home screen.
 */
package com.tormevel.flextask.ui.newTask.Actions;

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
import com.tormevel.flexlibrary.content.helper.data.subcontractor.Helper_SubEmployee;
import com.tormevel.flexlibrary.content.helper.data.subcontractor.Helper_Subcontractor;
import com.tormevel.flexlibrary.content.helper.upload.wo.Helper_UP_WO_Order;
import com.tormevel.flexlibrary.content.model.data.Employee;
import com.tormevel.flexlibrary.content.model.data.subcontractor.SubEmployee;
import com.tormevel.flexlibrary.content.model.data.subcontractor.Subcontractor;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_WorkOrder;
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
//	 * Define an interface that your Activity will implement.
	
	static public interface ProcessAction {
		/**
		 * Receives an action code from the fragment; after a save the code is
		 * MyTasksConstants.T_HOME.
		 */
		public void processAction(long action);
	}
	
	static public interface SetTitle {
        /**
         * Receives the screen title; onCreateView calls it with "Task Assignment" once the view is
         * built.
         */
        public void updateTitle(String Title);
    }
	
	static public interface EQSetTitle {
        public void updateTitle(String Title);
    }

    /**
     * Supplies the light colour string given to Color.parseColor for the title backgrounds;
     * parseColor throws if the string is not a colour it understands.
     */
    ConnectionState cState;				// connection state & colours
    Session sess;						// sess is this session state
    /**
     * Holds one dialog at a time for both the company and the employee picker; opening either one
     * replaces it.
     */
    Dialog dialog;
    Context mContext;
    UP_WO_WorkOrder mWorkOrder = null;       //The current work order
    Cursor mCursor = null;  
    
	/**
	 * Subcontractors read from Helper_Subcontractor with a default-constructed placeholder
	 * inserted at position 0; shared by the company spinner and the unfiltered company dialog.
	 */
	ArrayList<Subcontractor> companies;
	
	Spinner companyOptions;
	Spinner employeeOptions;
	int woid;
	/**
	 * True while the employee spinner holds Employee rows, false while it holds SubEmployee rows;
	 * the save handler casts the selected row by this flag, so it must change whenever the adapter
	 * type changes.
	 */
	Boolean employee = true;
	/**
	 * The host activity, set in onCreateView and passed to every helper, adapter, dialog and
	 * toast.
	 */
	private Activity context;


    /**
     * Both callbacks are cast from the host activity in onAttach; nCallback is called after a save
     * and mCallback with the screen title.
     */
    ProcessAction nCallback;
    SetTitle mCallback;

    /**
     * Runs for each touch event on the employee spinner, not only a finished tap; v2EmployeeSelect
     * cancels a dialog that is still showing before building its own, so the events of one gesture
     * end with a single dialog.
     */
    private View.OnTouchListener employeeSpinnerOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
             v2EmployeeSelect();
            return true;  // the listener has consumed the event
        }
    };

    /**
     * Same as employeeSpinnerOnTouch, but for the company spinner, opening the company dialog.
     */
    private View.OnTouchListener companySpinnerOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            L.i("tag", "a");
            v2CompanySelect();
            return true;  // the listener has consumed the event
        }
    };

	/**
	 * The fragment must be created with an arguments Bundle. When "woid" is missing or 0, or no
	 * work order has that id, no view is inflated and null is returned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		context = getActivity();
		cState = util_Persist.retrieveConnectionState(context);
		sess = util_Persist.retrieveSession(context);
		Bundle bundle = this.getArguments();
		woid = bundle.getInt("woid", 0);
		if (woid != 0) {
			mWorkOrder = Helper_UP_WO_Order.getID(context, woid);
			if (mWorkOrder != null) {
				// The placeholder row lets the user pick the in-house staff: the listeners treat
				// any company id not above zero as in-house and list Employees for it.
				companies = Helper_Subcontractor.getSubcontractors(context);
				companies.add(0,new Subcontractor());
				view = inflater.inflate(R.layout.taskhome_reassign, container, false);
				companyOptions =  (Spinner) view.findViewById(R.id.company_spinner);
				employeeOptions =  (Spinner) view.findViewById(R.id.employee_spinner);
				companyOptions.setAdapter(new CompanySpinner(context,R.layout.company_spinner, companies));
				// A company id above zero loads that company's SubEmployees; any other id,
				// placeholder included, loads in-house Employees. Either way the row whose id
				// equals the work order's owner is then selected, and the employee flag is updated
				// to match the new adapter.
				companyOptions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			        @Override
			        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			        	Subcontractor pp = (Subcontractor)companyOptions.getItemAtPosition(position);
			        	L.i("CC", "Type "+ pp.getSubcontractorId());
			        	if(pp.getSubcontractorId()>0){
			        		ArrayList<SubEmployee> employees = Helper_SubEmployee.listCompany(context,pp.getSubcontractorId());
			        		employeeOptions.setAdapter(new SubEmployeeSpinner(context,R.layout.employee_spinner, employees));
			        		employee = false;
			                // Linear search for the owner; if no row matches, the spinner keeps
			                // the selection the new adapter gave it.
			                for(int i = 0; i < employeeOptions.getCount(); i++){
			                	SubEmployee temp = (SubEmployee)employeeOptions.getItemAtPosition(i);
			                	if(temp.getSubemployeeId() == mWorkOrder.getOwner()){
			                		employeeOptions.setSelection(i);
			                		break;
			                	}
			                }
			        	}else{
			        		ArrayList<Employee> employees = Helper_Employee.listEmployees(context);
			        		employeeOptions.setAdapter(new EmployeeSpinner(context,R.layout.employee_spinner, employees));
			                for(int i = 0; i < employeeOptions.getCount(); i++){
			                	Employee temp = (Employee)employeeOptions.getItemAtPosition(i);
			                	if(temp.getEmployeeId() == mWorkOrder.getOwner()){
			                		L.i("WO Asssign", "Setting "+ temp.getEmployeeId()+ "("+i+")");
			                		
			                		employeeOptions.setSelection(i);
			                		break;
			                	}
			                }
			        		employee = true;
			        	}
			        }

			        @Override
			        public void onNothingSelected(AdapterView<?> parent) {
			        }
			    });
				
				// Example: for a work order with company id 7, the row whose id is 7 is selected
				// and company 7's SubEmployees are loaded. With company id 0, the in-house
				// Employee list is loaded. The owner's row is picked by the company listener, not
				// here.
				if(mWorkOrder.getCompanyid() >0){
					for(int i = 0; i < companyOptions.getCount(); i++){
						Subcontractor pp = (Subcontractor)companyOptions.getItemAtPosition(i);
						if(pp.getSubcontractorId() == mWorkOrder.getCompanyid()){
							L.i("WO Asssign", "Setting Company "+ pp.getSubcontractorId()+ "("+i+")");
			                companyOptions.setSelection(i);
			                break;
						}
					}
					ArrayList<SubEmployee> companyEmployees = Helper_SubEmployee.listCompany(context,mWorkOrder.getCompanyid());
					employeeOptions.setAdapter(new SubEmployeeSpinner(context,R.layout.employee_spinner, companyEmployees));
					employee = false;
				}else{
					ArrayList<Employee> employees = Helper_Employee.listEmployees(context);
					employeeOptions.setAdapter(new EmployeeSpinner(context,R.layout.employee_spinner, employees));
					employee = true;
				}

				
				LinearLayout tTitle = (LinearLayout)view.findViewById(R.id.title_header);
				TextView tCompany = (TextView)view.findViewById(R.id.title_company);
				TextView tEmployee = (TextView)view.findViewById(R.id.title_employee);
				
				ImageView saveButton = (ImageView)view.findViewById(R.id.saveButton);
				saveButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The selected company's id is written exactly as stored in its row, so
						// choosing the placeholder saves the placeholder's id.
						Subcontractor con = (Subcontractor) companyOptions.getItemAtPosition(companyOptions.getSelectedItemPosition());
			        	int company = con.getSubcontractorId();
			        	int eid;
			        	if(employee == false){
			        		// With no selection, getSelectedItemPosition gives -1 and
			        		// getItemAtPosition then returns null, for example when the chosen
			        		// company has no employees; the toast and early return keep the work
			        		// order unchanged.
			        		SubEmployee pp = (SubEmployee) employeeOptions.getItemAtPosition(employeeOptions.getSelectedItemPosition());
			        		if(pp == null){
			        			Toast.makeText(context,"No Employee Selected", Toast.LENGTH_SHORT).show();
			        			return;
			        		}
			        		eid = pp.getSubemployeeId();
			        	}else{
			        		Employee pp = (Employee) employeeOptions.getItemAtPosition(employeeOptions.getSelectedItemPosition());
			        		if(pp == null){
			        			Toast.makeText(context,"No Employee Selected", Toast.LENGTH_SHORT).show();
			        			return;
			        		}
			        		eid = pp.getEmployeeId();
			        	}
			        	// Both ids are set before the single Update call. Only after that is the
			        	// host asked to return to the task home screen.
			        	mWorkOrder.setCompanyid(company);
			        	mWorkOrder.setOwner(eid);
			        	Helper_UP_WO_Order.Update(context, mWorkOrder);
						nCallback.processAction(MyTasksConstants.T_HOME);
					}
				});
				mCallback.updateTitle("Task Assignment");
				
				// Two drawables with the same rounded light colour: one for the header, and one
				// shared by both column titles.
				GradientDrawable shape = new GradientDrawable();
		    	shape.setCornerRadius(12);
				shape.setColor(Color.parseColor(cState.getColour_light()));
				
				GradientDrawable shape2 = new GradientDrawable();
		    	shape2.setCornerRadius(12);
				shape2.setColor(Color.parseColor(cState.getColour_light()));
				
				tTitle.setBackgroundDrawable(shape);
				tCompany.setBackgroundDrawable(shape2);
				tEmployee.setBackgroundDrawable(shape2);
				
				// The spinners are made non-clickable and their touch listeners return true, so
				// the built-in popup never opens and the filterable dialogs are used instead.
				employeeOptions.setClickable(false);
				employeeOptions.setOnTouchListener(employeeSpinnerOnTouch);
				companyOptions.setClickable(false);
				companyOptions.setOnTouchListener(companySpinnerOnTouch);
			}
		}
		return view;
	}
	
	 /**
	  * cid decides how rows are read: above zero as SubEmployee, otherwise as Employee. The first
	  * row whose id equals id is selected; if none matches, the selection stays as it was.
	  */
	 private void updateEmployeeSpinner(int id, int cid){  // updates the employee spinner when an option is selected
		L.i("CC", "Company Type "+ cid);
		for(int i = 0; i < employeeOptions.getCount(); i++){
    		
			if(cid >0){
				SubEmployee pp = (SubEmployee)employeeOptions.getItemAtPosition(i);
            	if(pp.getSubemployeeId() == id){
                 employeeOptions.setSelection(i);
                 break;
            	}	
			}else{
				Employee pp = (Employee)employeeOptions.getItemAtPosition(i);
            	if(pp.getEmployeeId() == id){
                 employeeOptions.setSelection(i);
                 break;
            	}	
			}

       }
     }
	 
	 /**
	  * Matches by id rather than position because the dialog list may be filtered. Selecting a
	  * different row fires the company listener, which rebuilds the employee spinner and resets
	  * the employee flag.
	  */
	 private void updateCompanySpinner(int id){  // update the company spinner when an option is selected
		L.i("COMPANY", ""+id);
		for(int i = 0; i < companyOptions.getCount(); i++){
    		Subcontractor cc = (Subcontractor)companyOptions.getItemAtPosition(i);
            if(cc.getSubcontractorId() == id){
            	companyOptions.setSelection(i);
            	break;
            }
       }
    }
	 
	 /**
	  * Shows the companies in a full-screen translucent dialog that replaces any dialog still
	  * showing. A click is mapped back to the company spinner through the row's id.
	  */
	 private void v2CompanySelect(){
		if (dialog != null) {
	        if (dialog.isShowing()) {
	            dialog.cancel();
	    		dialog = null;
	        }
	    }
		dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar );
		dialog.setContentView(R.layout.v2spinnerselect);
		final ListView listView = (ListView) dialog.findViewById(R.id.listView);
		listView.setAdapter(new CompanySpinner(context, R.layout.company_spinner, companies));
		Subcontractor cc = (Subcontractor) companyOptions.getSelectedItem();
    	ccid = cc.getSubcontractorId();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long rowId) {
				RelativeLayout master = (RelativeLayout) view.findViewById(R.id.projectMaster);
				// The id comes from the tag on the row's projectMaster view. The tag text must
				// parse as an int, or parseInt throws NumberFormatException.
				int id = Integer.parseInt(master.getTag().toString());
				L.i("COMPANY", ""+id);
				updateCompanySpinner(id);
				dialog.dismiss();
			}
		});  
		EditText filter_text = (EditText) dialog.findViewById(R.id.filter_text);
		filter_text.addTextChangedListener(new TextWatcher() {
		     @Override
		     public void onTextChanged(CharSequence s, int start, int before, int count) {
		     }
		     
		     @Override
		     public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		         
		     }
		     
		     @Override
		     public void afterTextChanged(Editable s) {
		         L.i("TAG", s.toString()+"char ");
		         // An empty filter restores the in-memory list, placeholder included; any other
		         // text is matched by Helper_Subcontractor.filterCompany.
		         if(s.toString().equalsIgnoreCase("")){
		        	 listView.setAdapter(new CompanySpinner(context, R.layout.company_spinner, companies));
		     	}else{
		     		 ArrayList<Subcontractor> temp = Helper_Subcontractor.filterCompany(context, s.toString());
		     		listView.setAdapter(new CompanySpinner(context, R.layout.company_spinner, temp));
		     	}
		     }
		 });
		if (dialog.isShowing() == false) {
			dialog.show();
		}

	 }
	 
	 /**
	  * Lists the employees of the company selected when the dialog opens. That company id is kept
	  * in dialogCompanyId, so clicks and filtering use the same list type even if the spinner changes
	  * afterwards.
	  */
	 private void v2EmployeeSelect(){
			if (dialog != null) {
		        if (dialog.isShowing()) {
		            dialog.cancel();
		    		dialog = null;
		        }
		    }
			dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar );
			dialog.setContentView(R.layout.v2spinnerselect);
			final ListView listView = (ListView) dialog.findViewById(R.id.listView);
			// Reads the company spinner's current row, which holds a Subcontractor as set up in
			// onCreateView; its id fixes which employee list type the whole dialog uses.
			Subcontractor pp = (Subcontractor)companyOptions.getSelectedItem();
			dialogCompanyId = pp.getSubcontractorId();
			L.i("CC", "Company Type "+ pp.getSubcontractorId());
        	if(pp.getSubcontractorId()>0){
        		ArrayList<SubEmployee> employees = Helper_SubEmployee.listCompany(context,pp.getSubcontractorId());
        		listView.setAdapter(new SubEmployeeSpinner(context, R.layout.employee_spinner, employees));
        	}else{
        		ArrayList<Employee> employees = Helper_Employee.listEmployees(context);
                listView.setAdapter(new EmployeeSpinner(context, R.layout.employee_spinner, employees));
        	}
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view, int position, long rowId) {
					RelativeLayout master = (RelativeLayout) view.findViewById(R.id.projectMaster);
					// The same tag lookup as in the company dialog; the parsed id is then searched
					// in employeeOptions.
					int id = Integer.parseInt(master.getTag().toString());
					L.i("CC", "Company Type "+ dialogCompanyId);
					// dialogCompanyId selects the row type to cast to. It must match the adapter that the
					// company listener put in employeeOptions.
					updateEmployeeSpinner(id,dialogCompanyId);
					dialog.dismiss();
				}
			});  
			EditText filter_text = (EditText) dialog.findViewById(R.id.filter_text);
			filter_text.addTextChangedListener(new TextWatcher() {
			     @Override
			     public void onTextChanged(CharSequence s, int start, int before, int count) {
			     }
			     
			     @Override
			     public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			         
			     }
			     
			     @Override
			     public void afterTextChanged(Editable s) {
			         // Non-empty text filters within the same list type chosen by dialogCompanyId. Above
			         // zero, it filters that company's SubEmployees; otherwise it filters in-house
			         // Employees.
			         if(!s.toString().equalsIgnoreCase("")){
			        	 if(dialogCompanyId >0){
			        		 ArrayList<SubEmployee> temp = Helper_SubEmployee.filterCompany(context,dialogCompanyId, s.toString());
					         listView.setAdapter(new SubEmployeeSpinner(context, R.layout.employee_spinner, temp));
			        	 }else{
			        		 ArrayList<Employee> temp = Helper_Employee.filterEmployees(context, s.toString());
					         listView.setAdapter(new EmployeeSpinner(context, R.layout.employee_spinner, temp));
			        	 }
			     	}else{
			     		 // filter cleared: show the full list again
			        	 if(dialogCompanyId >0){
			        		 listView.setAdapter(new SubEmployeeSpinner(context, R.layout.employee_spinner, Helper_SubEmployee.listCompany(context, dialogCompanyId)));
			        	 }else{
			        		 listView.setAdapter(new EmployeeSpinner(context, R.layout.employee_spinner, Helper_Employee.listEmployees(context)));
			        	 }
			     	}
			     }
			 });
			if (dialog.isShowing() == false) {
				dialog.show();
			}
		 }

	/**
	 * dialogCompanyId is written when the employee dialog opens and read by its click and filter handlers.
	 */
	int dialogCompanyId = 0;
	/**
	 * Id of the company that was selected when the company dialog last opened; written in
	 * v2CompanySelect.
	 */
	int ccid = 0;
	
	/**
	 * Both casts must succeed, so the host activity has to implement both SetTitle and
	 * ProcessAction. A failure in either cast is rethrown with the same message, and onCreateView
	 * and the save handler call both callbacks without a null check.
	 */
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
        	mCallback = (SetTitle) activity;
        	nCallback = (ProcessAction)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SetTitle");
        }
	}
	
}
