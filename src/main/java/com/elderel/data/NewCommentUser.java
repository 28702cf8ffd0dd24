/*
 * Holds a commenter's role, name and avatar as strings and an accepted-comment count as an int
 * that reads 0 until set. Unlike NewUser it has no id field.
 */
package com.elderel.data;

/**
 * 最新帖子评论用户数据
 * */
public class NewCommentUser {

	private String role;
	private String name;
	private int acceptCommentNumber;
	private String avatar;

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAcceptCommentNumber() {
		return acceptCommentNumber;
	}

	public void setAcceptCommentNumber(int acceptCommentNumber) {
		this.acceptCommentNumber = acceptCommentNumber;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
