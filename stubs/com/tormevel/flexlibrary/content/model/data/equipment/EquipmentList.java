/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): a piece of equipment, one row of equipmentlist. */
package com.tormevel.flexlibrary.content.model.data.equipment;

public class EquipmentList {

	private String name = "";
	private String serialno = "";
	private String assetno = "";

	public String getSerialno() {
		return serialno;
	}

	public String getAssetno() {
		return assetno;
	}

	public String getName() {
		return name;
	}
}
