package com.welravo.instavoice.reqbean;

/**
 * One contact of an enquire-phones exchange. No caller reads its fields.
 */
public class ContactList {
}
