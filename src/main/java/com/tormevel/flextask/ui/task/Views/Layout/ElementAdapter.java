/*
 * Lists work-order elements, each with a name, an HTML description, a completion date and complete
 * and delete controls. getView inflates a fresh row for the CustomElement at that position and
 * picks the row's state from its status and source. Status 2 shows the completion date and hides
 * the controls. Any other status hides the date, and the controls then depend on the element's
 * source and the session's company. The session passed to the constructor and the connection state
 * read there are shared by all rows.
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

import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flextask.R;
import com.tormevel.flextask.ui.tempTask.models.CustomElement;
import com.tormevel.utilities.L;
import com.tormevel.utilities.util_Date;
import com.tormevel.utilities.util_Persist;

import java.util.ArrayList;

public class ElementAdapter extends ArrayAdapter {

	ArrayList<CustomElement> types;
	Context context;
	int layoutType;
	int lastPosition;
	/**
	 * Supplied by the caller; its company value decides whether open rows offer delete.
	 */
	Session sess;
	ConnectionState cState;
 	public ElementAdapter(Context context, int textViewResourceId, ArrayList<CustomElement> objects, Session sess) {
 		
		super(context, textViewResourceId, objects);
		this.layoutType = textViewResourceId;
		this.types = objects;
		this.context = context;
		this.sess = sess;
		cState = util_Persist.retrieveConnectionState(context);
 	}
 	  @Override
	  public View getView(final int position, View convertView, ViewGroup parent) {
 		  return getCustomView(position, convertView, parent);
	  }
 	 
 	 
 	 
     public View getCustomView(final int position, View convertView, ViewGroup parent) {
          lastPosition = position;
          L.i("WOC","Position: "+position+" of "+types.size());
          
          CustomElement type = types.get(position);
          LayoutInflater inflater = (LayoutInflater) context
                          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

          View view = inflater.inflate(layoutType, parent, false);

          TextView vName = (TextView) view.findViewById(R.id.wo_element_name);
          WebView vDescription = (WebView) view.findViewById(R.id.wo_description);
          TextView vCompleteDate = (TextView) view.findViewById(R.id.wo_completedate);
          LinearLayout actionWrapper = (LinearLayout) view.findViewById(R.id.wo_element_control);
          ImageView actionComplete = (ImageView) view.findViewById(R.id.action_wo_item_complete);
          ImageView actionDelete = (ImageView) view.findViewById(R.id.action_wo_item_delete);
          
          vName.setText(type.getName());
          
	      Boolean LARGE_SCREEN = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
	              Configuration.SCREENLAYOUT_SIZE_LARGE;
	      Boolean LANDSCAPE = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE; 

	      
	      // A null description is treated as empty.
	      String html = type.getDescription() == null ? "" : type.getDescription();

	      
	      LinearLayout webWrap = (LinearLayout) view.findViewById(R.id.wo_description_wrapper);
	      if (!html.equalsIgnoreCase("")){
	    	  vDescription.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
	      } else {
	    	  // GONE removes the description wrapper from the layout entirely, so an empty
	    	  // description takes no space.
	    	  webWrap.setVisibility(View.GONE);
	      }
	      
	      // Status 2 counts as completed: the date is shown with a pattern that breaks the line
	      // between day-month and year, and the controls are hidden; every other status is treated
	      // as open.
	      if (type.getStatus()==2){
	    	  //We have a complete WO
	    	  vCompleteDate.setText(util_Date.getDatePHP(type.getCompletedate(), "dd MMM\nyyyy", false));
	    	  actionWrapper.setVisibility(View.GONE);
	    	  
	      } else {
	    	  //Open
	    	  L.i("WO", "CHECKPOINT");
	    	  // Open rows never show a completion date.
	    	  vCompleteDate.setVisibility(View.GONE);
	    	  
	    	  //Source WO_LINK
	    	  if (type.getSource()!=null && type.getSource().equalsIgnoreCase("WO_LINK")){
	    		  // Elements whose source is WO_LINK, in any letter case, get neither control,
	    		  // whatever the session.
	    		  actionComplete.setVisibility(View.GONE);
	    		  actionDelete.setVisibility(View.GONE);
	    	  } else {
	    		  
		    	  // A session company above 0 hides delete; otherwise the button is tagged with
		    	  // the type and reference id joined by an underscore.
		    	  if (sess.getCompany()>0){
		    		  actionDelete.setVisibility(View.GONE);
		    	  } else {	    	  		    	  
		    		  actionDelete.setTag(type.get__type()+"_"+type.getReferenceID());
		    	  }
		    	  
		    	  if (type.getSource()!=null && type.getSource().equalsIgnoreCase("WO_LINK")){
		    	  } {
		    		  actionComplete.setTag(type.get__type()+"_"+type.getReferenceID());
		    	  }
	    	  }
	    	  
	      }
	          
          
          GradientDrawable shape =  new GradientDrawable();
          shape.setCornerRadius( 12 );
          shape.setColor(Color.parseColor(cState.getColour_light()));
          // setBackgroundDrawable is the older API for setting a view's background; here it
          // applies the rounded shape in the connection state's light colour.
          vName.setBackgroundDrawable(shape);
          

          return view;
   }		
}
