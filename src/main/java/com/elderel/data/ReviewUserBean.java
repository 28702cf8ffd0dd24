/*
 * Mutable holder for a user's role, avatar and name, all strings that stay null until set; unlike
 * UserBean it carries no id or counts.
 */
package com.elderel.data;

/**
 * 更多点评用户数据
 * */
public class ReviewUserBean {

	private String role;
	private String avatar;
	private String name;

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
