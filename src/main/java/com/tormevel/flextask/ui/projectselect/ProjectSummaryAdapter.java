/*
 * Binds each project row from the cursor columns _id, name, reference, region, country and logo.
 * SimpleCursorAdapter is given no column mappings, so the overridden bindView does all the
 * binding. It also tags two views with the project id so that ProjectSelect's click handler can
 * read the id back.
 */
package com.tormevel.flextask.ui.projectselect;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.tormevel.flextask.R;
import com.tormevel.utilities.util_PhotoManipulation;

public class ProjectSummaryAdapter  extends SimpleCursorAdapter{

    private final static String TAG = ProjectSummaryAdapter.class.getSimpleName();
    
    
    @Override
    public void bindView( View view, Context context, Cursor cursor ) {
        
	      TextView vName = (TextView) view.findViewById(R.id.project_projectname);
	      TextView vRegion = (TextView) view.findViewById(R.id.project_region);
	      TextView vCountry = (TextView) view.findViewById(R.id.project_country);
	      
	      View tableEntryTag = view.findViewById(R.id.project_id_tag);
	      RelativeLayout master = (RelativeLayout)  view.findViewById(R.id.projectMaster);

	      
	      
        // Kept as a string because ProjectSelect turns the tag back into a number with
        // Integer.parseInt.
        String cId = cursor.getString( cursor.getColumnIndex( "_id" ) );
        String strname = cursor.getString( cursor.getColumnIndex( "name" ) );
        String reference = cursor.getString( cursor.getColumnIndex( "reference" ) );
        String strRegion = cursor.getString( cursor.getColumnIndex( "region" ) );
        String strCountry = cursor.getString( cursor.getColumnIndex( "country" ) );
        

        vName.setText(strname + " ("+reference + ")");
        
        // Concatenating with an empty string makes a null column show as the text "null" instead
        // of passing null to setText.
        vRegion.setText(""+strRegion);
        vCountry.setText(""+strCountry);
        tableEntryTag.setTag(cId);
        
        master.setTag(cId);
        
        String encodedImage = cursor.getString(cursor.getColumnIndex("logo"));
        ImageView imgView = (ImageView) view.findViewById(R.id.project_logo);
        // The logo column holds encoded image data; an empty string skips decoding and leaves the
        // layout's own image.
        if (imgView!=null && !"".equals(encodedImage)){
       	 imgView.setScaleType( ImageView.ScaleType.CENTER_CROP );
       	 imgView.setImageDrawable(util_PhotoManipulation.getImageDrawable(context, encodedImage, "PP"));
        }
        

    }
    
	    
    public ProjectSummaryAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags) {
		// With empty from and to arrays the base class binds nothing, leaving every view to
		// bindView.
		super(context, layout, c, from, to, flags);
		
	}

}
