/*
 * Plain holder for a comment's id and text, both strings that stay null until their setters run.
 */
package com.elderel.data;

/**
 * 收藏评论数据
 * */
public class CollectionComment {

	private String id;
	private String commentContent;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}
}
