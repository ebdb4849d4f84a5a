/*
 * Holds a list of BlogListResp entries, exposed as blog_list, which is null until setBlog_list is
 * called.
 */
package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

public class FetchIvUserVobolosResponse extends ResponseBean {
	private ArrayList<BlogListResp> blogList;

	
	public ArrayList<BlogListResp> getBlog_list() {
		return blogList;
	}

	
	public void setBlog_list(ArrayList<BlogListResp> blog_list) {
		this.blogList = blog_list;
	}
	
	

}
