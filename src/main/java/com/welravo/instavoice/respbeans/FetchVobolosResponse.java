/*
 * Holds a list of BlogMessagesResponse entries that starts empty, plus a last blog id that is a
 * long and reads 0 until set.
 */
package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

public class FetchVobolosResponse extends ResponseBean {
	
	
	private ArrayList<BlogMessagesResponse> blogMsgs = new ArrayList<BlogMessagesResponse>();
    private long lastBlogId;

   
	public ArrayList<BlogMessagesResponse> getBlog_msgs() {
		return blogMsgs;
	}

	public long getLast_blog_id() {
		return lastBlogId;
	}
	
	public void setBlog_msgs(ArrayList<BlogMessagesResponse> blogMsgs) {
		this.blogMsgs = blogMsgs;
	}
	
	public void setLast_blog_id(long lastBlogId) {
		this.lastBlogId = lastBlogId;
	}


}
