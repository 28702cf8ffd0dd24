/*
 * Holds a comment's id, commentId and text as three independent strings; id and commentId are set
 * separately and never derived from each other.
 */
package com.elderel.data;

/**
 * 最新帖子评论数据
 * */
public class NewComments {

	private String id;
	private String commentId;
	private String commentContent;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}
}
