/*
 * Spinner adapter for CustomDisplay entries that colours each entry's background by its id: 1, 2
 * and 3 get class_good, class_warn and class_bad, and any other id keeps the layout's background.
 * The selected view and the dropdown rows both go through getCustomView with the same inputs apart
 * from the flag, so they look alike.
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

public class PrioritySpinner extends ArrayAdapter
{
    ArrayList<CustomDisplay> levels;
    int localLayout;
    Context context;

    public PrioritySpinner(Context context, int textViewResourceId, ArrayList<CustomDisplay> objects)
    {
        super(context, textViewResourceId, objects);
        levels = objects;
        this.context = context;
        localLayout=textViewResourceId;
    }

    /**
     * useDropDownButton is true from getView and false from getDropDownView, but the body builds
     * the same view either way.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent, boolean useDropDownButton)
    {
        CustomDisplay level = levels.get(position);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated fresh on each call, so the layout must contain spinner_name, and a colour from
        // an earlier entry never carries over.
        View mySpinner = inflater.inflate(localLayout, parent, false);

        TextView vName = (TextView) mySpinner.findViewById(R.id.spinner_name);
        vName.setText(level.getName());
        // For example, an entry with id 2 gets the class_warn background.
        switch (level.getId())
        {
            case 1:
                vName.setBackgroundColor(context.getResources().getColor(R.color.class_good));
                break;
            case 2:
                vName.setBackgroundColor(context.getResources().getColor(R.color.class_warn));
                break;
            case 3:
                vName.setBackgroundColor(context.getResources().getColor(R.color.class_bad));
                break;
            // Ids outside 1 to 3, such as 0, leave the background from the layout.
            default:
                break;
        }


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
