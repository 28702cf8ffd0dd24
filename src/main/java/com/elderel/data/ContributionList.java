/*
 * Holds one contribution post: string id, content, liked flag, update date and creation date, plus
 * share, comment and liked counts as ints. It has the same fields as CommentsBean minus the
 * comment list.
 */
package com.elderel.data;

/**
 * 专家贡献数据解析
 * */
public class ContributionList {

	private String id;
	private String postContent;
	private String isLiked;
	/**
	 * Counts are primitive ints, so an unset count reads 0 rather than null.
	 */
	private int shareCount;
	private int commentCount;
	private int likedCount;
	/**
	 * Dates stay as strings in whatever form they were set; no parsing happens here.
	 */
	private String updateDate;
	private String createdDate;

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

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}
}
