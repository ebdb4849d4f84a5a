package com.welravo.instavoice.beans;

/**
 * The last synced state of one address book data row: its display name and data version, so an
 * unchanged row can be skipped on the next sync.
 */
public class UpdateContactBean {

	public String displayName;

	public int dataVersion;
}
