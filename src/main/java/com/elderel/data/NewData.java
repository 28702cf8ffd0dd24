/*
 * Holds one post: string id, content, liked flag and update date, plus five lists of NewComments,
 * NewCommentUser, NewUser, org.json JSONArray and String entries. The lists are set and returned
 * as references, never copied.
 */
package com.elderel.data;

import java.util.List;
import org.json.JSONArray;

/**
 * 最新帖子数据解析
 * */
public class NewData {

	private String id;
	private String postContent;
	private String isLiked;
	private String updateDate;
	/**
	 * Each list is null until its setter runs; nothing here keeps the lists the same length or
	 * links their entries by index.
	 */
	private List<NewComments> clist;
	private List<NewCommentUser> cuserlist;
	private List<NewUser> nuserlist;
	private List<JSONArray> jlist;
	/**
	 * isnull is a list of strings, not a flag; its getter returns whatever list was set.
	 */
	private List<String> isnull;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPostContent() {
		return postContent;
	}

	public void setPostContent(String postContent) {
		this.postContent = postContent;
	}

	public String getIsLiked() {
		return isLiked;
	}

	public void setIsLiked(String isLiked) {
		this.isLiked = isLiked;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public List<NewComments> getClist() {
		return clist;
	}

	public void setClist(List<NewComments> clist) {
		this.clist = clist;
	}

	public List<NewCommentUser> getCuserlist() {
		return cuserlist;
	}

	public void setCuserlist(List<NewCommentUser> cuserlist) {
		this.cuserlist = cuserlist;
	}

	public List<NewUser> getNuserlist() {
		return nuserlist;
	}

	public void setNuserlist(List<NewUser> nuserlist) {
		this.nuserlist = nuserlist;
	}

	public List<JSONArray> getJlist() {
		return jlist;
	}

	public void setJlist(List<JSONArray> jlist) {
		this.jlist = jlist;
	}

	public List<String> getIsnull() {
		return isnull;
	}

	public void setIsnull(List<String> isnull) {
		this.isnull = isnull;
	}
}
