/*
 * A Fragment that edits one work order on a form: name, description, confidential flag, priority,
 * status, category, project and location, plus read-only assignee, creator and start date.
 * onCreateView takes the order from the database by the "woid" argument or, failing that, from the
 * host activity. It fills each widget and attaches listeners that write edits back into the same
 * aWorkOrder object. Every edit is persisted by a background SaveItem; every edit except the
 * confidential toggle is also pushed to the host through setPWorkorder. Projects are picked in a
 * filterable dialog that drives the project spinner through updateSpinner, and the startBypass
 * flag lets the rebuilt location spinner restore the saved location.
 */
package com.tormevel.flextask.ui.newTask.Views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.flexlibrary.content.helper.data.Helper_Employee;
import com.tormevel.flexlibrary.content.helper.data.Helper_Project;
import com.tormevel.flexlibrary.content.helper.data.Helper_ProjectLocations;
import com.tormevel.flexlibrary.content.helper.data.Helper_ProjectPermissions;
import com.tormevel.flexlibrary.content.helper.data.Helper_WorkorderCategory;
import com.tormevel.flexlibrary.content.helper.data.subcontractor.Helper_SubEmployee;
import com.tormevel.flexlibrary.content.helper.upload.wo.Helper_UP_WO_Order;
import com.tormevel.flexlibrary.content.model.data.Employee;
import com.tormevel.flexlibrary.content.model.data.Project;
import com.tormevel.flexlibrary.content.model.data.ProjectLocations;
import com.tormevel.flexlibrary.content.model.data.ProjectPermissions;
import com.tormevel.flexlibrary.content.model.data.WorkOrderCatgeory;
import com.tormevel.flexlibrary.content.model.data.subcontractor.SubEmployee;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_WorkOrder;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flexlibrary.ui.layouts.ProjectSpinner;
import com.tormevel.flextask.R;
import com.tormevel.flextask.ui.task.Views.Layout.PrioritySpinner;
import com.tormevel.flextask.ui.task.Views.Layout.ProjectLocationSpinner;
import com.tormevel.flextask.ui.task.Views.Layout.StatusSpinner;
import com.tormevel.flextask.ui.task.Views.Layout.WOCategorySpinner;
import com.tormevel.flextask.ui.tempTask.models.CustomDisplay;
import com.tormevel.utilities.L;
import com.tormevel.utilities.util_Customer;
import com.tormevel.utilities.util_Date;
import com.tormevel.utilities.util_Persist;
import com.tormevel.utilities.util_Photo;

import java.util.ArrayList;

/**
 * The host activity must implement MyTasksSetTitle, setPWorkorder and getPWorkorder, because
 * onAttach casts it to all three before onCreateView uses the callbacks.
 */
public class TasksNew extends Fragment {
	
	/**
	 * The three host callbacks are assigned together in onAttach, so they are set before
	 * onCreateView runs.
	 */
	MyTasksSetTitle mCallback;
	setPWorkorder aCallback;
	getPWorkorder gCallback;
	
    ConnectionState cState;
    private Activity context;
    
    /**
     * This is the single order that every listener mutates and hands to SaveItem and
     * updateWorkOrder, so the host and the database see the same object.
     */
    UP_WO_WorkOrder aWorkOrder = null;
    
    String page_title = "My Tasks Home";
    
    /**
     * The project listener sets this to true just before it replaces the location adapter. The
     * next location selection callback reads it and resets it to false, so only that first
     * callback takes the restore path.
     */
    private boolean startBypass = false;
    boolean touchScroll = true;
    
    /**
     * This stays 0 unless the "woid" argument is present. Any value of 0 or below skips the
     * database lookup.
     */
    int WOID = 0;
    
    
    Spinner mProject;
    Dialog dialog;
    Session sess;
    /**
     * Both onCreateView and the selection dialog, including its filter, replace this array; it
     * always holds the list that was loaded last.
     */
    Project[] projects;
    
