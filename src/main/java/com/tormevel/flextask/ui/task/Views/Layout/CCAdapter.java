/*
 * Lists the people copied on a work order, each row showing a name, a photo and, for subcontractor
 * staff, their company. getView builds every row afresh from the CustomCC at that position. A
 * company code of "E" looks up an internal employee, and any other code looks up a subcontractor
 * employee and that person's company. The constructor reads the connection state, whose light
 * colour paints a rounded background behind the name. It also runs the "WO" permission check once,
 * which decides whether rows show a delete button.
 */
package com.tormevel.flextask.ui.task.Views.Layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevel.flexlibrary.content.helper.data.Helper_Employee;
import com.tormevel.flexlibrary.content.helper.data.subcontractor.Helper_SubEmployee;
import com.tormevel.flexlibrary.content.helper.data.subcontractor.Helper_Subcontractor;
import com.tormevel.flexlibrary.content.model.data.Employee;
import com.tormevel.flexlibrary.content.model.data.subcontractor.SubEmployee;
import com.tormevel.flexlibrary.content.model.data.subcontractor.Subcontractor;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flextask.R;
import com.tormevel.flextask.ui.tempTask.models.CustomCC;
import com.tormevel.utilities.L;
import com.tormevel.utilities.util_Permissions;
import com.tormevel.utilities.util_Persist;
import com.tormevel.utilities.util_Photo;

import java.util.ArrayList;

public class CCAdapter extends ArrayAdapter{

	ArrayList<CustomCC> types;
	Context context;
	int layoutType;
	/**
	 * Overwritten on each getView call with the position just built.
	 */
	int lastPosition;
	/**
	 * Fixed at construction, so a later permission change only shows once a new adapter is
	 * created.
	 */
	boolean deleteOption = false;
	ConnectionState cState;
 	public CCAdapter(Context context, int textViewResourceId, ArrayList<CustomCC> objects) {
 		
		super(context, textViewResourceId, objects);
		this.layoutType = textViewResourceId;
		this.types = objects;
		this.context = context;
		cState = util_Persist.retrieveConnectionState(context);
		if (util_Permissions.checkP(context, "WO", 3)){
			deleteOption = true;
		}
 	}
 	  @Override
	  public View getView(final int position, View convertView, ViewGroup parent) {
 		  return getCustomView(position, convertView, parent);
	  }
 	 
 	 
 	 
     public View getCustomView(final int position, View convertView, ViewGroup parent) {
          lastPosition = position;
          L.i("WOC","Position: "+position+" of "+types.size());
          
          CustomCC type = types.get(position);
          LayoutInflater inflater = (LayoutInflater) context
                          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

          // convertView is ignored, so every call inflates a new row view.
          View view = inflater.inflate(layoutType, parent, false);

          TextView vName = (TextView) view.findViewById(R.id.wo_cc_poster);
          ImageView vPhoto = (ImageView) view.findViewById(R.id.wo_cc_employee);
          TextView vCompany = (TextView) view.findViewById(R.id.wo_cc_company);
          ImageView actionDelete = (ImageView) view.findViewById(R.id.wo_cc_delete);
          
         
          
          
          // The comparison ignores case, so "e" also selects the internal employee lookup.
          if (type.getCompany().equalsIgnoreCase("E")){
        	  Employee emp = Helper_Employee.getEmployee(context, type.getEmployeeid());
        	  
        	  if (emp != null){
        		  vName.setText(emp.getSurname()+", "+emp.getFirstname());
        		  // An empty picture string leaves the layout's default image in place.
        		  if (!emp.getProfilepicture().equalsIgnoreCase("")){
        			  vPhoto.setImageBitmap(util_Photo.decodeImage(emp.getProfilepicture()));
        		  }
        	  }
          } else {
        	  SubEmployee semp = Helper_SubEmployee.getSubemployee(context, type.getEmployeeid());
        	  if (semp!=null){
        		  vName.setText(semp.getSurname()+", "+semp.getFirstname());
        		  // The company line stays hidden unless the subcontractor record for the
        		  // employee's sub id is found.
        		  Subcontractor sub = Helper_Subcontractor.getSubcontractor(context, semp.getSubid());
        		  if (sub != null){
        			  vCompany.setVisibility(View.VISIBLE);
        			  vCompany.setText(sub.getCompanyname());
        		  }
        		  if (!semp.getProfilepic().equalsIgnoreCase("")){
        			  vPhoto.setImageBitmap(util_Photo.decodeImage(semp.getProfilepic()));
        		  }
        		  
        	  }
          }
          
          
                 
        if (deleteOption){
 	       	actionDelete.setVisibility(View.VISIBLE);
 	       	// The tag joins the record type and reference id with an underscore, e.g. type "CC"
 	       	// and id 42 give "CC_42", the same scheme CommentsAdapter and ElementAdapter use.
 	       	actionDelete.setTag(type.get__type()+"_"+type.getReferenceID());
        }
 	          
          
          
          GradientDrawable shape =  new GradientDrawable();
          shape.setCornerRadius( 12 );
          // Color.parseColor throws IllegalArgumentException if the stored colour string cannot be
          // parsed, so a bad stored colour fails every row.
          shape.setColor(Color.parseColor(cState.getColour_light()));
          vName.setBackgroundDrawable(shape);
          

          return view;
   }		
}
