/* Replacement for the maker's UI library (com.tormevel.flexlibrary can't be had): a subcontractor's employees as rows. */
package com.tormevel.flexlibrary.ui.layouts;

import android.content.Context;

import com.tormevel.flexlibrary.content.model.data.subcontractor.SubEmployee;
import com.tormevel.flextask.R;

import java.util.ArrayList;

public class SubEmployeeSpinner extends RowSpinner<SubEmployee> {

	public SubEmployeeSpinner(Context context, int layout, ArrayList<SubEmployee> employees) {
		super(context, layout, R.id.spinner_name, employees);
	}

	@Override
	int id(SubEmployee item) {
		return item.getSubemployeeId();
	}

	@Override
	String label(SubEmployee item) {
		return item.getSurname() + ", " + item.getFirstname();
	}
}
