/*
 * Holds one buyer post as plain strings with unchecked setters. createDateString can be set but
 * has no getter in this class, so only the other four fields can be read back through it.
 */
package com.bralazo.mengwushe.data;

/**
 * 买手微博列表的一条
 */
public class BuyerBlogData {
	private String createDateString;
	private String appContent;
	private String title;
	private String id;
	/**
	 * Picture address kept as text, with no checks.
	 */
	private String picUrl;

	public void setCreateDateString(String createDateString) {
		this.createDateString = createDateString;
	}

	public String getAppContent() {
		return appContent;
	}

	public void setAppContent(String appContent) {
		this.appContent = appContent;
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

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
}
