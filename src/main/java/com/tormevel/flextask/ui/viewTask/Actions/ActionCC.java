/*
 * Lets the user add an interested party to a work order by picking a company and then one of its
 * people, and saves the choice as an upload record. Any company whose id is not above zero,
 * including the default entry placed first, stands for internal employees; a positive id stands
 * for that subcontractor's employees. Both spinners ignore their own drop-downs. Touching either
 * opens a full-screen list dialog with a text filter, and a row click selects the matching entry
 * back in the spinner. The shared employee flag records which row type the employee spinner holds,
 * and the save button reads it to choose the cast and the "E" or "S" company code. The host
 * activity must implement SetTitle and ProcessAction, because onAttach casts it to both before the
 * view is built.
 */
package com.tormevel.flextask.ui.viewTask.Actions;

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
	
	/**
	 * Host activity captured in onCreateView; every helper call, toast, adapter and dialog uses
	 * it.
	 */
	private Activity context;
	
	Context mContext;
	SetTitle mCallback;
	ProcessAction nCallback;
	/**
	 * The single picker dialog; each picker method cancels a showing one before building its own,
	 * so only the newest is on screen.
	 */
	Dialog dialog; 
	
	WorkOrder mWorkOrder = null;
	
	/**
	 * Work order id from the arguments; 0 means no layout is inflated and onCreateView returns
	 * null.
	 */
	int woid;
	
	Spinner employeeOptions;
	Spinner companyOptions;
	/**
	 * Shared by the company spinner and the unfiltered company dialog, so both show the same rows
	 * in the same order.
	 */
	ArrayList<Subcontractor> companies;
	Session sess;
	
	/**
	 * True while the employee spinner holds Employee rows, false while it holds SubEmployee rows;
	 * the company listener and v2EmployeeSelect both set it.
	 */
	Boolean employee = true;
	
	//disable Employee Spinner Clickable
    private View.OnTouchListener employeeSpinnerOnTouch = new View.OnTouchListener() {
        @Override        
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes the event, so the spinner's own pop-up never opens. Down and
            // up events each call the picker, and the picker's first step cancels the dialog the
            // earlier event opened.
            v2EmployeeSelect();
            return true;
        }
    };
    
  //disable Company Spinner Clickable
    private View.OnTouchListener companySpinnerOnTouch = new View.OnTouchListener() {
        @Override        
        public boolean onTouch(View v, MotionEvent event) {
            v2CompanySelect();
            return true;
        }
    };
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			
		context = getActivity();
		sess = util_Persist.retrieveSession(context);
		ConnectionState cState = util_Persist.retrieveConnectionState(context);
		
		Bundle bundle = getArguments();
		// Reads the arguments without a null check, so the fragment must be created with a Bundle;
		// a missing key gives 0.
		woid = bundle.getInt("woid", 0);
		
		 View view = null;

		if(woid != 0){
			companies = Helper_Subcontractor.getSubcontractors(context);
			// Position 0 is the spinner's first selection, so the company listener runs with this
			// entry before the user picks anything.
			companies.add(0, new Subcontractor());
			
		    // Inflate the layout
	        view = inflater.inflate(R.layout.taskhome_add_cc, container, false); 
	        companyOptions = (Spinner)view.findViewById(R.id.company_spinner);
	        employeeOptions = (Spinner) view.findViewById(R.id.employee_spinner);
			
	        companyOptions.setAdapter(new CompanySpinner( context, R.layout.company_spinner, companies)); 
	        companyOptions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Worked example: picking a subcontractor with id 7 loads its sub-employees
					// and sets employee to false; an entry with id 0 loads all employees and sets
					// it to true.
					Subcontractor pp = (Subcontractor) companyOptions.getItemAtPosition(position);
					
					L.i("CC", "Type " + pp.getSubcontractorId());
					if(pp.getSubcontractorId() > 0){
						
						ArrayList<SubEmployee> list = Helper_SubEmployee.listCompany(context, pp.getSubcontractorId());
						employeeOptions.setAdapter(new SubEmployeeSpinner( context, R.layout.employee_spinner, list));
						employee = false;
					} else {
						ArrayList<Employee> employees = Helper_Employee.listEmployees(context);
						employeeOptions.setAdapter(new EmployeeSpinner( context, R.layout.employee_spinner, employees));
						employee = true;
					}
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			} );
	        
			// Fills the employee spinner at once so it has rows before the company listener first
			// runs and may replace them.
			ArrayList<Employee> employees = Helper_Employee.listEmployees(context);
			
			employeeOptions.setAdapter(new EmployeeSpinner( context, R.layout.employee_spinner, employees));
			
			LinearLayout tTitle = (LinearLayout)view.findViewById(R.id.title_header);	     
			
			TextView tCompany = (TextView)view.findViewById(R.id.title_company);
			TextView tEmployee = (TextView)view.findViewById(R.id.title_employee);
				
			//Add Button
			ImageView saveButton = (ImageView)view.findViewById(R.id.saveButton);
			saveButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//Save Information			
										
					//Obtain company type identifier
					String company = "E";
					
					int eid;
					if(employee == false){
						company = "S";
						
						// getItemAtPosition returns null for a negative position, which is what an
						// empty spinner reports as its selection, so the null check catches an
						// empty list.
						SubEmployee pp = (SubEmployee) employeeOptions.getItemAtPosition(employeeOptions.getSelectedItemPosition());
						if(pp == null){							
							Toast.makeText(context, "No Employee Selected", Toast.LENGTH_SHORT).show();
							return;
						}
						
						employee = false;
						eid = pp.getSubemployeeId();
						
					} else {
						Employee pp = (Employee) employeeOptions.getItemAtPosition(employeeOptions.getSelectedItemPosition());
						if(pp == null){							
							Toast.makeText(context, "No Employee Selected", Toast.LENGTH_SHORT).show();
							return;
						}
						
						employee = true;
						eid = pp.getEmployeeId();
					}
					
					L.i("WO CC", company + "_" + eid);
					UP_WO_cc item = new UP_WO_cc();
					item.setWoid(woid);
					item.setCompany(company);
					// Worked example: sub-employee 42 under a subcontractor gives the record
					// (woid, "S", 42), logged as "S_42"; internal employee 42 gives (woid, "E",
					// 42).
					item.setEmployeeid( eid );							
										
					//Save to database
					Helper_UP_WO_CC.Save(context, item);

					//Return
					nCallback.processAction(MyTasksConstants.V_INTERESTEDPARTIES);
				}
			});
				
			//Set title
			mCallback.updateTitle("Interested Parties");				
			
			// Create a border 
			GradientDrawable shape = new GradientDrawable();
		    shape.setCornerRadius(12); 
		    // parseColor throws IllegalArgumentException when the stored colour string is not in a
		    // format Android recognises.
		    shape.setColor( Color.parseColor( cState.getColour_light() ) );
		   
		    GradientDrawable shape2 = new GradientDrawable();
		    // Both titles below get this shape, the second as a copy. The header gets its own.
		    shape2.setCornerRadius(12); 
		    shape2.setColor( Color.parseColor( cState.getColour_light() ) );
			
		    tTitle.setBackgroundDrawable(shape);      
			tCompany.setBackgroundDrawable(shape2);
			// A drawable holds a single view as its callback, so the second title gets its own
			// instance built from the shared constant state.
			tEmployee.setBackgroundDrawable(shape2.getConstantState().newDrawable());
			
			//Set spinner non-clickable			
			employeeOptions.setClickable(false);
			// Clickable is turned off and the touch listener replaces the drop-down with the
			// searchable dialog.
			employeeOptions.setOnTouchListener(employeeSpinnerOnTouch);
			companyOptions.setClickable(false);
			companyOptions.setOnTouchListener(companySpinnerOnTouch);
			
		}
		
		return view;
	}
	
	/**
	 * cid must match the rows the spinner holds: above zero casts them to SubEmployee, otherwise
	 * to Employee. The first row whose id equals id is selected; with no match the selection stays
	 * as it was.
	 */
	private void updateEmployeeSpinner(int id, int cid){
    	Employee item = null;
    	SubEmployee pp = null;
    	
    	L.i("CC", "Company Type " + cid);
		    	
    	for(int i = 0; i < employeeOptions.getCount(); i++){
    		if(cid > 0){
    			pp = (SubEmployee) employeeOptions.getItemAtPosition(i);
        		if(pp.getSubemployeeId() == id ){
        			employeeOptions.setSelection(i);	    			 
	    			break;
        		}
    		} else {
    			item = (Employee) employeeOptions.getItemAtPosition(i);
        		if(item.getEmployeeId() == id ){
        			employeeOptions.setSelection(i);	    			 
	    			break;
        		}
    		}    		
    	}	
    }
	
	/**
	 * Selecting a new position fires the company listener from onCreateView, which refills the
	 * employee spinner for that company. With no matching id nothing changes.
	 */
	private void updateCompanySpinner(int id){    	
    	L.i("COMPANY", id + "");
    	Subcontractor cc;    	    	
    	for(int i = 0; i < companyOptions.getCount(); i++){
    		cc = (Subcontractor) companyOptions.getItemAtPosition(i);
    		if(cc.getSubcontractorId() == id ){
    			companyOptions.setSelection(i);	    			 
    			break;
    		}
    	}
    }
	
	/**
	 * dialogCompanyId is the company chosen when the employee dialog opened. The click and filter handlers
	 * read it rather than the spinner's current value.
	 */
	int dialogCompanyId = 0;
	int ccid = 0;
	/**
	 * Builds the company picker. The dialog lists all companies and narrows the list as filter
	 * text is typed. A row click selects the same company in the spinner by id and closes the
	 * dialog.
	 */
	private void v2CompanySelect(){
    	if( dialog!= null && dialog.isShowing() ) { dialog.cancel();  dialog = null; }

		dialog = new Dialog(context,android.R.style.Theme_Translucent_NoTitleBar);			//lets make the dialog use the translucent stype
    	dialog.setContentView(R.layout.v2spinnerselect);

    	ListView listView = (ListView) dialog.findViewById(R.id.listView);
    	
    	
    	listView.setAdapter(new CompanySpinner(context, R.layout.company_spinner, companies));
		
    	// Never null here, because the company list always holds at least the default entry.
    	Subcontractor cc = (Subcontractor) companyOptions.getSelectedItem();
    	ccid = cc.getSubcontractorId();
		  
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View rowView, int position,long rowId) {
		RelativeLayout master = (RelativeLayout)rowView.findViewById(R.id.projectMaster);
		// The id is read from the tag on the row's projectMaster view, not from the position,
		// because filtering swaps in a different list and positions no longer line up with
		// companies. A tag that is not a whole number throws NumberFormatException.
		int id = Integer.parseInt( master.getTag().toString() );
		L.i("COMPANY", id + "");
		updateCompanySpinner(id);
		dialog.dismiss();
		
		}
		});
		
		EditText filter_text = (EditText) dialog.findViewById(R.id.filter_text);
		
		filter_text.addTextChangedListener(new TextWatcher(){
		public void afterTextChanged(Editable s) {
			L.i("TAG", s.toString()+"char " );
			// An empty filter restores the full shared list; any other text asks
			// Helper_Subcontractor for the matching companies.
			if(s.toString().equalsIgnoreCase("")){
				//Refresh List to default
				 listView.setAdapter(new CompanySpinner( context, R.layout.company_spinner, companies));
			} else {
					
				ArrayList<Subcontractor> list = Helper_Subcontractor.filterCompany(context, s.toString());
				listView.setAdapter(new CompanySpinner(context, R.layout.company_spinner, list));
				
			}
		}
		public void beforeTextChanged(CharSequence s, int start,  int count, int after){}
		public void onTextChanged(CharSequence s, int start, int before, int count){}
		});
		
		if(!dialog.isShowing()){ dialog.show(); }
	}
	
	/**
	 * Builds the employee picker for the company selected when it opens, and sets the employee
	 * flag to match the row type it shows. The click and filter handlers rebuild or match rows by
	 * dialogCompanyId, so they keep the same type while the dialog is open.
	 */
	private void v2EmployeeSelect(){
    	if( dialog!= null && dialog.isShowing() ) { dialog.cancel();  dialog = null; }

		dialog = new Dialog(context,android.R.style.Theme_Translucent_NoTitleBar);			//lets make the dialog use the translucent stype
    	dialog.setContentView(R.layout.v2spinnerselect);

    	ListView listView = (ListView) dialog.findViewById(R.id.listView);
    	
    	Subcontractor pp = (Subcontractor) companyOptions.getSelectedItem();
    	// Read from the spinner's selection; the default entry guarantees one exists.
    	dialogCompanyId = pp.getSubcontractorId();
    	
    	L.i("CC", "Company Type " + pp.getSubcontractorId());
    	
    	if(pp.getSubcontractorId() > 0){
			
			ArrayList<SubEmployee> list = Helper_SubEmployee.listCompany(context, pp.getSubcontractorId());
			listView.setAdapter( new SubEmployeeSpinner( context, R.layout.employee_spinner, list));
			employee = false;
		} else {
			ArrayList<Employee> list = Helper_Employee.listEmployees(context);
			listView.setAdapter(new EmployeeSpinner(context, R.layout.employee_spinner, list));
			employee = true;
		}    	
		  
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View rowView, int position,long rowId) {
		RelativeLayout master = (RelativeLayout)rowView.findViewById(R.id.projectMaster);
		// As in the company picker, the row's tag supplies the id, because a filtered list no
		// longer matches spinner positions.
		int id = Integer.parseInt( master.getTag().toString() );
		L.i("CC", "Company Type " + dialogCompanyId);
		// dialogCompanyId is passed so updateEmployeeSpinner casts rows to the same type the list was built
		// with.
		updateEmployeeSpinner(id, dialogCompanyId);
		dialog.dismiss();
		
		}
		});
		
		EditText filter_text = (EditText) dialog.findViewById(R.id.filter_text);
		
		filter_text.addTextChangedListener(new TextWatcher(){
		public void afterTextChanged(Editable s) {
			L.i("TAG", s.toString()+"char " );
			// Empty text reloads the unfiltered list for the same company kind; other text filters
			// within that company, or across all employees when dialogCompanyId is not above zero.
			if(s.toString().equalsIgnoreCase("")){
				//Refresh List to default
				if(dialogCompanyId > 0){
					ArrayList<SubEmployee> list = Helper_SubEmployee.listCompany(context, dialogCompanyId);
					listView.setAdapter( new SubEmployeeSpinner( context, R.layout.employee_spinner, list));
				} else {
					ArrayList<Employee> list = Helper_Employee.listEmployees(context);
					listView.setAdapter(new EmployeeSpinner(context, R.layout.employee_spinner, list));
				}
			} else {
					
				if(dialogCompanyId > 0){
					
					ArrayList<SubEmployee> list = Helper_SubEmployee.filterCompany(context, dialogCompanyId, s.toString());
					listView.setAdapter( new SubEmployeeSpinner( context, R.layout.employee_spinner, list));
					
				} else {
					ArrayList<Employee> list = Helper_Employee.filterEmployees(context, s.toString());
					listView.setAdapter(new EmployeeSpinner(context, R.layout.employee_spinner, list));
				}
				
			}
		}
		public void beforeTextChanged(CharSequence s, int start,  int count, int after){}
		public void onTextChanged(CharSequence s, int start, int before, int count){}
		});
		
		if(!dialog.isShowing()){ dialog.show(); }
    }
	
	/**
	 * Closes a picker dialog still open, so it does not outlive the screen.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Runs before onCreateView, so both callbacks are set before the save button or title update
	 * can use them. A host lacking either interface throws ClassCastException here.
	 */
	@Override
	public void onAttach(Activity activity) {
		 super.onAttach(activity); 

	        // This makes sure that the container activity has implemented the callback interface.
	        try { mCallback = (SetTitle) activity;
	        	nCallback = (ProcessAction)activity;
	        } catch (ClassCastException e) {
	            throw new ClassCastException(activity.toString() + " must implement SetTitle");
	        } 
	}
	
	/**
	 * Lets the host show this screen's title; called once when the view is built.
	 */
	public interface SetTitle {
		public void updateTitle(String title);
	}
	
	public interface EQSetTitle {
		public void updateTitle(String title);
	}
	
	/**
	 * Lets the host switch views; the save button passes the interested-parties constant to return
	 * to that list.
	 */
	public interface ProcessAction {
		public void processAction(long id);
	}

}
