/*
 * Turns a list of work orders into list rows, inflating a fresh row for each position. Each row
 * gets order number, name, project, due date, priority badge and category label. Project and
 * category details are looked up by id for every row, and category colours come from the category
 * record. The row wrapper's tag carries the work order id for the click handler in CreatedTasks,
 * and connection state is read once in the constructor and kept for all rows.
 */
package com.tormevel.flextask.ui.created;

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
import com.tormevel.utilities.L;
import com.tormevel.utilities.util_Date;
import com.tormevel.utilities.util_Persist;

import java.util.ArrayList;

public class CreatedTasksLayout extends ArrayAdapter<WorkOrder> {

	int layout;
	Context context;
	/**
	 * The same list handed to ArrayAdapter; getCustomView reads positions from it.
	 */
	ArrayList<WorkOrder> list;
	ConnectionState cState;

	/**
	 * textViewResourceId is used as the whole row layout inflated for each position.
	 */
	public CreatedTasksLayout(Context context, int textViewResourceId, ArrayList<WorkOrder> objects) {
		super(context, textViewResourceId, objects);
		list = objects;
		L.i("LAYOUT", "Size: " + list.size());
		this.layout = textViewResourceId;
		this.context = context;

		cState = util_Persist.retrieveConnectionState(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	/**
	 * Builds a new row from the layout on each call and fills it from the work order at that
	 * position.
	 */
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		WorkOrder item = list.get(position);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(layout, parent, false);

		if (item == null) {
			row = null;
		} else {

			TextView vCategory = (TextView) row.findViewById(R.id.row_work_order_category);
			final TextView vCategory_FULL = (TextView) row.findViewById(R.id.row_work_order_category_full);

			TextView vEnd = (TextView) row.findViewById(R.id.row_work_order_duedate);
			TextView vPriority = (TextView) row.findViewById(R.id.row_work_order_priority);

			TextView vName = (TextView) row.findViewById(R.id.row_work_order_name);
			TextView vProject = (TextView) row.findViewById(R.id.row_work_order_project);
			TextView vOrderNumber = (TextView) row.findViewById(R.id.row_work_order_number);
			ImageView vNewStar = (ImageView) row.findViewById(R.id.image_star_new);

			LinearLayout vCAT = (LinearLayout) row.findViewById(R.id.layout_category);
			
			
			LinearLayout vView = (LinearLayout) row.findViewById(R.id.wo_item_wrapper);
			// Read by the item click listener in CreatedTasks and parsed as an int, so it must
			// stay a plain number string.
			vView.setTag(item.getWorkorderId() + "");
			
			GradientDrawable shape = new GradientDrawable();
			shape.setCornerRadius(12.0F);
			shape.setColor(Color.parseColor(cState.getColour_light()));
			
			if (item.getName().equalsIgnoreCase("abc")) {
				vNewStar.setVisibility(View.VISIBLE);
				L.i("WO", "STAR VISIBLE");
			}
			// A single space remains when the order has no project id above 0 or the project
			// lookup finds nothing.
			vProject.setText(" ");
			if (item.getProjectid() > 0) {
				Project project = Helper_Project.getProjectForId(context, item.getProjectid());

				if (project != null) {
					String pText = project.getSitename() + " [" + project.getProjectReference() + "]";
					vProject.setText(pText);
				}
			}

			if (item.getDuedate() > 0) {
				vEnd.setText(util_Date.getDatePHP(item.getDuedate(), "", false));

				// The due date is in Unix seconds, so it is scaled to milliseconds before
				// comparing with the clock; a due date at or before now counts as late.
				if ((item.getDuedate() * 1000) > System.currentTimeMillis()) {
					// still working in time
					vEnd.setTextColor(Color.GRAY);
					vEnd.setTypeface(null, Typeface.ITALIC);
				} else {
					// bad...late
					vEnd.setTypeface(null, Typeface.BOLD_ITALIC);
					vEnd.setTextColor(context.getResources().getColor(R.color.class_bad));
				}
			} else {
				// A due date of 0 or less blanks the field.
				vEnd.setText("");
			}

			/* WORKORDER NUMBER */
			vOrderNumber.setText(item.getNumber());
			if (!item.getName().equalsIgnoreCase("")) {
				vName.setText(item.getName());
				vName.setTextColor(Color.BLACK);
			} else {
				vName.setText("");
			}
			
			/*
			 * priority: 1 = low, 2 = medium, 3 = high
			 */
			switch (item.getPriority()) {
			case 1:
				vPriority.setText("L");
				vPriority.setBackgroundResource(R.drawable.circle_green);
				break;
			case 2:
				vPriority.setText("M");
				vPriority.setBackgroundResource(R.drawable.circle_orange);
				break;
			case 3:
				vPriority.setText("H");
				vPriority.setBackgroundResource(R.drawable.circle_red);
				break;
			// Any other priority value leaves the badge without text.
			default:
				vPriority.setText("");
				break;
			}

			

			/* Category label with its own colours. */
			WorkOrderCatgeory cat = Helper_WorkorderCategory.getCategory(context, item.getCategory());

			if (cat != null) {
				/*
				 * Add the category type
				 */
				String shortname = "";
				if (!cat.getName().equalsIgnoreCase("")) {
					// Builds a short label from the uppercased first letter of each word longer
					// than one character. "Site visit a" gives "SV", and a name made only of
					// one-letter words gives an empty label.
					String[] p = cat.getName().split(" ");

					for (String word : p) {
						if (word.length() > 1) {
							shortname = shortname + word.substring(0, 1).toUpperCase();
						}
					}
				} else {
					// An empty category name shows "?".
					shortname = "?";
				}

				vCategory_FULL.setText(cat.getName());
				vCategory.setText(shortname);

				if (!cat.getBackground().equalsIgnoreCase("")) {
					try {
						GradientDrawable categoryShape = new GradientDrawable();
						categoryShape.setCornerRadius(12.0F);
						// Color.parseColor throws IllegalArgumentException on an unrecognised
						// colour string; the catch keeps the default background.
						categoryShape.setColor(Color.parseColor(cat.getBackground()));

						vCategory.setBackgroundDrawable(categoryShape);
						// Gives a separate drawable from the same constant state, so the two views
						// do not share one instance.
						vCategory_FULL.setBackgroundDrawable(categoryShape.getConstantState().newDrawable());
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The font colour is checked only inside the background branch, so it applies
					// only when a background is set. It also applies only to seven-character
					// values, the length of a #RRGGBB string.
					if (!cat.getFont().equalsIgnoreCase("") && !cat.getFont().equalsIgnoreCase("") && cat.getFont().length() == 7) {
						L.i("TASK", "Color: " + cat.getFont());

						try {
							vCategory.setTextColor(Color.parseColor(cat.getFont()));
							vCategory_FULL.setTextColor(Color.parseColor(cat.getFont()));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				vCAT.setVisibility(View.VISIBLE);
				vCAT.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the short label shows the full name for 1000 ms; the Handler
						// posts the hide back on the thread that handled the click.
						vCategory_FULL.setVisibility(View.VISIBLE);
						final Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
						  @Override
						  public void run() {
							  vCategory_FULL.setVisibility(View.GONE);
						  }
						}, 1000);							
					}
				});
			} else {
				// Orders whose category lookup returns null show no category section.
				vCAT.setVisibility(View.GONE);
			}
		}
		return row;
	}
}
