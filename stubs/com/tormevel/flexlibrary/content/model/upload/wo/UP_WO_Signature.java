/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): a signature on a server
 * order queued in up_wo_signature; type 1 owner/operator, 2 requestor. The signature is never null. */
package com.tormevel.flexlibrary.content.model.upload.wo;

public class UP_WO_Signature {

	private int woid;
	private int type;
	private String signature = "";

	public void setWoid(int woid) { this.woid = woid; }
	public void setType(int type) { this.type = type; }
	public String getSignature() { return signature; }
	public void setSignature(String signature) { this.signature = signature; }
}
