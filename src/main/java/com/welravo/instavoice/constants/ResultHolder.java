/*
 * Mutable code and message pair, starting as -1 and null.
 */
package com.welravo.instavoice.constants;

public class ResultHolder {

	public int code = -1;
	public String message = null; 
	
	public ResultHolder() {
		this.code = -1;
		message = null;
	}
}
