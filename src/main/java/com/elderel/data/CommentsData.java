/*
 * Extends CommentsBeans with one extra commentId string and its accessor pair.
 */
package com.elderel.data;

/**
 * 专家贡献评论数据
 * */
public class CommentsData extends CommentsBeans {
	private String commentId;

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}
}
