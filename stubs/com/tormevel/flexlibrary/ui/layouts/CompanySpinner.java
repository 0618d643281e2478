/*
 * Replacement for the maker's UI library (com.tormevel.flexlibrary can't be had): subcontractor companies as
 * rows; the row's id is the subcontractor id (0 for the "own employees" entry, whose name may be unset).
 */
package com.tormevel.flexlibrary.ui.layouts;

import android.content.Context;

import com.tormevel.flexlibrary.content.model.data.subcontractor.Subcontractor;
import com.tormevel.flextask.R;

import java.util.ArrayList;

public class CompanySpinner extends RowSpinner<Subcontractor> {

	public CompanySpinner(Context context, int layout, ArrayList<Subcontractor> companies) {
		super(context, layout, R.id.spinner_name, companies);
	}

	@Override
	int id(Subcontractor item) {
		return item.getSubcontractorId();
	}

	@Override
	String label(Subcontractor item) {
		return item.getCompanyname();
	}
}
