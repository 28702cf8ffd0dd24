/*
 * Mutable holder for a question's detail: content, a liked flag, share, comment, like and favorite
 * counts, and created and updated date strings, all set one by one through setters.
 */
package com.elderel.data;

/**
 * 问题详情数据解析
 * */
public class ShowLData {

	private String id;
	private String postContent;
	/**
	 * A String flag kept apart from likedCount; changing one does not change the other.
	 */
	private String isLiked;
	private int shareCount;
	/**
	 * Counts are ints that start at zero; this class never derives one from another or from any
	 * list.
	 */
	private int commentCount;
	private int likedCount;
	private int favoriteCount;
	/**
	 * Both dates are strings stored as given; nothing here checks that the update comes after
	 * creation.
	 */
	private String created;
	private String updateDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPostContent() {
		return postContent;
	}

	public void setPostContent(String postContent) {
		this.postContent = postContent;
	}

	public String getIsLiked() {
		return isLiked;
	}

	public void setIsLiked(String isLiked) {
		this.isLiked = isLiked;
	}

	public int getShareCount() {
		return shareCount;
	}

	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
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

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}
}
