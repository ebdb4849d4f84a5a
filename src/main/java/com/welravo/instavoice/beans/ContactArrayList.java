/*
 * A serializable holder for one raw ArrayList, which is returned and replaced by reference without
 * copying.
 */
package com.welravo.instavoice.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class ContactArrayList implements Serializable {

	private ArrayList mobileArray;

	public ArrayList getMobileArray() {
		return mobileArray;
	}

	public void setMobileArray(ArrayList mobileArray) {
		this.mobileArray = mobileArray;
	}
}
