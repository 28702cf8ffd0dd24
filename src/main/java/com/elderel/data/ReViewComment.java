/*
 * Mutable holder for a comment's text and its favorite and like counts; the counts are ints that
 * start at zero and accept any value, negatives included.
 */
package com.elderel.data;

/**
 * 更多点评评论数据
 * */
public class ReViewComment {

	private String commentContent;
	private int favoriteCount;
	private int likeCount;

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public int getFavoriteCount() {
		return favoriteCount;
	}

	public void setFavoriteCount(int favoriteCount) {
		this.favoriteCount = favoriteCount;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}
}
