/*
 * Mutable holder for one person's id, role, name, avatar and a list of PersonRaderData entries;
 * every setter stores its argument as given, with no checks and no copy of the list.
 */
package com.elderel.data;

import java.util.List;

/**
 * 个人信息数据解析
 * */
public class PersonalInfoData {

	private String id;
	private String role;
	private String name;
	private String avatar;
	/**
	 * Null until setRader is called, not an empty list, so callers that iterate it must check for
	 * null first.
	 */
	private List<PersonRaderData> rader;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public List<PersonRaderData> getRader() {
		return rader;
	}

	public void setRader(List<PersonRaderData> rader) {
		this.rader = rader;
	}
}
