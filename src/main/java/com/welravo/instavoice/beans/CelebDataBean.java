/*
 * An empty class with no fields and only a no-argument constructor.
 */
package com.welravo.instavoice.beans;

public class CelebDataBean {
	public CelebDataBean() {
	}
}
