/*
 * Adds a commentId string, with its own getter and setter, to every field inherited from
 * CommentBeans.
 */
package com.elderel.data;

/**
 * 专家贡献内层评论数据
 * */
public class CommentData extends CommentBeans {
	private String commentId;

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}
}
