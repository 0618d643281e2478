/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): a change to a synced row,
 * queued in up_events for FlexConnect to push. Dates in seconds. */
package com.tormevel.flexlibrary.content.model.upload;

public class UP_Event {

	private String source;
	private int sourceid;
	private long date;
	private int by;
	private String extra;

	public void setSource(String source) { this.source = source; }
	public void setSourceid(int sourceid) { this.sourceid = sourceid; }
	public void setDate(long date) { this.date = date; }
	public void setBy(int by) { this.by = by; }
	public void setExtra(String extra) { this.extra = extra; }
}
