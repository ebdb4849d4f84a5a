/*
 * Holds one blog entry's metadata: the blog and blogger ids, its type, a date kept as a string,
 * duration and read count as ints, an annotation and a web data URI. The class has only getters
 * and setters, with no validation or conversion, so fields stay null or zero until set. Through
 * BaseBean every pair compares equal, so a stable sort such as Collections.sort keeps a list of
 * these in its existing order.
 */
package com.welravo.instavoice.beans;

public class BlogBean extends BaseBean {

    private long blogId;
    private long bloggerId;
    private String blogType;
    private String blogDate;
    private int blogDuration;
    private int blogReadCount;
    private String annotation;
    private String blogWebDataURI;

    public BlogBean() {
    }

    public String getAnnotation() {
        return annotation;
    }

    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    public String getBlogDate() {
        return blogDate;
    }

    public void setBlogDate(String blogDate) {
        this.blogDate = blogDate;
    }

    public int getBlogDuration() {
        return blogDuration;
    }

    public void setBlogDuration(int blogDuration) {
        this.blogDuration = blogDuration;
    }

    public long getBlogId() {
        return blogId;
    }

    public void setBlogId(long blogId) {
        this.blogId = blogId;
    }

    public int getBlogReadCount() {
        return blogReadCount;
    }

    public void setBlogReadCount(int blogReadCount) {
        this.blogReadCount = blogReadCount;
    }

    public String getBlogType() {
        return blogType;
    }

    public void setBlogType(String blogType) {
        this.blogType = blogType;
    }

    public String getBlogWebDataURI() {
        return blogWebDataURI;
    }

    public void setBlogWebDataURI(String blogWebDataURI) {
        this.blogWebDataURI = blogWebDataURI;
    }

    public long getBloggerId() {
        return bloggerId;
    }

    public void setBloggerId(long bloggerId) {
        this.bloggerId = bloggerId;
    }

}
