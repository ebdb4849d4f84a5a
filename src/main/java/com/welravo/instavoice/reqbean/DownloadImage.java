package com.welravo.instavoice.reqbean;

/**
 * Carries only the common fields of RequestBean: the cmd that setupRequest names and the keys.
 */
public class DownloadImage extends RequestBean {
}
