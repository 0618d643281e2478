/*
 * Spinner adapter for WorkOrderCatgeory entries that draws each category's name with the
 * background and font colour strings carried by the category. A colour is parsed only when its
 * string is seven characters long, and the font falls back to black when its string is empty or
 * another length. Parse failures are caught per colour, so one bad colour does not stop the row
 * from being built.
 */
package com.tormevel.flextask.ui.task.Views.Layout;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormevel.flexlibrary.content.model.data.WorkOrderCatgeory;
import com.tormevel.flextask.R;

public class WOCategorySpinner extends ArrayAdapter
{
    WorkOrderCatgeory[] cats;
    int LayoutItem;
    Context context;

    public WOCategorySpinner(Context context, int textViewResourceId, WorkOrderCatgeory[] objects)
    {
        super(context, textViewResourceId, objects);
        cats = objects;
        this.context = context;
        LayoutItem=textViewResourceId;
    }

    public View getCustomView(int position, View convertView, ViewGroup parent, boolean useDropDownButton)
    {
        // No null check: a null element, or a null background or font string, throws
        // NullPointerException below.
        WorkOrderCatgeory cat = cats[position];

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mySpinner = inflater.inflate(LayoutItem, parent, false);

        TextView vName = (TextView) mySpinner.findViewById(R.id.spinner_name);

        vName.setText(cat.getName());
        // Colours are only applied when given as "#RRGGBB"
        if(!cat.getBackground().equalsIgnoreCase("")&&cat.getBackground().length()==7)
        {
            // Color.parseColor throws IllegalArgumentException for strings it cannot read. For
            // example, "1234567" passes the length test but fails here, and the row keeps the
            // layout's background.
            try
            {
                vName.setBackgroundColor(Color.parseColor(cat.getBackground()));
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        // Only the else branch sets black. A seven-character font such as "#00ff00" parses to
        // green, but one that fails to parse leaves the layout's text colour instead of black.
        if(!cat.getFont().equalsIgnoreCase("")&&cat.getFont().length()==7)
        {
            try
            {
                vName.setTextColor(Color.parseColor(cat.getFont()));
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            // Reached for an empty font or one of another length, for example "#FFF".
            vName.setTextColor(context.getResources().getColor(R.color.black));
        }

        return mySpinner;
    }
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return getCustomView(position, convertView, parent,false);
    }
    public View getView(int position, View convertView, ViewGroup parent)
    {
        /*SELECTED ITEM*/
        return getCustomView(position, convertView, parent,true);
    }

}
