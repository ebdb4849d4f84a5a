package com.welravo.instavoice.respbeans;

/**
 * One entry of celebrity_list. No caller reads its fields.
 */
public class CelebrityListResp {
}
