/*
 * Adds a list of ArticlesUser entries to what ShowData carries, through a plain getter and setter.
 */
package com.elderel.data;

import java.util.List;

/**
 * 文章数据解析
 * */
public class ArticlesBean extends ShowData {
	private List<ArticlesUser> listau;

	public List<ArticlesUser> getListau() {
		return listau;
	}

	public void setListau(List<ArticlesUser> listau) {
		this.listau = listau;
	}
}
