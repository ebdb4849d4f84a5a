package com.welravo.instavoice.respbeans;

/**
 * One entry of blog_msgs in the fetch-vobolos answer. No caller reads its fields.
 */
public class BlogMessagesResponse {
}
