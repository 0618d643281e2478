/* Replacement for the maker's UI library (com.tormevel.flexlibrary can't be had): employees as rows, "Surname, Firstname". */
package com.tormevel.flexlibrary.ui.layouts;

import android.content.Context;

import com.tormevel.flexlibrary.content.model.data.Employee;
import com.tormevel.flextask.R;

import java.util.ArrayList;

public class EmployeeSpinner extends RowSpinner<Employee> {

	public EmployeeSpinner(Context context, int layout, ArrayList<Employee> employees) {
		super(context, layout, R.id.spinner_name, employees);
	}

	@Override
	int id(Employee item) {
		return item.getEmployeeId();
	}

	@Override
	String label(Employee item) {
		return item.getSurname() + ", " + item.getFirstname();
	}
}
