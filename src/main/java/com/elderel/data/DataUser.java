/*
 * Extends UserBean with a displayId string and its getter and setter.
 */
package com.elderel.data;

/**
 * 热门帖子用户数据
 * */
public class DataUser extends UserBean {
	private String displayId;

	public String getDisplayId() {
		return displayId;
	}

	public void setDisplayId(String displayId) {
		this.displayId = displayId;
	}
}
