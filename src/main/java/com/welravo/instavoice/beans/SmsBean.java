package com.welravo.instavoice.beans;

/**
 * An incoming SMS: the joined body of its parts and the originating address.
 */
public class SmsBean {

	public String body;

	public String sender;
}
