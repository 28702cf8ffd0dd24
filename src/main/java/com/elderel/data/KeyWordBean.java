/*
 * Wraps a single key string, null until setKey runs.
 */
package com.elderel.data;

/**
 * 搜索关键词数据
 * */
public class KeyWordBean {

	private String key;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
