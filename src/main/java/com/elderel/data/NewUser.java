/*
 * Holds a user's role, id, name and avatar as four strings, each null until set, with getters that
 * return exactly what was stored.
 */
package com.elderel.data;

/**
 * 最新帖子用户数据
 * */
public class NewUser {

	private String role;
	private String id;
	private String name;
	private String avatar;

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
