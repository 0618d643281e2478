/*
 * Lists time entries for a work order, each row showing an employee name and the time between the
 * entry's start and end. getView inflates a fresh row for each CustomTimeManagement, looks up the
 * employee by id and formats end_time minus start_time with msToString. msToString is static, so
 * it can be called without an adapter instance.
 */
package com.tormevel.flextask.ui.task.Views.Layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormevel.flexlibrary.content.helper.data.Helper_Employee;
import com.tormevel.flexlibrary.content.model.data.Employee;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flextask.R;
import com.tormevel.flextask.ui.tempTask.models.CustomTimeManagement;
import com.tormevel.utilities.L;
import com.tormevel.utilities.util_Persist;

import java.util.ArrayList;

public class ElementAdapterTM extends ArrayAdapter {

	ArrayList<CustomTimeManagement> types;
	Context context;
	int layoutType;
	int lastPosition;
	ConnectionState cState;
 	public ElementAdapterTM(Context context, int textViewResourceId, ArrayList<CustomTimeManagement> objects) {
 		
		super(context, textViewResourceId, objects);
		this.layoutType = textViewResourceId;
		this.types = objects;
		this.context = context;
		cState = util_Persist.retrieveConnectionState(context);
 	}
 	  @Override
	  public View getView(final int position, View convertView, ViewGroup parent) {
 		  return getCustomView(position, convertView, parent);
	  }
 	 
 	@SuppressWarnings("deprecation")
	public View getCustomView(final int position, View convertView, ViewGroup parent) {
          lastPosition = position;
          L.i("WOC","Position: "+position+" of "+types.size());
          
          CustomTimeManagement type = types.get(position);
          LayoutInflater inflater = (LayoutInflater) context
                          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

          View view = inflater.inflate(layoutType, parent, false);
          
          
          //Layout variables
          int employee = type.getEmployeeid();
          Employee emp = Helper_Employee.getEmployee(context, employee);          
          TextView vName = (TextView) view.findViewById(R.id.wo_employee_name);
          TextView vTime = (TextView) view.findViewById(R.id.wo_time);
          
          if (emp != null){
        	  // First name and surname are joined with no separator between them.
        	  vName.setText(emp.getFirstname()+emp.getSurname());
          }
          
          
          long start_time = type.getStart_time();
          long end_time = type.getEnd_time();
          // msToString treats the difference as milliseconds; an end before the start gives a
          // negative duration, which always formats as "0".
          long duration = end_time - start_time;
          	
          vTime.setText(msToString(duration));
          

          return view;
   }		
 	 
    /**
     * Converts milliseconds to hours and minutes, and seconds never reach the result; e.g.
     * 3,725,000 ms is 3725 s, giving hours 1 and mins 2, so the result is "1H : 02M".
     */
    public static String msToString(long ms) {
       long totalSecs = ms/1000;
       long hours = (totalSecs / 3600);
       // Taken modulo 60 so that only the minutes beyond whole hours are counted.
       long mins = (totalSecs / 60) % 60;
       long secs = totalSecs % 60;
       String mString = null, secString = null;
        
       if (mins == 0){
           mString = "00";
    	   
       } else {
    	   if (mins < 10){
    		   mString = "0" + mins;
    	   } else {
    		   mString = "" + mins;
    	   }
       }

    	   if (secs == 0){
        	   
           } else {
        	   if (secs < 10){
        		   secString = "0" + secs;
        	   } else {
        		   secString = "" + secs;
        	   }
           }
       
       // Without hours, the minutes are shown unpadded, e.g. 125,000 ms gives "2 M"; anything
       // under a minute, such as 30,000 ms, gives "0".
       if (hours > 0)
       {
    	   return hours+"H : "+mString+"M" ;
       }
       else if (mins > 0)
       {
        return  mins+" M";
       }
       else
       return "0";
    }
}
