/*
 * Replacement for the maker's utilities library (com.tormevel.utilities can't be had): a section of a side
 * menu: a title and its items in the order added.
 */
package com.tormevel.utilities.models;

import java.util.ArrayList;
import java.util.List;

public class Section {

	private final String title;
	private final List<SectionItem> sectionItems = new ArrayList<SectionItem>();

	public Section(String title) {
		this.title = title;
	}

	/** iconName: a drawable resource name. */
	public void addSectionItem(long id, String title, String iconName) {
		sectionItems.add(new SectionItem(id, title, iconName));
	}

	public String getTitle() {
		return title;
	}

	public List<SectionItem> getSectionItems() {
		return sectionItems;
	}
}
