/*
 * Holds one hot comment: string id, text, like, dislike and favorite flags, liked and favorite
 * counts as ints, and two date strings. It carries the same fields as CommentsBeans except
 * windate, though it does not extend it.
 */
package com.elderel.data;

/**
 * 热门评论数据解析
 * */
public class HotCommentsBean {

	private String id;
	private String commentContent;
	/**
	 * Like and dislike flags are separate strings; nothing stops both being set.
	 */
	private String isLike;
	private String isDisLike;
	/**
	 * Both counts read 0 until set.
	 */
	private int likedCount;
	private int favoriteCount;
	private String isFavorite;
	/**
	 * created and createdDate are stored independently as given.
	 */
	private String created;
	private String createdDate;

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

	public int getFavoriteCount() {
		return favoriteCount;
	}

	public void setFavoriteCount(int favoriteCount) {
		this.favoriteCount = favoriteCount;
	}

	public String getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(String isFavorite) {
		this.isFavorite = isFavorite;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}
}
