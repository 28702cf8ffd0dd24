/*
 * Holds one message: string id, content, read flag, type, recipient and creation time, plus a list
 * of MessageDataUser entries. Accessors pass values through unchanged.
 */
package com.elderel.data;

import java.util.List;

/**
 * 消息数据解析
 * */
public class MessageData {

	private String id;
	private String content;
	/**
	 * hasRead and type are plain strings; nothing here checks or converts their values.
	 */
	private String hasRead;
	private String type;
	private String to;
	private String created;
	private List<MessageDataUser> mulist;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHasRead() {
		return hasRead;
	}

	public void setHasRead(String hasRead) {
		this.hasRead = hasRead;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	/**
	 * Returns the same list object that was set, or null if none was.
	 */
	public List<MessageDataUser> getMulist() {
		return mulist;
	}

	public void setMulist(List<MessageDataUser> mulist) {
		this.mulist = mulist;
	}
}
