/*
 * Holds one blog entry read from the server's blog list. Each field keeps the key name of the
 * answer, so renaming a field changes which value it receives. The getters and setters only read
 * and write the fields, and there is no logic here. What blog_data or blog_web_data_URI holds
 * depends on blog_type.
 */
package com.welravo.instavoice.respbeans;

/**
 * One blog of blog_list in the fetch-IV-user-vobolos answer. blog_data holds the text of a "t" blog;
 * the other types carry their media at blog_web_data_URI.
 */
public class BlogListResp {

	/**
	 * blogger_id names the author and blog_id the entry. Both are longs, like blogger_id in
	 * FollowingListResp.
	 */
	private long blogger_id;
	private long blog_id;
	private String blog_type;
	private int blog_duration;
	private long blog_date_long;
	private int iv_blog_heard_cnt;
	private String annotation;
	/**
	 * Filled for a "t" blog, and the other types point to their media through blog_web_data_URI
	 * instead.
	 */
	private String blog_data;
	private String blog_web_data_URI;

	public String getAnnotation() {
		return annotation;
	}

	public String getBlog_data() {
		return blog_data;
	}

	public long getBlog_date_long() {
		return blog_date_long;
	}

	public int getBlog_duration() {
		return blog_duration;
	}

	public long getBlog_id() {
		return blog_id;
	}

	public String getBlog_type() {
		return blog_type;
	}

	public String getBlog_web_data_URI() {
		return blog_web_data_URI;
	}

	public long getBlogger_id() {
		return blogger_id;
	}

	public int getIv_blog_heard_cnt() {
		return iv_blog_heard_cnt;
	}

	public void setAnnotation(String annotation) {
		this.annotation = annotation;
	}

	public void setBlog_data(String blog_data) {
		this.blog_data = blog_data;
	}

	public void setBlog_date_long(long blog_date_long) {
		this.blog_date_long = blog_date_long;
	}

	public void setBlog_duration(int blog_duration) {
		this.blog_duration = blog_duration;
	}

	public void setBlog_id(long blog_id) {
		this.blog_id = blog_id;
	}

	public void setBlog_type(String blog_type) {
		this.blog_type = blog_type;
	}

	public void setBlog_web_data_URI(String blog_web_data_URI) {
		this.blog_web_data_URI = blog_web_data_URI;
	}

	public void setBlogger_id(long blogger_id) {
		this.blogger_id = blogger_id;
	}

	public void setIv_blog_heard_cnt(int iv_blog_heard_cnt) {
		this.iv_blog_heard_cnt = iv_blog_heard_cnt;
	}
}
