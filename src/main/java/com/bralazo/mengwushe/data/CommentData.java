/*
 * Holds a commenter's username and the comment text. CommentGridAdapter shows them as "username:"
 * followed by the content.
 */
package com.bralazo.mengwushe.data;

/**
 * 一条评论
 */
public class CommentData {
	private String username;
	private String content;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
