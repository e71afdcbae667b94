/*
 * Adds to a post row its list of picture URLs, its support count as text and its list of comments.
 * The getters return the stored lists themselves, so changing a returned list changes this item's
 * data.
 */
package com.bralazo.mengwushe.data;

import java.util.ArrayList;

/**
 * 首页日记列表的一条: 帖子列表的一条, 加上图片、支持数和评论
 */
public class HomePageData extends BlogData {
	private ArrayList<String> piclist;
	private String supports;
	private ArrayList<CommentData> commentlist;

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
