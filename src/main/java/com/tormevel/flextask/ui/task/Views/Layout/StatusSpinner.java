/*
 * Spinner adapter that shows each CustomDisplay entry's name in black. Unlike PrioritySpinner, it
 * ignores the entry id and sets no background. Both the selected view and the dropdown come from
 * getCustomView.
 */
package com.tormevel.flextask.ui.task.Views.Layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormevel.flextask.R;
import com.tormevel.flextask.ui.tempTask.models.CustomDisplay;

import java.util.ArrayList;

public class StatusSpinner extends ArrayAdapter
{
    ArrayList<CustomDisplay> levels;
    int localLayout;
    Context context;

    public StatusSpinner(Context context, int textViewResourceId, ArrayList<CustomDisplay> objects)
    {
        super(context, textViewResourceId, objects);
        levels = objects;
        this.context = context;
        localLayout=textViewResourceId;
    }

    /**
     * The flag differs between getView and getDropDownView, but the body builds the same view
     * either way.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent, boolean useDropDownButton)
    {
        // No null check: a null entry throws NullPointerException at getName below.
        CustomDisplay level = levels.get(position);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated fresh on each call, so the layout must contain spinner_name.
        View mySpinner = inflater.inflate(localLayout, parent, false);

        TextView vName = (TextView) mySpinner.findViewById(R.id.spinner_name);
        vName.setTextColor(context.getResources().getColor(R.color.black));
        vName.setText(level.getName());


        return mySpinner;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return getCustomView(position, convertView, parent,false);
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        return getCustomView(position, convertView, parent,true);
    }
}
