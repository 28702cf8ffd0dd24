/*
 * Holds one id, title and integer value; PersonalInfoData keeps a list of these. Setters store
 * values unchecked, so value may be any int, negatives included.
 */
package com.elderel.data;

/**
 * 个人信息雷达图数据
 * */
public class PersonRaderData {

	private String id;
	private String title;
	private int value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
