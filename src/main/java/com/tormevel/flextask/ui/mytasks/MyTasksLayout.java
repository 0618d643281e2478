/*
 * Adapts a list of work orders into rows of a given layout for CurrentTasks. getView inflates a
 * fresh row on each call and fills it. The work order id goes into the wrapper's tag for the click
 * handler, a star marks orders that MessageRead reports as new, and the project, due date, number,
 * name, priority and category are looked up and styled. A category gets an initials badge, and
 * tapping it shows the full name for one second.
 */
package com.tormevel.flextask.ui.mytasks;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevel.flexlibrary.content.helper.data.Helper_Project;
import com.tormevel.flexlibrary.content.helper.data.Helper_WorkorderCategory;
import com.tormevel.flexlibrary.content.model.data.Project;
import com.tormevel.flexlibrary.content.model.data.WorkOrder;
import com.tormevel.flexlibrary.content.model.data.WorkOrderCatgeory;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flextask.R;
import com.tormevel.flextask.utils.MessageRead;
import com.tormevel.utilities.L;
import com.tormevel.utilities.util_Date;
import com.tormevel.utilities.util_Persist;

import java.util.ArrayList;

public class MyTasksLayout extends ArrayAdapter<WorkOrder> {
    // define the layout type
    int layout;
    Context context;
    /**
     * The list passed to the constructor; getCustomView reads each position from it.
     */
    ArrayList<WorkOrder> list;
    ConnectionState cState;
    /**
     * textViewResourceId is the row layout inflated for every position.
     */
    public MyTasksLayout(Context context, int textViewResourceId, ArrayList<WorkOrder> objects) {
        super(context, textViewResourceId, objects);
        // copy over the data
        list = objects;
        L.i("LAYOUT","Size: " + list.size());
        // copy over the layout
        layout = textViewResourceId;
        this.context = context;
        cState = util_Persist.retrieveConnectionState(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        WorkOrder item = list.get(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused, so every field below
        // is set from scratch.
        View view = inflater.inflate(layout, parent, false);
         
        // if there is no value, do not return a view
        if (item == null) {
            view = null;
        } else {
            
            Boolean isNew = MessageRead.checkWO(context, item.getWorkorderId());
            
            // get the textview and set the text
            final TextView vCategory =  (TextView) view.findViewById(R.id.row_work_order_category);
            final TextView vCategory_FULL =  (TextView) view.findViewById(R.id.row_work_order_category_full);
            final TextView vEnd = (TextView) view.findViewById(R.id.row_work_order_duedate);
            TextView vPriority = (TextView) view.findViewById(R.id.row_work_order_priority);
            TextView vName = (TextView) view.findViewById(R.id.row_work_order_name);
            TextView vProject = (TextView) view.findViewById(R.id.row_work_order_project);
            TextView vOrderNumber = (TextView) view.findViewById(R.id.row_work_order_number);
            ImageView vNewStar = (ImageView) view.findViewById(R.id.image_star_new);
            LinearLayout vCAT = (LinearLayout) view.findViewById(R.id.layout_category);
            LinearLayout vView = (LinearLayout) view.findViewById(R.id.wo_item_wrapper);

            
            
            // CurrentTasks parses this string tag back with Integer.parseInt when a row is tapped.
            vView.setTag(""+item.getWorkorderId());

            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(12);
            shape.setColor(Color.parseColor(cState.getColour_light()));
            // The star is left as the layout defines it unless the order is new.
            if(isNew){
                vNewStar.setVisibility(View.VISIBLE);
                L.i("WO","STAR VISIBLE");
            }
            
            // Left blank unless the project id is positive and the project is found.
            vProject.setText(" ");
            if (item.getProjectid() > 0) {
                Project project = Helper_Project.getProjectForId(context, item.getProjectid());
                if (project != null) {
                    String pText = project.getSitename() + " [" + project.getProjectReference() + "]";
                    vProject.setText(pText);
                }
            }
            // Due dates are seconds since the epoch, multiplied by 1000 to compare with
            // currentTimeMillis. A future date is grey italic, and a past or current one is bold
            // italic in class_bad; 0 or less clears the text.
            if(item.getDuedate() >0){
                vEnd.setText(util_Date.getDatePHP(item.getDuedate(), "", false));
                if(item.getDuedate()*1000 > System.currentTimeMillis()){
                    vEnd.setTextColor(Color.GRAY);  
                    vEnd.setTypeface(null,Typeface.ITALIC);
                }else{
                    vEnd.setTypeface(null,Typeface.BOLD_ITALIC);
                    vEnd.setTextColor(context.getResources().getColor(R.color.class_bad));
                }
            }else{
                vEnd.setText("");
            }
            vOrderNumber.setText(item.getNumber());
            // An empty name clears the field; a non-empty one is shown in black.
            if(!item.getName().equalsIgnoreCase("")){
                vName.setText(item.getName());
                vName.setTextColor(Color.BLACK);
            }else{
                vName.setText("");
            }
            // Priority 1 to 3 gets a letter and a coloured circle; any other value blanks the
            // letter.
            switch (item.getPriority()) {
            case 1: //LOW
                vPriority.setText("L");
                vPriority.setBackgroundResource(R.drawable.circle_green);
                break;
            case 2: //MEDIUM
                vPriority.setText("M");
                vPriority.setBackgroundResource(R.drawable.circle_orange);
                break;
            case 3: //HIGH
                vPriority.setText("H");
                vPriority.setBackgroundResource(R.drawable.circle_red);
                break;
            default:
                vPriority.setText("");
                break;
            }
            WorkOrderCatgeory cat = Helper_WorkorderCategory.getCategory(context, item.getCategory());
            if (cat != null) {
                // Initials come from the first letter, upper-cased, of each space-separated word
                // longer than one character, so "site survey a" gives "SS". An empty name gives
                // "?".
                String shortname = "";
                if (!cat.getName().equalsIgnoreCase("")){
                    String[] p = cat.getName().split(" ");
                    for (String word : p){
                        if(word.length()>1){
                        shortname += word.substring(0,1).toUpperCase();
                        }
                    }
                }else{
                    shortname = "?";
                }
                vCategory_FULL.setText(cat.getName());
                vCategory.setText(shortname);
                // The background is applied only when set; Color.parseColor throws on a bad
                // string, and catching that lets the row still render.
                if(!cat.getBackground().equalsIgnoreCase("")){
                    try {
                        GradientDrawable categoryShape = new GradientDrawable();
                        categoryShape.setCornerRadius(12);
                        categoryShape.setColor(Color.parseColor(cat.getBackground()));
                        vCategory.setBackgroundDrawable(categoryShape);
                        // A second drawable from the same constant state gives both views the
                        // colour without sharing one drawable instance.
                        vCategory_FULL.setBackgroundDrawable(categoryShape.getConstantState().newDrawable());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The font colour is used only when it is exactly seven characters long, as in
                    // "#RRGGBB".
                    if(!cat.getFont().equalsIgnoreCase("") && !cat.getFont().equalsIgnoreCase("") && cat.getFont().length() == 7){
                        try {
                            L.i("TASK", "Color: " + cat.getFont());
                            vCategory.setTextColor(Color.parseColor(cat.getFont()));
                            vCategory_FULL.setTextColor(Color.parseColor(cat.getFont()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }  
                }
                vCAT.setVisibility(View.VISIBLE);
                vCAT.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        vCategory_FULL.setVisibility(View.VISIBLE);
                        // Tapping the badge shows the full name for 1000 ms, then hides it again.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                vCategory_FULL.setVisibility(View.GONE);
                            }
                        }, 1000);
                        
                    }});
            }else{
                // With no category found, the badge area is hidden.
                vCAT.setVisibility(View.GONE);
            }
            
        }

        // return the view
        return view;
    }
}
