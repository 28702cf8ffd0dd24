/*
 * Mutable holder for one reply: its id, content, a created string, a liked flag and the replying
 * user as a ReplyUserBean. Each setter stores its argument as given.
 */
package com.elderel.data;

/**
 * 评论回复数据解析
 * */
public class ReplyBean {

	private String id;
	private String content;
	private String created;
	private String isLiked;
	/**
	 * Null until setReplyuserbean runs; the same object is returned, so edits to it show through
	 * this reply.
	 */
	private ReplyUserBean replyuserbean;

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

	public ReplyUserBean getReplyuserbean() {
		return replyuserbean;
	}

	public void setReplyuserbean(ReplyUserBean replyuserbean) {
		this.replyuserbean = replyuserbean;
	}
}
