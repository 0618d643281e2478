/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): an equipment inspection; the app only names the type. */
package com.tormevel.flexlibrary.content.model.data.equipment;

public class Equipment_Inspections {
}
