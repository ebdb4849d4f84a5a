/*
 * Holds paging fields for a blog-list request on top of RequestBean: an id to fetch after, a
 * last-seen id, a row limit and a picture URI type, which is primitive and reads 0 until set.
 */
package com.welravo.instavoice.reqbean;

public class FetchVobolosReq extends RequestBean {
	private Long fetchAfterBlogId;
	private Integer fetchMaxRows;
	private int fetchPicUriType;
	private Long lastBlogId;

	public Long getFetch_after_blog_id() {
		return fetchAfterBlogId;
	}

	public Integer getFetch_max_rows() {
		return fetchMaxRows;
	}

	public int getFetch_pic_uri_type() {
		return fetchPicUriType;
	}

	public Long getLast_blog_id() {
		return lastBlogId;
	}

	/**
	 * Stores into fetchAfterBlogId even though the parameter is named mLastBlogId; lastBlogId is
	 * set only by setLast_blog_id.
	 */
	public void setFetch_after_blog_id(Long mLastBlogId) {
		this.fetchAfterBlogId = mLastBlogId;
	}

	public void setFetch_max_rows(Integer mFetchMaxRows) {
		this.fetchMaxRows = mFetchMaxRows;
	}

	public void setFetch_pic_uri_type(int fetchPicUriType) {
		this.fetchPicUriType = fetchPicUriType;
	}

	public void setLast_blog_id(Long lastBlogId) {
		this.lastBlogId = lastBlogId;
	}

}
