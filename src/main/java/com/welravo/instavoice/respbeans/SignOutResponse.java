package com.welravo.instavoice.respbeans;

/**
 * Adds no fields. Callers read only the status and error fields that ResponseBean holds.
 */
public class SignOutResponse extends ResponseBean {
}
