/*
 * Holds one comment: string id, content, creation time and liked flag, two int counters, and a
 * list of ReplyBean replies. Fields are only set and read through plain accessors.
 */
package com.elderel.data;

import java.util.List;

/**
 * 文章评论数据解析
 * */
public class CommentBean {

	private String id;
	private String content;
	private String created;
	private String isLiked;
	/**
	 * Both counters read 0 when never set.
	 */
	private int commentCount;
	private int likeCount;
	private List<ReplyBean> replyList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getIsLiked() {
		return isLiked;
	}

	public void setIsLiked(String isLiked) {
		this.isLiked = isLiked;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	/**
	 * Returns the stored list reference itself, so changes made through it show up in this bean;
	 * null until setReplyList runs.
	 */
	public List<ReplyBean> getReplyList() {
		return replyList;
	}

	public void setReplyList(List<ReplyBean> replyList) {
		this.replyList = replyList;
	}
}
