/*
 * Holds one question post: string id, content, liked flag and creation date, share, comment and
 * liked counts as ints, and a list of MyQuestionUser entries stored in mulist.
 */
package com.elderel.data;

import java.util.List;

/**
 * 我的问题数据解析
 * */
public class MyQusetionData {

	private String id;
	private String postContent;
	/**
	 * isLiked is text, not a boolean.
	 */
	private String isLiked;
	/**
	 * Counts read 0 when never set.
	 */
	private int shareCount;
	private int commentCount;
	private int likedCount;
	private String createdDate;
	private List<MyQuestionUser> mulist;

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

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	/**
	 * Gives back the stored list itself, so changes to it alter this bean; null if setMulist was
	 * never called.
	 */
	public List<MyQuestionUser> getMulist() {
		return mulist;
	}

	public void setMulist(List<MyQuestionUser> mulist) {
		this.mulist = mulist;
	}
}
