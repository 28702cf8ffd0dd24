/*
 * Mutable holder for one comment on a question's detail: two ids, the text, like, dislike and
 * favorite flags with like and favorite counts, and two date strings, each stored as given.
 */
package com.elderel.data;

/**
 * 问题详情评论数据
 * */
public class ShowLComments {

	/**
	 * Separate from commentId; this class never links or compares the two ids.
	 */
	private String id;
	private String commentId;
	private String commentContent;
	/**
	 * The flags are independent Strings: nothing stops both the like and the dislike flag from
	 * being set at once.
	 */
	private String isLike;
	private String isDisLike;
	/**
	 * Counts are not tied to the flags; setting a flag leaves its count unchanged, and the other
	 * way round.
	 */
	private int likedCount;
	private String isFavorite;
	private int favoriteCount;
	private String created;
	private String windate;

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

	public String getIsLike() {
		return isLike;
	}

	public void setIsLike(String isLike) {
		this.isLike = isLike;
	}

	public String getIsDisLike() {
		return isDisLike;
	}

	public void setIsDisLike(String isDisLike) {
		this.isDisLike = isDisLike;
	}

	public int getLikedCount() {
		return likedCount;
	}

	public void setLikedCount(int likedCount) {
		this.likedCount = likedCount;
	}

	public String getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(String isFavorite) {
		this.isFavorite = isFavorite;
	}

	public int getFavoriteCount() {
		return favoriteCount;
	}

	public void setFavoriteCount(int favoriteCount) {
		this.favoriteCount = favoriteCount;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getWindate() {
		return windate;
	}

	public void setWindate(String windate) {
		this.windate = windate;
	}
}
