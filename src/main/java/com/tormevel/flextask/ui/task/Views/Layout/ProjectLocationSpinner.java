/*
 * Spinner adapter that shows each ProjectLocations entry by name in black text. getView and
 * getDropDownView both call getCustomView, so the selected item and the dropdown rows are built
 * alike, and null entries in the array are tolerated.
 */
package com.tormevel.flextask.ui.task.Views.Layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormevel.flexlibrary.content.model.data.ProjectLocations;
import com.tormevel.flextask.R;

public class ProjectLocationSpinner extends ArrayAdapter
{
    /**
     * The same array given to the superclass, so a position indexes both identically.
     */
    ProjectLocations[] locations;
    int LayoutItem;
    Context context;

    public ProjectLocationSpinner(Context context, int textViewResourceId, ProjectLocations[] objects)
    {
        super(context, textViewResourceId, objects);
        locations = objects;
        this.context = context;
        LayoutItem=textViewResourceId;
    }

    public View getCustomView(int position, View convertView, ViewGroup parent, boolean useDropDownButton)
    {
        ProjectLocations location = locations[position];

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated per call, so a null entry cannot inherit text from an earlier
        // row.
        View mySpinner = inflater.inflate(LayoutItem, parent, false);

        TextView vName = (TextView) mySpinner.findViewById(R.id.spinner_name);
        // A null entry leaves spinner_name with the layout's own text and colour.
        if(location!=null)
        {
            vName.setText(location.getName());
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
