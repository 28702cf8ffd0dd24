/*
 * Mutable holder for an expert's avatar, name and professional strings, each null until its setter
 * runs; nothing is validated.
 */
package com.elderel.data;

/**
 * 更多点评专家数据
 * */
public class ReViewCommentUser {

	private String avatar;
	private String name;
	private String professional;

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

	public String getProfessional() {
		return professional;
	}

	public void setProfessional(String professional) {
		this.professional = professional;
	}
}
