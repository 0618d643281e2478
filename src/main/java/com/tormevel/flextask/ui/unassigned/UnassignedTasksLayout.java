/*
 * Adds nothing to InterestedTasksLayout: the constructor passes the context, row layout id and
 * list straight to it, so rows look and behave as in that list.
 */
package com.tormevel.flextask.ui.unassigned;

import android.content.Context;

import com.tormevel.flexlibrary.content.model.data.WorkOrder;
import com.tormevel.flextask.ui.interested.InterestedTasksLayout;

import java.util.ArrayList;

/**
 * Row adapter of the unassigned list. The rows are the same work order rows as
 * InterestedTasksLayout draws, wrapper tagged with the work order id, so it only takes that type.
 */
public class UnassignedTasksLayout extends InterestedTasksLayout {

	public UnassignedTasksLayout(Context context, int textViewResourceId, ArrayList<WorkOrder> objects) {
		super(context, textViewResourceId, objects);
	}
}
