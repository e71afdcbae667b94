/*
 * Holds one post row as plain strings, with one getter and one setter per field and no checks, so
 * every field stays null until it is set. HomePageData extends it with pictures, a support count
 * and comments.
 */
package com.bralazo.mengwushe.data;

/**
 * 帖子列表的一条
 */
public class BlogData {
	private String blogName;
	/**
	 * Kept as text; no date parsing is done here.
	 */
	private String createDate;
	private String headPic;
	private String title;
	private String id;
	private String blogId;

	public String getBlogName() {
		return blogName;
	}

	public void setBlogName(String blogName) {
		this.blogName = blogName;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBlogId() {
		return blogId;
	}

	public void setBlogId(String blogId) {
		this.blogId = blogId;
	}
}
