/*
 * Lists work-order comments, each row showing the poster, the date, an optional company line and
 * the comment rendered as HTML in a WebView. getView inflates a fresh row from the CustomComment
 * at that position. Before loading the page, it sizes the WebView's wrapper from the length of the
 * wrapped HTML. The comment's company value picks the poster lookup: 0 means an internal employee,
 * and any other value is used both to pick a subcontractor-employee lookup and as the
 * subcontractor id. The delete button appears only when the "WO" permission check passed at
 * construction.
 */
package com.tormevel.flextask.ui.task.Views.Layout;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevel.flexlibrary.content.helper.data.Helper_Employee;
import com.tormevel.flexlibrary.content.helper.data.subcontractor.Helper_SubEmployee;
import com.tormevel.flexlibrary.content.helper.data.subcontractor.Helper_Subcontractor;
import com.tormevel.flexlibrary.content.model.data.Employee;
import com.tormevel.flexlibrary.content.model.data.subcontractor.SubEmployee;
import com.tormevel.flexlibrary.content.model.data.subcontractor.Subcontractor;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flextask.R;
import com.tormevel.flextask.ui.tempTask.models.CustomComment;
import com.tormevel.utilities.L;
import com.tormevel.utilities.util_Date;
import com.tormevel.utilities.util_Permissions;
import com.tormevel.utilities.util_Persist;

import java.util.ArrayList;

public class CommentsAdapter extends ArrayAdapter {

	ArrayList<CustomComment> types;
	Context context;
	int layoutType;
	int lastPosition;
	boolean deleteOption = false;
	ConnectionState cState;
 	public CommentsAdapter(Context context, int textViewResourceId, ArrayList<CustomComment> objects) {
 		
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
          
          CustomComment type = types.get(position);
          LayoutInflater inflater = (LayoutInflater) context
                          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

          View view = inflater.inflate(layoutType, parent, false);

          TextView vCompany = (TextView) view.findViewById(R.id.row_employee_work_order_company);
          TextView vDate = (TextView) view.findViewById(R.id.row_employee_work_order_date);
          TextView vPoster = (TextView) view.findViewById(R.id.row_employee_work_order_poster);
          WebView vComment = (WebView) view.findViewById(R.id.row_employee_work_order_comment);
          LinearLayout companyRow = (LinearLayout) view.findViewById(R.id.row_wo_company);
          
          
          
	      // Both flags are read from the current configuration on every call; only a large screen
	      // that is not in landscape changes the markup below.
	      Boolean LARGE_SCREEN = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
	              Configuration.SCREENLAYOUT_SIZE_LARGE;
	      Boolean LANDSCAPE = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE; 

	      
	      // A null comment is treated the same as an empty one.
	      String html = type.getComment() == null ? "" : type.getComment();
	      // An empty comment keeps this default, so its wrapper is set to 100 * 40 = 4000 pixels
	      // tall.
	      int h = 100;
	      if (!html.equalsIgnoreCase("")){
	    	  
	    	  html = "<div style=\"font-size:20px;\">"+html+"</div>";
	    	  
	    	  if (LARGE_SCREEN && !LANDSCAPE){
	    		  // In large-screen portrait the text gets a second identical div, adding another
	    		  // 35 characters to the length used for the height.
	    		  html = "<div style=\"font-size:20px;\">"+html+"</div>";
	    	  }
	    	  // Estimates one row per 15 characters of markup; e.g. a 100-character comment
	    	  // wrapped once becomes 135 characters, giving h = 9 and a 9 * 40 = 360 pixel
	    	  // wrapper.
	    	  h = html.length()/15;
	    	  if (h < 2){
	    		  h = 2;
	    	  }
	      }
	      
	      LinearLayout webWrap = (LinearLayout) view.findViewById(R.id.text_task_description_wrapper);
	      // LayoutParams takes raw pixels, so the same estimate gives a physically smaller wrapper
	      // on denser screens.
	      webWrap.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h*40));
	      
	      // The generated HTML string is the whole page, loaded with an empty base URL and history
	      // URL.
	      vComment.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
          
          
          GradientDrawable shape =  new GradientDrawable();
          shape.setCornerRadius( 12 );
          shape.setColor(Color.parseColor(cState.getColour_light()));
          vDate.setText(util_Date.getDatePHP(type.getDate(), "", false));
          
          // A company of 0 means the poster id is an internal employee id; any other value looks
          // the same poster id up among subcontractor employees.
          if (type.getCompany() == 0){
        	  Employee emp = Helper_Employee.getEmployee(context, type.getPoster());
        	  if (emp != null){
        		  vPoster.setText(emp.getSurname()+", "+emp.getFirstname());
        	  }        	  
          } else if (type.getCompany() != 0){
          
        	  SubEmployee sub = Helper_SubEmployee.getSubemployee(context, type.getPoster());
        	  if (sub != null){
            	  vPoster.setText(sub.getSurname()+", "+sub.getFirstname());
        	  }
        	  
        	  // The company value itself is the subcontractor id; the company row stays hidden
        	  // when no subcontractor matches.
        	  Subcontractor company = Helper_Subcontractor.getSubcontractor(context, type.getCompany());
        	  if (company != null){
        		  vCompany.setText(company.getCompanyname());
        		  companyRow.setVisibility(View.VISIBLE);
        	  }
          } else {        	  
           	  vPoster.setText("Unknown");
          }
          
          
          
          
        if (deleteOption){
 	       	// The delete icon is only looked up when it is going to be shown.
 	       	ImageView actionDelete = (ImageView) view.findViewById(R.id.wo_comment_delete);
 	       	
 	       	actionDelete.setVisibility(View.VISIBLE);
 	       	// Tagged as type and reference id joined by an underscore, e.g. "CM_7", matching the
 	       	// scheme used by CCAdapter and ElementAdapter.
 	       	actionDelete.setTag(type.get__type()+"_"+type.getReferenceID());
        }
 	          
          
          

          return view;
   }		
}
