/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): the equipment register (table equipmentlist). */
package com.tormevel.flexlibrary.content.helper.data.equipment;

import android.content.Context;

import com.tormevel.flexlibrary.content.FlexContent;
import com.tormevel.flexlibrary.content.model.data.equipment.EquipmentList;

public class Helper_EquipmentList {

	public static EquipmentList getEquipment(Context ctx, int equipmentId) {
		return FlexContent.first(ctx, EquipmentList.class, "equipmentlist", "_id=?", FlexContent.args(equipmentId), null);
	}
}
