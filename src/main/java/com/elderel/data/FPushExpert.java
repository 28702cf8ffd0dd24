/*
 * Extends UserBean with a babies string and an exit boolean that defaults to false, each with a
 * getter and setter.
 */
package com.elderel.data;

/**
 * 发现推送专家数据解析
 * */
public class FPushExpert extends UserBean {
	private String babies;
	private boolean exit;

	public String getBabies() {
		return babies;
	}

	public void setBabies(String babies) {
		this.babies = babies;
	}

	public boolean getExit() {
		return exit;
	}

	public void setExit(boolean exit) {
		this.exit = exit;
	}
}
