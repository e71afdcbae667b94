package com.bralazo.mengwushe.data;

import java.util.ArrayList;

/**
 * 首页日记列表的一条
 */
public class HomePageData {
	private String blogName;
	private String createDate;
	private String headPic;
	private String title;
	private String id;
	private String blogId;
	private ArrayList<String> piclist;
	private String supports;
	private ArrayList<CommentData> commentlist;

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

	public ArrayList<String> getPiclist() {
		return piclist;
	}

	public void setPiclist(ArrayList<String> piclist) {
		this.piclist = piclist;
	}

	public String getSupports() {
		return supports;
	}

	public void setSupports(String supports) {
		this.supports = supports;
	}

	public ArrayList<CommentData> getCommentlist() {
		return commentlist;
	}

	public void setCommentlist(ArrayList<CommentData> commentlist) {
		this.commentlist = commentlist;
	}
}
