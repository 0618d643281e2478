/*
 * Replacement for the maker's utilities library (com.tormevel.utilities can't be had): one item of a
 * Section: the id handed to the menu's host on a click, a title and a drawable resource name.
 */
package com.tormevel.utilities.models;

public class SectionItem {

	private final long id;
	private final String title;
	private final String icon;

	public SectionItem(long id, String title, String icon) {
		this.id = id;
		this.title = title;
		this.icon = icon;
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getIcon() {
		return icon;
	}
}
