/*
 * Replacement for the maker's UI library (com.tormevel.flexlibrary can't be had): the rows its spinner adapters
 * share, for Spinners and picker ListViews alike. Each row is the app's layout the caller names; its
 * R.id.projectMaster carries the item's id as its tag, one TextView shows the item's label.
 */
package com.tormevel.flexlibrary.ui.layouts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormevel.flextask.R;

import java.util.List;

abstract class RowSpinner<T> extends ArrayAdapter<T> {

	private final int layout;
	private final int text;

	RowSpinner(Context context, int layout, int text, List<T> items) {
		super(context, layout, items);
		this.layout = layout;
		this.text = text;
	}

	abstract int id(T item);

	abstract String label(T item);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
		T item = getItem(position);
		row.findViewById(R.id.projectMaster).setTag(String.valueOf(id(item)));
		((TextView) row.findViewById(text)).setText(label(item));
		return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}
}
