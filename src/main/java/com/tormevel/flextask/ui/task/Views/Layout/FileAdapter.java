/*
 * Builds one list row per CustomFile. Entries whose image flag is 1 and whose filedata is
 * non-empty show a decoded picture with an edit button. Every other entry shows the last path
 * segment of its file string in a file row. The constructor runs the permission check once, and
 * its result decides for every row whether a delete button is shown. Edit and delete buttons get a
 * tag made of __type, an underscore and referenceID.
 */
package com.tormevel.flextask.ui.task.Views.Layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flextask.R;
import com.tormevel.flextask.ui.tempTask.models.CustomFile;
import com.tormevel.utilities.L;
import com.tormevel.utilities.util_Permissions;
import com.tormevel.utilities.util_Persist;
import com.tormevel.utilities.util_Photo;

import java.util.ArrayList;

public class FileAdapter extends ArrayAdapter<CustomFile>
{
    ArrayList<CustomFile> types;
    /**
     * Overwritten on each getCustomView call, so it holds the position of the row built most
     * recently.
     */
    int lastPosition;
    Context context;
    /**
     * The resource id given to the constructor, inflated for every row, so that layout must
     * contain every view id looked up in getCustomView.
     */
    int layoutType;
    ConnectionState cState;
    /**
     * Stays false unless the constructor's permission check passes, and is not re-checked
     * afterwards, so a permission change needs a new adapter.
     */
    boolean deleteOption=false;

    public FileAdapter(Context context, int textViewResourceId, ArrayList<CustomFile> objects)
    {
        super(context, textViewResourceId, objects);
        layoutType=textViewResourceId;
        types = objects;
        this.context = context;
        cState= util_Persist.retrieveConnectionState(context);
        if(util_Permissions.checkP(context,"WO",3))
            deleteOption=true;
    }

    public View getCustomView(int position, View convertView, ViewGroup parent)
    {
        CustomFile type = null;
        lastPosition = position;

        L.i("WOC","Position: "+position + " of " + types.size());
        type = types.get(position);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call, so no visibility or tag set for an earlier item
        // carries over to this one.
        View rowView = inflater.inflate(layoutType, parent, false);

        TextView vFilename = (TextView) rowView.findViewById(R.id.wo_filename);

        ImageView vURL = (ImageView) rowView.findViewById(R.id.employee_files_url);
        ImageView vImage = (ImageView) rowView.findViewById(R.id.file_image);
        LinearLayout fileRow = (LinearLayout) rowView.findViewById(R.id.row_file_element);
        RelativeLayout imageRow = (RelativeLayout) rowView.findViewById(R.id.row_image_element);
        ImageView vEdit = (ImageView) rowView.findViewById(R.id.image_edit);
        // A null entry returns the row exactly as inflated.
        if(type!=null)
        {

            // Short-circuit order matters: filedata is read only when image is 1, and then it must
            // be non-null, since calling equalsIgnoreCase on null throws NullPointerException.
            if(type.getImage()==1 && !type.getFiledata().equalsIgnoreCase(""))
            {
                vImage.setImageBitmap(util_Photo.decodeImage(type.getFiledata()));
                imageRow.setVisibility(View.VISIBLE);
                if(deleteOption)
                {
                    ImageView actionDelete=(ImageView)rowView.findViewById(R.id.image_delete);
                    actionDelete.setVisibility(View.VISIBLE);
                    // With __type 2 and referenceID 15, the tag is "2_15".
                    actionDelete.setTag(type.get__type() + "_" + type.getReferenceID());
                }
                vEdit.setTag(type.get__type()+"_"+type.getReferenceID());
                vEdit.setVisibility(View.VISIBLE);
            }
            else
            {
                // getFile must be non-null. For "docs/site/plan.pdf" the row shows "plan.pdf". A
                // string with no slash is shown whole, and split drops trailing empty pieces, so
                // "docs/site/" shows "site".
                String[] p=type.getFile().split("/");
                vFilename.setText(p[p.length-1]);
                // The URL icon keeps the full path, while the text shows only the last segment.
                vURL.setTag(type.getFile());
                fileRow.setVisibility(View.VISIBLE);
                if(deleteOption)
                {
                    ImageView actionDelete=(ImageView)rowView.findViewById(R.id.wo_file_delete);
                    actionDelete.setVisibility(View.VISIBLE);
                    actionDelete.setTag(type.get__type() + "_" + type.getReferenceID());
                }
            }



        }

        return rowView;
    }

    /**
     * List rows all come from getCustomView.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return getCustomView(position, convertView, parent);
    }


}
