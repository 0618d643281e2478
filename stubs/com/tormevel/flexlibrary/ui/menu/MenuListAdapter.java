/*
 * Replacement for the maker's UI library (com.tormevel.flexlibrary can't be had): the filter menus' groups and
 * children. getGroup/getChild answer the display text; a child's R.id.menu_list_item_text_child carries the
 * child's key as its tag (the map key of a type 1 group, the text itself otherwise).
 */
package com.tormevel.flexlibrary.ui.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.tormevel.flextask.R;
import com.tormevel.utilities.models.MenuParent;

import java.util.ArrayList;
import java.util.List;

public class MenuListAdapter extends BaseExpandableListAdapter {

	private final LayoutInflater inflater;
	private final ArrayList<MenuParent> parents;
	private final List<List<String>> keys = new ArrayList<List<String>>();
	private final List<List<String>> labels = new ArrayList<List<String>>();

	public MenuListAdapter(Context context, ArrayList<MenuParent> parents) {
		inflater = LayoutInflater.from(context);
		this.parents = parents;
		for (MenuParent p : parents) {
			if (p.getType() == 1) {
				keys.add(new ArrayList<String>(p.getMapArrayChildren().keySet()));
				labels.add(new ArrayList<String>(p.getMapArrayChildren().values()));
			} else {
				keys.add(p.getArrayChildren());
				labels.add(p.getArrayChildren());
			}
		}
	}

	@Override
	public int getGroupCount() {
		return parents.size();
	}

	@Override
	public int getChildrenCount(int group) {
		return labels.get(group).size();
	}

	@Override
	public Object getGroup(int group) {
		return parents.get(group).getTitle();
	}

	@Override
	public Object getChild(int group, int child) {
		return labels.get(group).get(child);
	}

	@Override
	public long getGroupId(int group) {
		return group;
	}

	@Override
	public long getChildId(int group, int child) {
		return child;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int group, boolean expanded, View convertView, ViewGroup parent) {
		TextView v = (TextView) (convertView != null ? convertView : inflater.inflate(R.layout.lib_menu_group, parent, false));
		v.setText(parents.get(group).getTitle());
		return v;
	}

	@Override
	public View getChildView(int group, int child, boolean last, View convertView, ViewGroup parent) {
		TextView v = (TextView) (convertView != null ? convertView : inflater.inflate(R.layout.lib_menu_child, parent, false));
		v.setText(labels.get(group).get(child));
		v.setTag(keys.get(group).get(child));
		return v;
	}

	@Override
	public boolean isChildSelectable(int group, int child) {
		return true;
	}
}
