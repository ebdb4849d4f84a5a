package com.welravo.instavoice.reqbean;

/**
 * One contact of an enquire-phones request. No caller reads its fields.
 */
public class ContactsReq {
}
