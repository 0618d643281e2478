/*
 * Replacement for the maker's utilities library (com.tormevel.utilities can't be had): a group of a filter
 * menu: a title and either map children (id -> label, type 1) or plain label children (type 0).
 */
package com.tormevel.utilities.models;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class MenuParent {

	private String title;
	private int type;
	private ArrayList<String> arrayChildren = new ArrayList<String>();
	private LinkedHashMap<String, String> mapArrayChildren = new LinkedHashMap<String, String>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public ArrayList<String> getArrayChildren() {
		return arrayChildren;
	}

	public void setArrayChildren(ArrayList<String> arrayChildren) {
		this.arrayChildren = arrayChildren;
	}

	public LinkedHashMap<String, String> getMapArrayChildren() {
		return mapArrayChildren;
	}

	public void setMapArrayChildren(LinkedHashMap<String, String> mapArrayChildren) {
		this.mapArrayChildren = mapArrayChildren;
	}
}