    // The project spinner opens a filterable selection dialog instead of its own drop-down
    private View.OnTouchListener spinnerOnTouch = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			selectV2Project();
			return true;
		}
    };
    
    int dialogCompanyId = 0;
	int ccid = 0;
    
    
	/**
	 * Loads the order, then fills the widgets in order: confidential, name, description, people,
	 * date, priority, status, category, location and project. Each field is filled before its
	 * listener is attached. Location listeners go on before the project spinner, because a project
	 * change rebuilds the location adapter.
	 */
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		
		context = getActivity();
		ConnectionState cState = util_Persist.retrieveConnectionState(context);
		sess = util_Persist.retrieveSession(context);
		
		Bundle bundle = this.getArguments();
		
		// getInt uses the current WOID of 0 as its default, so a bundle without "woid" leads to
		// the host fallback below.
		WOID = bundle.getInt("woid", WOID);
		L.i("WO ID", ""+WOID);
		if(WOID > 0) {
			L.i("WO ID", "Getting Work Order");
			aWorkOrder = Helper_UP_WO_Order.getID(context,WOID);
		}
		
		// This fallback also covers a positive id for which Helper_UP_WO_Order.getID returns null.
		if(aWorkOrder == null) {
			aWorkOrder = gCallback.getWorkOrder();
		}
		
		View view = inflater.inflate(R.layout.taskhome_new,container, false);
		
		
		ScrollView scrollView = (ScrollView) view.findViewById(R.id.task_new_scroll);
		
		
		
		// The rounded background uses a 12px corner radius and the light colour string from the
		// connection state, which Color.parseColor must be able to read.
		GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, null);
		  
	    shape.setCornerRadius(12);
	    shape.setColor(Color.parseColor(cState.getColour_light()));
	 	
	    Spinner mStatus = (Spinner) view.findViewById(R.id.spinner_status);
	    Spinner mCategory = (Spinner) view.findViewById(R.id.spinner_category);
	    Spinner mPriority = (Spinner) view.findViewById(R.id.spinner_priority);
    	Spinner mProjectLocations = (Spinner) view.findViewById(R.id.spinner_projectlocations);
    	mProject = (Spinner) view.findViewById(R.id.spinner_project);
	    // spinnerOnTouch returns true, so the spinner never gets the touch and its own drop-down
	    // never opens; only the dialog does.
	    mProject.setOnTouchListener(spinnerOnTouch);
	    mProject.setClickable(false);
	    
	    EditText mJobName = (EditText) view.findViewById(R.id.text_jobname);
	    TextView mStartDate = (TextView) view.findViewById(R.id.text_startdate);
	    TextView mProjectLabel = (TextView) view.findViewById(R.id.title_project);
	    // The label is built from whatever replaceVariables returns for the %PROJECT% token. For
	    // example, a result of "Site" gives "Select Site :".
	    String task_title = util_Customer.replaceVariables(context, "%PROJECT%");
	    mProjectLabel.setText("Select " + task_title +" :");
	    
	    TextView mAssignedTo = (TextView) view.findViewById(R.id.text_assignedto);
	    TextView mCreatedBy = (TextView) view.findViewById(R.id.text_createdby);
	    
	    // The radio button ids double as the confidential flag value
	    RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioConfidential);
	    final RadioButton rConfidential = (RadioButton) view.findViewById(R.id.radioTrue);
	    rConfidential.setId(1);
	    final RadioButton rNotConfidential = (RadioButton) view.findViewById(R.id.radioFalse);
	    rNotConfidential.setId(0);
	    
	    if(aWorkOrder != null) {
	    	// Any positive value counts as confidential, so a stored 2 also checks the
	    	// confidential button.
	    	if(aWorkOrder.getConfidential() > 0) {
				rConfidential.setChecked(true);
				rNotConfidential.setChecked(false);
				L.i("NEW", "aWorkOrder.getConfidential() >0");
		    } else {
		    	L.i("NEW", "aWorkOrder.getConfidential() ==0");
		    	rConfidential.setChecked(false);
			    rNotConfidential.setChecked(true);
		    }
	    }
	    
	    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	        @Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonID = group.getCheckedRadioButtonId();
				L.i("NEW", "radioButtonID " + radioButtonID);
				// A cleared group reports -1, which falls to the default branch and is stored as
				// not confidential (0).
				switch(radioButtonID) {
					case 1: 
						rConfidential.setChecked(true);
						rNotConfidential.setChecked(false);
						
						aWorkOrder.setConfidential(1);
						break;
					case 0:
						rConfidential.setChecked(false);
						rNotConfidential.setChecked(true);
						
						aWorkOrder.setConfidential(0);
						break;
					default:
						rConfidential.setChecked(false);
						rNotConfidential.setChecked(true);
						
						aWorkOrder.setConfidential(0);
						break;
				}
				
				// This listener saves to the database but does not call aCallback.updateWorkOrder,
				// unlike the other field listeners.
				new SaveItem(context, aWorkOrder).execute();
			}
		});
	    
	    
	    EditText mTaskDescription = (EditText) view.findViewById(R.id.task_description);	
	    
	    
	    // The text is set before the TextWatcher is attached, so filling the form does not trigger
	    // a save. An empty stored name leaves the field at its layout default.
	    if (aWorkOrder != null && !aWorkOrder.getName().equalsIgnoreCase("") ) {
	    	mJobName.setText(aWorkOrder.getName());
	    	L.i("WO ID", "Set Name");
	    }
	    
	    // afterTextChanged runs on every keystroke, so typing "abc" starts three SaveItem tasks,
	    // each writing the whole order.
	    mJobName.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start,int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				
				aWorkOrder.setName(mJobName.getText().toString());
				aCallback.updateWorkOrder(aWorkOrder);
				new SaveItem(context, aWorkOrder).execute();
			}
	    	
	    });
	    
	    // While a finger is down, the parent stops intercepting touches, so this text box scrolls
	    // instead of the outer ScrollView. ACTION_UP hands interception back. Returning false
	    // still lets the EditText handle focus and the cursor.
	    mJobName.setOnTouchListener(new View.OnTouchListener() {
        	  
		    public boolean onTouch(View v, MotionEvent event) {
		        if (v.getId() == R.id.text_jobname) {
		            v.getParent().requestDisallowInterceptTouchEvent(true);
		            // The mask strips the pointer-index bits, so multi-touch variants of the
		            // action still match ACTION_UP.
		            switch (event.getAction() & MotionEvent.ACTION_MASK) {
		            case MotionEvent.ACTION_UP:
		            	v.getParent().requestDisallowInterceptTouchEvent(
		                    false);
		                
		            }
		        }
		        return false;
		    }
	    	  
	    });
	    // As with the name, the text is filled before the watcher is attached, so loading the
	    // description does not cause a save.
	    if (aWorkOrder != null && !aWorkOrder.getDescription().equalsIgnoreCase("") ) {
    		mTaskDescription.setText(aWorkOrder.getDescription());
        }
	    
	    mTaskDescription.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start,int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				aWorkOrder.setDescription(mTaskDescription.getText().toString());
				aCallback.updateWorkOrder(aWorkOrder);
				new SaveItem(context, aWorkOrder).execute();
			}
	    	
	    });
	    
	    mTaskDescription.setOnTouchListener(new View.OnTouchListener() {
        	  
		    public boolean onTouch(View v, MotionEvent event) {
		        if (v.getId() == R.id.task_description) {
		            v.getParent().requestDisallowInterceptTouchEvent(true);
		            switch (event.getAction() & MotionEvent.ACTION_MASK) {
		            case MotionEvent.ACTION_UP:
		            	v.getParent().requestDisallowInterceptTouchEvent(
		                    false);
		                
		            }
		        }
		        return false;
		    }
	    	  
	    });
	    
	    ImageView vAssignPerson = (ImageView) view.findViewById(R.id.image_assignedto);
	    
	    // A positive company id means the owner is looked up as a subcontractor employee.
	    // Otherwise a positive owner id is looked up as an employee. Only an order with neither
	    // shows "Unassigned"; an owner that is not found leaves the layout text.
	    if(aWorkOrder != null && aWorkOrder.getCompanyid() > 0) {
			SubEmployee Eowner = Helper_SubEmployee.getSubemployee(context, aWorkOrder.getOwner());
			if(Eowner != null){
	    		mAssignedTo.setText(Eowner.getSurname() +", " + Eowner.getFirstname());
	    	}
	    	
	    	// The profile picture is stored as a string and decoded by util_Photo.decodeImage only
	    	// when it is non-empty.
	    	if(Eowner != null && !Eowner.getProfilepic().equalsIgnoreCase("")) {
	    		vAssignPerson.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    		vAssignPerson.setImageBitmap(util_Photo.decodeImage(Eowner.getProfilepic()));
	    	}
		} else if(aWorkOrder != null && aWorkOrder.getOwner() > 0) {
			Employee Eowner = Helper_Employee.getEmployee(context, aWorkOrder.getOwner());
	    	
	    	if(Eowner != null){
	    		mAssignedTo.setText(Eowner.getSurname() +", " + Eowner.getFirstname());
	    		
	    		if(!Eowner.getProfilepicture().equalsIgnoreCase("")) {
		    		vAssignPerson.setScaleType(ImageView.ScaleType.FIT_CENTER);
		    		vAssignPerson.setImageBitmap(util_Photo.decodeImage(Eowner.getProfilepicture()));
		    	}
	    	}
	    } else {
	    	mAssignedTo.setText("Unassigned");
	    }
	    
		if(aWorkOrder != null && aWorkOrder.getCreator() > 0) {
			Employee Creator = Helper_Employee.getEmployee(context, aWorkOrder.getCreator());
			
			if(Creator != null){
	    		mCreatedBy.setText(Creator.getSurname() +", " + Creator.getFirstname());
	    	}
		} 
		
		
		// A start date of 0 or below leaves the layout text in place. "Now" appears only when
		// there is no order at all.
		if(aWorkOrder != null) {
			long aStart = aWorkOrder.getStartdate();
			
			if(aStart > 0) {
	    		mStartDate.setText(util_Date.getDatePHP(aStart, "",false));
	    	}
		}else {
			mStartDate.setText("Now");
		}
		
		// The item ids 1 to 3 are the values stored in the order's priority. List order is display
		// order, so position = id - 1.
		ArrayList <CustomDisplay> pList = new ArrayList<CustomDisplay>();
		CustomDisplay item;
		item = new CustomDisplay();
		item.setId(1);
		item.setName("Low");
		pList.add(item);
		
		item = new CustomDisplay();
		item.setId(2);
		item.setName("Medium");
		pList.add(item);
		
		item = new CustomDisplay();
		item.setId(3);
		item.setName("High");
		pList.add(item);
		PrioritySpinner mprioritySpinner = new PrioritySpinner(context, R.layout.tm_module_spinner, pList);
		mPriority.setAdapter(mprioritySpinner);
		
		// This selects the position whose id equals the stored priority; for example, priority 3
		// selects position 2, "High". An unmatched value leaves position 0.
		if(aWorkOrder != null){
			for (int i = 0; i < mPriority.getCount(); i++) {
				CustomDisplay pp = (CustomDisplay) mPriority.getItemAtPosition(i);
				if(pp.getId() == aWorkOrder.getPriority()) {
					mPriority.setSelection(i);
					break;
				}
			}
		}
		mPriority.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
	        @Override
		    public void onItemSelected(AdapterView < ? > parent, View view, int position, long id) {
	        	CustomDisplay sel = (CustomDisplay) mPriority.getItemAtPosition(position);
	        	L.i("WO Priority", "Level: "+sel.getId());
	        	aWorkOrder.setPriority(sel.getId());
	        	aCallback.updateWorkOrder(aWorkOrder);
	        	new SaveItem(context, aWorkOrder).execute();
	        }
		        
	        @Override
	        public void onNothingSelected(AdapterView<?> parent) {
	        }
	    });   
		
		
		
		
		// Status ids are 1 for Outstanding and 2 for Complete. A status of 0 or below skips the
		// search below and leaves "Outstanding" selected.
		ArrayList <CustomDisplay> sList = new ArrayList<CustomDisplay>();
		
		item = new CustomDisplay();
		item.setId(1);
		item.setName("Outstanding");
		sList.add(item);
		
		item = new CustomDisplay();
		item.setId(2);
		item.setName("Complete");
		sList.add(item);
		StatusSpinner msStatusSpinner = new StatusSpinner(context, R.layout.tm_module_spinner, sList);
		mStatus.setAdapter(msStatusSpinner);
		if(aWorkOrder != null && aWorkOrder.getStatus() >0){
			for (int i = 0; i < mStatus.getCount(); i++) {
				CustomDisplay pp = (CustomDisplay) mStatus.getItemAtPosition(i);
				if(pp.getId() == aWorkOrder.getStatus()) {
					mStatus.setSelection(i);
					break;
				}
			}
		}
		
		mStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
	        @Override
		    public void onItemSelected(AdapterView < ? > parent, View view, int position, long id) {
	        	CustomDisplay sel = (CustomDisplay) mStatus.getItemAtPosition(position);
	        	aWorkOrder.setStatus(sel.getId());
	        	aCallback.updateWorkOrder(aWorkOrder);
	        	new SaveItem(context, aWorkOrder).execute();
	        }
		        
	        @Override
	        public void onNothingSelected(AdapterView<?> parent) {
	        }
	    });  
		
		// Categories are limited to the session's user group, and the match below compares
		// getWocategoryId with the order's category.
		WorkOrderCatgeory[] cats = Helper_WorkorderCategory.getAllforEmployee(context, sess.getSession_usergroup());
		WOCategorySpinner mCategorySpinner = new WOCategorySpinner(context, R.layout.tm_module_spinner, cats);
		mCategory.setAdapter(mCategorySpinner);
		if(aWorkOrder != null){
			for (int i = 0; i < mCategory.getCount(); i++) {
				WorkOrderCatgeory pp = (WorkOrderCatgeory) mCategory.getItemAtPosition(i);
				if(pp.getWocategoryId() == aWorkOrder.getCategory()) {
					mCategory.setSelection(i);
					break;
				}
			}
		}
		mCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
	        @Override
		    public void onItemSelected(AdapterView < ? > parent, View view, int position, long id) {
	        	WorkOrderCatgeory sel = (WorkOrderCatgeory) mCategory.getItemAtPosition(position);
	        	aWorkOrder.setCategory(sel.getWocategoryId());
	        	aCallback.updateWorkOrder(aWorkOrder);
	        	new SaveItem(context, aWorkOrder).execute();
	        }
		        
	        @Override
	        public void onNothingSelected(AdapterView<?> parent) {
	        }
	    });  
		
		// The location spinner gets an adapter here only when the order already has a project.
		// Otherwise it stays empty until the project listener builds one.
		if(aWorkOrder.getProjectid() > 0) {
			ProjectLocations []locs = Helper_ProjectLocations.getProjectTree(context, aWorkOrder.getProjectid());
			ProjectLocationSpinner mProjectLocationListSpinner = new ProjectLocationSpinner(context, R.layout.projectlocation_spinner, locs);
			mProjectLocations.setAdapter(mProjectLocationListSpinner);
			if(aWorkOrder.getLocid() > 0){
				L.i("WO LOC", "SET "+aWorkOrder.getLocid());
				for (int i = 0; i < mProjectLocations.getCount(); i++) {
					ProjectLocations pp = (ProjectLocations) mProjectLocations.getItemAtPosition(i);
					if(pp.getProjectlocationsId() == aWorkOrder.getLocid()){
						mProjectLocations.setSelection(i);
						break;
					}
				}
			}
		}
		// Normally the chosen location's id is stored and saved. The bypass branch only reselects
		// the stored locid in the new list, and that setSelection fires this listener again with
		// the flag cleared. For example, with locid 17 and a new tree containing 17 at position 3,
		// that second call saves 17. If 17 is absent, nothing changes.
		mProjectLocations.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
	        @Override
		    public void onItemSelected(AdapterView < ? > parent, View view, int position, long id) {
	        	// After a project change the new adapter fires a selection; restore the saved location instead of overwriting it
	        	if(startBypass == false) {
	        		ProjectLocations sel = (ProjectLocations) mProjectLocations.getItemAtPosition(position);
	        		L.i("WO LOC", ""+sel.getProjectlocationsId());
	        		aWorkOrder.setLocid(sel.getProjectlocationsId());
	        		aCallback.updateWorkOrder(aWorkOrder);
	        		new SaveItem(context, aWorkOrder).execute();
	        	} else {
	        		L.i("WO LOC", "By Pass, Try Set");
	        		if(aWorkOrder.getLocid() > 0){
	    				L.i("WO LOC", "SET "+aWorkOrder.getLocid());
	    				for (int i = 0; i < mProjectLocations.getCount(); i++) {
	    					ProjectLocations pp = (ProjectLocations) mProjectLocations.getItemAtPosition(i);
	    					if(pp.getProjectlocationsId() == aWorkOrder.getLocid()){
	    						mProjectLocations.setSelection(i);
	    						break;
	    					}
	    				}
	    			}
	        	}
	        	// The flag is reset on both paths, so only one callback per project change is
	        	// bypassed.
	        	startBypass = false;
	        }
		        
	        @Override
	        public void onNothingSelected(AdapterView<?> parent) {
	        }
	    });  
		
		// A user with a category permission sees that category's projects and gets a toast when it
		// has none. Anyone else sees projects by employee and user group. selectV2Project repeats
		// this rule.
		ProjectPermissions pp = Helper_ProjectPermissions.getUserCategoryPermission(context, sess.getSession_eid());
		if(pp != null) {
			projects = Helper_Project.getAllProjectsforCategory(context, pp.getCatid());
			if(projects == null || projects.length == 0) {
				Toast.makeText(context, "No category permission assigned", Toast.LENGTH_SHORT).show();
			}
		} else {
			projects = Helper_Project.getAllProjectsforEmployee(context, sess.getSession_eid(), sess.getSession_usergroup());
		}
		
		ProjectSpinner mProjectSpinner = new ProjectSpinner(context, R.layout.project_element_spinner, projects);
		mProject.setAdapter(mProjectSpinner);
		// This preselects the project whose id equals the order's project id; with no match,
		// position 0 stays selected.
		for(int i =0; i< mProject.getCount(); i++) {
	    	Project cc = (Project) mProject.getItemAtPosition(i);
	    	if(cc.getProjectid() == aWorkOrder.getProjectid()) {
	    		mProject.setSelection(i);
	    		break;
	    	}
	    }
		// The flag must be set before setAdapter, so the location callback that follows takes the
		// restore branch. The old locid is kept, not cleared, so it can be matched in the new
		// project's tree.
		mProject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
	        @Override
		    public void onItemSelected(AdapterView < ? > parent, View view, int position, long id) {
	        	Project sel = (Project) mProject.getItemAtPosition(position);
	        	aWorkOrder.setProjectid(sel.getProjectid());
	        	aCallback.updateWorkOrder(aWorkOrder);
	        	L.i("WO LOC", "Bypass: "+startBypass);
	        	startBypass = true;
	        	
	        	ProjectLocations [] locs = Helper_ProjectLocations.getProjectTree(context, aWorkOrder.getProjectid());
	        	ProjectLocationSpinner mProjectLocationSpinner = new ProjectLocationSpinner(context,R.layout.projectlocation_spinner,locs);
	        	mProjectLocations.setAdapter(mProjectLocationSpinner);
	        	
	        	new SaveItem(context, aWorkOrder).execute();
	        }
		        
	        @Override
	        public void onNothingSelected(AdapterView<?> parent) {
	        }  
	    });
		// Setup ends with the flag cleared, so a location callback not caused by a project change
		// is saved normally.
		startBypass = false;
		return view;
	}
		
	/**
	 * If any of the three casts fails, the ClassCastException is rethrown with a message naming
	 * the activity.
	 */
	@Override
	  public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    try {
	        mCallback = (MyTasksSetTitle) activity;
	        aCallback = (setPWorkorder) activity;
	        gCallback = (getPWorkorder) activity;
	   
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString() + " must implement SetTitle");
	    }
	  }
	
	public interface MyTasksSetTitle{
		public void updateTitle(String title);
	}
	
	/**
	 * Receives the mutated order after each field edit except the confidential toggle.
	 */
	public interface setPWorkorder {
		public void updateWorkOrder(UP_WO_WorkOrder order);
	}
	
	/**
	 * Supplies the order when the "woid" argument does not lead to a stored order.
	 */
	public interface getPWorkorder {
		public UP_WO_WorkOrder getWorkOrder();
	}
	
	/**
	 * Writes the whole order through Helper_UP_WO_Order.Update on a background thread. It returns
	 * "SUCCESS" whatever row count comes back, and onPostExecute only logs. The task holds the
	 * shared object, so it saves edits made before doInBackground reads it.
	 */
	private class SaveItem extends AsyncTask<Void, Void, String> {
		
		Context context;
		UP_WO_WorkOrder item;
		
		SaveItem(Context c, UP_WO_WorkOrder i) {
			context = c;
			item = i;
		}
		
		@Override
		public String doInBackground(Void... unused) {
			int no = Helper_UP_WO_Order.Update(context, item);
			L.i("WO UPdate", "Rows: "+no);
			return ("SUCCESS");
		}
		
		@Override
		public void onPostExecute(String result) {
			L.i("WO TEMP", "Saved");
			super.onPostExecute(result);
			
		}
	} 
	
	/**
	 * Searches the spinner's items linearly for the project id. A match whose position differs
	 * from the current one fires the project listener, which saves the order and rebuilds the
	 * locations. No match changes nothing.
	 */
	private void updateSpinner(int id) {
		for (int j = 0; j < mProject.getCount(); j++) {
			Project cc = (Project) mProject.getItemAtPosition(j);
			if (cc.getProjectid() == id) {
				mProject.setSelection(j);
				break;
			}
		}
	}
	
	/**
	 * Any open dialog is cancelled first, so only one selection dialog exists at a time. The
	 * project list is reloaded under the same permission rule as onCreateView.
	 */
	private void selectV2Project() {
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
			dialog = null;
		}
		dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.v2spinnerselect);

		ListView listView = (ListView) dialog.findViewById(R.id.listView);
		

		ProjectPermissions pp = Helper_ProjectPermissions.getUserCategoryPermission(context, sess.getSession_eid());
		if(pp != null) {
			projects = Helper_Project.getAllProjectsforCategory(context, pp.getCatid());
			if(projects == null || projects.length == 0) {
				Toast.makeText(context, "No category permission assigned", Toast.LENGTH_SHORT).show();
			}
		} else {
			projects = Helper_Project.getAllProjectsforEmployee(context, sess.getSession_eid(), sess.getSession_usergroup());
		}
		
		
		ProjectSpinner mProjectSpinner = new ProjectSpinner(context,R.layout.project_element_spinner, projects);
		listView.setAdapter(mProjectSpinner);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				RelativeLayout taskmaster = (RelativeLayout) view.findViewById(R.id.projectMaster);

				// The id is read from the row's tag rather than the row position, because the
				// dialog list can be filtered and its positions need not match the spinner's. The
				// tag must hold a decimal integer, or parseInt throws.
				int id = Integer.parseInt(taskmaster.getTag().toString());
				updateSpinner(id);
				dialog.dismiss();
			}
		});
		
		EditText filter_text = (EditText) dialog.findViewById(R.id.filter_text);
		// Returning false passes every key on to normal text editing.
		filter_text.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});
		filter_text.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				L.i("TAG", s.toString() + "char ");
				// The session is reloaded here when the sess field is null, before the permission
				// lookup that needs it.
				if(sess == null)sess = util_Persist.retrieveSession(context);
				// An empty filter does nothing, so clearing the text keeps the last filtered list
				// rather than restoring the full one.
				if (!s.toString().equalsIgnoreCase("")) {
					ProjectPermissions pp = Helper_ProjectPermissions.getUserCategoryPermission(context, sess.getSession_eid());
					// The category path filters by category id. The employee path filters by
					// employee id and the text only, without the user group used for the
					// unfiltered list.
					if(pp != null) {
						projects = Helper_Project.getAllFilterProjectsforCategory(context, pp.getCatid(), s.toString());
						
						ProjectSpinner mProjectSpinner = new ProjectSpinner(context, R.layout.project_element_spinner, projects);
						listView.setAdapter(mProjectSpinner);
					} else {
						projects = Helper_Project.filterAllProjectsforEmployee(context, sess.getSession_eid() , s.toString());
						
						ProjectSpinner mProjectSpinner = new ProjectSpinner(context,R.layout.project_element_spinner, projects);
						listView.setAdapter(mProjectSpinner);
					}
					
				} 
			}
		});
		
		// show is called only when the dialog is not already visible.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

}
