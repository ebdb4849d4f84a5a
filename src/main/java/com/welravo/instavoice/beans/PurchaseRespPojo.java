package com.welravo.instavoice.beans;

/**
 * The purchase_response object of a purchase-credits answer. No caller reads its fields.
 */
public class PurchaseRespPojo {
}
