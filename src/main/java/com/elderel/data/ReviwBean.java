/*
 * Mutable holder for a post's id, content, creation date and liked flag, all strings. No counts
 * are kept here, and the date and the flag are stored as given and never parsed.
 */
package com.elderel.data;

/**
 * 更多点评帖子数据
 * */
public class ReviwBean {

	private String id;
	private String postContent;
	private String createdDate;
	private String isLiked;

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

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public String getIsLiked() {
		return isLiked;
	}

	public void setIsLiked(String isLiked) {
		this.isLiked = isLiked;
	}
}
