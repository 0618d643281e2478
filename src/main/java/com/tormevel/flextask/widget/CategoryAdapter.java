/*
 * Adapts an array of work order categories to list rows, each showing the category name with
 * optional background and text colours, plus a delete image tagged with the category id.
 */
package com.tormevel.flextask.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevel.flexlibrary.content.model.data.WorkOrderCatgeory;
import com.tormevel.flextask.R;

public class CategoryAdapter extends ArrayAdapter<WorkOrderCatgeory> {
	WorkOrderCatgeory[] cats;
	int LayoutItem;
	Context context;

	public CategoryAdapter(Context context, int textViewResourceId,
            WorkOrderCatgeory[] objects) {
		super(context, textViewResourceId, objects);
		cats = objects;
		this.context = context;
		LayoutItem = textViewResourceId;
	}
	
	/**
	 * A fresh row is inflated on every call and convertView is not reused, so colours set for one
	 * category never carry over to another row.
	 */
	public View getCustomView(int position, View convertView, ViewGroup parent,
            boolean showDropDownButton) {

    WorkOrderCatgeory cat = cats[position];
    LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View layout = inflater.inflate(LayoutItem, parent, false);
    
  ImageView delete = (ImageView) layout.findViewById(R.id.image_delete_category);
    TextView vName = (TextView) layout
            .findViewById(R.id.cat_name);
    vName.setText(cat.getName());
    
    if (cat.getBackground() != null && !cat.getBackground().equalsIgnoreCase("")) {
			// Only seven-character strings, such as "#1A2B3C", are parsed; a string that fails to
			// parse is logged and the layout's background stays.
			if (cat.getBackground().length() == 7) {
				try {
					vName.setBackgroundColor(Color.parseColor(cat.getBackground()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		if (cat.getFont() != null && !cat.getFont().equalsIgnoreCase("")) {
			if (cat.getFont().length() == 7) {
				try {
					vName.setTextColor(Color.parseColor(cat.getFont()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else{
			// An empty or missing font colour falls back to black. A non-empty colour of another
			// length keeps the layout's text colour.
			vName.setTextColor(context.getResources().getColor(R.color.black ));
		}

    
    
    // The tag carries the category id so a click handler, such as Configure.onClick, can read it
    // back with toString and remove that category.
    delete.setTag(cat.getWocategoryId());

    return layout;
}

// Called for each row
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent, true);
		}
		
		

}
