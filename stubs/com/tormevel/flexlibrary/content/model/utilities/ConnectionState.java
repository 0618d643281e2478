/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): the device's connection
 * settings, kept by util_Persist. A personal device never times the session out; the company colour is
 * "#RRGGBB" (parsed by the screens), the logo base64 text. */
package com.tormevel.flexlibrary.content.model.utilities;

public class ConnectionState {

	private boolean personalDevice;
	private String clogo = "";
	private String colour_light = "#DDDDDD";

	public boolean getPersonalDevice() { return personalDevice; }
	public String getClogo() { return clogo; }
	public String getColour_light() { return colour_light; }
}
