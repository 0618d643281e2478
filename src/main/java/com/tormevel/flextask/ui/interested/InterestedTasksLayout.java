/*
 * ArrayAdapter that turns each WorkOrder into a row showing its number, name, project, due date,
 * priority badge and category chip. For every row it looks up the project and category by id
 * through the helpers. A star marks work orders that MessageRead reports as new. Chip colours come
 * from each category's background and font values. getView delegates to getCustomView, which
 * inflates a fresh row on each call.
 */
package com.tormevel.flextask.ui.interested;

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

public class InterestedTasksLayout extends ArrayAdapter<WorkOrder> {
	Context context;
	ArrayList<WorkOrder> list;
	int layout;
	/**
	 * Loaded once in the constructor; its light colour is what the row's rounded shape is filled
	 * with.
	 */
	ConnectionState cState;

	public InterestedTasksLayout(Context context, int textViewResourceId, ArrayList<WorkOrder> objects) {
		super(context, textViewResourceId, objects);
		list = objects;
		L.i("LAYOUT", "Size: "+list.size());
		layout = textViewResourceId;
		this.context = context;
		cState = util_Persist.retrieveConnectionState(context);
	}

	/**
	 * Returns null for a null list entry; otherwise it fills a newly inflated row. The wrapper's
	 * tag is set to the work order id as text, the form that InterestedTasks parses when a row is
	 * tapped.
	 */
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		View rowView;
		WorkOrder item = list.get(position);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rowView = inflater.inflate(layout, parent, false);

		if (item == null) {
			rowView = null;
		}
		else {
			Boolean isNew = MessageRead.checkWO(context, item.getWorkorderId());
			// Pass in variables based on field type
			TextView vCategory = (TextView) rowView.findViewById(R.id.row_work_order_category);
			TextView vCategory_FULL = (TextView) rowView.findViewById(R.id.row_work_order_category_full);
			TextView vEnd = (TextView) rowView.findViewById(R.id.row_work_order_duedate);
			TextView vPriority = (TextView) rowView.findViewById(R.id.row_work_order_priority);
			TextView vName = (TextView) rowView.findViewById(R.id.row_work_order_name);
			TextView vProject = (TextView) rowView.findViewById(R.id.row_work_order_project);
			TextView vOrderNumber = (TextView) rowView.findViewById(R.id.row_work_order_number);
			ImageView vNewStar = (ImageView) rowView.findViewById(R.id.image_star_new);
			LinearLayout vCAT = (LinearLayout) rowView.findViewById(R.id.layout_category);
			LinearLayout vView = (LinearLayout) rowView.findViewById(R.id.wo_item_wrapper);
			vView.setTag(item.getWorkorderId() + "");

			GradientDrawable shape = new GradientDrawable();
			shape.setCornerRadius(12);
			shape.setColor(Color.parseColor(cState.getColour_light()));
			// Set our alert if we use a new unopened workorder!
			if (isNew) {
				vNewStar.setVisibility(View.VISIBLE);
				L.i("WO", "STAR VISIBLE");
			}

			// Project ids of 0 or below, and ids with no stored project, keep this blank text.
			vProject.setText(" "); // Set defaults first
			if (item.getProjectid() > 0) {
				Project project = Helper_Project.getProjectForId(context, item.getProjectid());
				if (project != null) {
					String pText = project.getSitename() + " [" + project.getProjectReference() + "]";
					vProject.setText(pText);
				}
			}
			// Highlight work orders that are already past their due date
			if (item.getDuedate() > 0) {
				vEnd.setText(util_Date.getDatePHP(item.getDuedate(), "", false));
				// Due dates are Unix seconds, so they are scaled to milliseconds before the
				// comparison. A future date shows grey italic; a date at or before now shows bold
				// italic in class_bad.
				if (item.getDuedate() * 1000 > System.currentTimeMillis()) {
					vEnd.setTextColor(Color.GRAY);
					vEnd.setTypeface(null, Typeface.ITALIC);
				}
				else {
					vEnd.setTypeface(null, Typeface.BOLD_ITALIC);
					vEnd.setTextColor(context.getResources().getColor(R.color.class_bad));
				}
			}
			else {
				vEnd.setText("");
			}
			vOrderNumber.setText(item.getNumber());
			// An empty name clears the text instead of leaving the layout's default.
			if (!item.getName().equalsIgnoreCase("")) {
				vName.setText(item.getName());
				vName.setTextColor(Color.BLACK);
			}
			else {
				vName.setText("");
			}

			// Priorities 1, 2 and 3 map to L, M and H on green, orange and red circles. Any other
			// value leaves the badge empty on its layout background.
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
				default:
					vPriority.setText("");
					break;
			}

			WorkOrderCatgeory cat = Helper_WorkorderCategory.getCategory(context, item.getCategory());
			if (cat != null) {
				// Builds initials from words longer than one character: "Site Survey Visit" gives
				// "SSV" and "A Repair" gives "R". An empty name gives "?".
				String shortname = "";
				if (!cat.getName().equalsIgnoreCase("")) {
					String[] p = cat.getName().split(" ");
					for (String word : p) {
						if (word.length() > 1) {
							shortname += word.substring(0, 1).toUpperCase();
						}
					}
				}
				else
					shortname = "?";
				vCategory_FULL.setText(cat.getName());
				vCategory.setText(shortname);
				if (!cat.getBackground().equalsIgnoreCase("")) {
					// Color.parseColor throws on text it cannot read, so a bad background value is
					// caught and the chip keeps its layout look.
					try {
						GradientDrawable categoryShape = new GradientDrawable();
						categoryShape.setCornerRadius(12);
						categoryShape.setColor(Color.parseColor(cat.getBackground()));
						vCategory.setBackgroundDrawable(categoryShape);
						// The full-name view gets its own drawable from the constant state instead
						// of sharing the same instance.
						vCategory_FULL.setBackgroundDrawable(categoryShape.getConstantState().newDrawable());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Font color...
					if (!cat.getFont().equalsIgnoreCase("") && !cat.getFont().equalsIgnoreCase("")) {
						// Also check the color chosen is 7 characters long as it should be
						if (cat.getFont().length() == 7) {
							// The font colour is applied only when a background is also set, and
							// only for 7-character values in the "#RRGGBB" form. Other values keep
							// the layout's text colour.
							try {
								L.i("TASK", "Color: " + cat.getFont());
								vCategory.setTextColor(Color.parseColor(cat.getFont()));
								vCategory_FULL.setTextColor(Color.parseColor(cat.getFont()));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				vCAT.setVisibility(View.VISIBLE);
				vCAT.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the chip shows the full category name, and a Handler hides it
						// again after 1000 ms.
						vCategory_FULL.setVisibility(View.VISIBLE);
						// So make sure it goes away in a second!
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								vCategory_FULL.setVisibility(View.GONE);
							}
						}, 1000);
					}
				});
			}
			else {
				// Rows whose category id has no stored category hide the chip.
				vCAT.setVisibility(View.GONE);
			}

		}
		return rowView;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

}
