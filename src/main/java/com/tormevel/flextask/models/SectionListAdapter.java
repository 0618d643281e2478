/*
 * Feeds an ExpandableListView from a list of Section objects. Each Section is a group whose title
 * fills a section header, and each of its SectionItems is a child row with a title and an icon
 * found by drawable name. Group ids are positions, child ids come from the items, and the adapter
 * reports its ids as stable.
 */
package com.tormevel.flextask.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevel.flextask.R;
import com.tormevel.utilities.models.Section;
import com.tormevel.utilities.models.SectionItem;

import java.util.List;

/**
 * Task menu adapter: one group per Section, one child per item. A child's id is the item's action
 * id, which the menu hands to the host's processAction.
 */
public class SectionListAdapter extends BaseExpandableListAdapter {

	/**
	 * Used to inflate rows and to look up icon names among the app's resources and package.
	 */
	Context context;
	/**
	 * Kept by reference and read on every call, so changes to this list or its Sections show on
	 * the next layout pass; the adapter sends no change notice itself.
	 */
	List<Section> sections;

	public SectionListAdapter(Context context, List<Section> sections) {
		this.context = context;
		this.sections = sections;
	}

	@Override
	public int getGroupCount() {
		return sections.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return sections.get(groupPosition).getSectionItems().size();
	}

	@Override
	public Section getGroup(int groupPosition) {
		return sections.get(groupPosition);
	}

	@Override
	public SectionItem getChild(int groupPosition, int childPosition) {
		return sections.get(groupPosition).getSectionItems().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The item's own id rather than its position, so the id a click reports stays with the
		// item even if the items are reordered.
		return getChild(groupPosition, childPosition).getId();
	}

	@Override
	public boolean hasStableIds() {
		// True fits the child ids above; the group ids are positions, so they stay stable only
		// while the sections keep their order.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is not reused; the root of the
		// section layout must be a TextView for this cast to work.
		TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.slidingmenu_section, parent, false);
		view.setText(getGroup(groupPosition).getTitle());
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		SectionItem item = getChild(groupPosition, childPosition);
		View view = LayoutInflater.from(context).inflate(R.layout.slidingmenu_item, parent, false);
		((TextView) view.findViewById(R.id.slidingmenu_item_title)).setText(item.getTitle());
		// The icon is a drawable name; an unknown name gives 0 and leaves the icon empty.
		((ImageView) view.findViewById(R.id.slidingmenu_item_icon)).setImageResource(
				context.getResources().getIdentifier(item.getIcon(), "drawable", context.getPackageName()));
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row can be picked, so every item can be clicked.
		return true;
	}
}
