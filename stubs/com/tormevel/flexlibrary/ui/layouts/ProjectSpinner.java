/* Replacement for the maker's UI library (com.tormevel.flexlibrary can't be had): projects as rows, "site [reference]". */
package com.tormevel.flexlibrary.ui.layouts;

import android.content.Context;

import com.tormevel.flexlibrary.content.model.data.Project;
import com.tormevel.flextask.R;

import java.util.Arrays;

public class ProjectSpinner extends RowSpinner<Project> {

	public ProjectSpinner(Context context, int layout, Project[] projects) {
		super(context, layout, R.id.project_projectname, Arrays.asList(projects));
	}

	@Override
	int id(Project item) {
		return item.getProjectid();
	}

	@Override
	String label(Project item) {
		return item.getSitename() + " [" + item.getProjectReference() + "]";
	}
}
