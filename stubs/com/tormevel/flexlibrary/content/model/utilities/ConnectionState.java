/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): the device's connection
 * settings (FlexConnect's connectionstate row), kept by util_Persist. A personal device (1) never times the
 * session out; the company colour is "#RRGGBB" (parsed by the screens), the logo base64 text. */
package com.tormevel.flexlibrary.content.model.utilities;

public class ConnectionState {

	private int personalDevice;
	private String clogo = "";
	private String colour_light = "#DDDDDD";

	public boolean getPersonalDevice() { return personalDevice == 1; }
	public String getClogo() { return clogo; }
	public String getColour_light() { return colour_light; }
}
