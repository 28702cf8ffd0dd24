/*
 * Mutable holder for one collected push item: an int message type, strings for tag, id, content,
 * title, URL, creation date, reading count and two image URLs, and two string flags. Each getter
 * returns exactly what the matching setter stored, with no parsing or checks.
 */
package com.elderel.data;

/**
 * 收藏文章数据解析
 * */
public class CollectionContentData {

	private String pushMessageTag;
	/**
	 * Stays 0 until setPushMessageType runs, so 0 cannot be told apart from an unset type.
	 */
	private int pushMessageType;
	private String pushId;
	private String pushContent;
	private String pushTitle;
	private String pushURL;
	private String pushCreateDate;
	/**
	 * Kept as a String here, unlike the int reading count in FPushList, so callers must parse it
	 * before doing arithmetic.
	 */
	private String pushReadingCount;
	private String pushImageUrl;
	private String pushSmallImageUrl;
	/**
	 * Both flags are stored as raw text and nothing here turns them into booleans, so comparisons
	 * depend on the exact string given.
	 */
	private String isLiked;
	private String isFavorite;

	public String getPushMessageTag() {
		return pushMessageTag;
	}

	public void setPushMessageTag(String pushMessageTag) {
		this.pushMessageTag = pushMessageTag;
	}

	public int getPushMessageType() {
		return pushMessageType;
	}

	public void setPushMessageType(int pushMessageType) {
		this.pushMessageType = pushMessageType;
	}

	public String getPushId() {
		return pushId;
	}

	public void setPushId(String pushId) {
		this.pushId = pushId;
	}

	public String getPushContent() {
		return pushContent;
	}

	public void setPushContent(String pushContent) {
		this.pushContent = pushContent;
	}

	public String getPushTitle() {
		return pushTitle;
	}

	public void setPushTitle(String pushTitle) {
		this.pushTitle = pushTitle;
	}

	public String getPushURL() {
		return pushURL;
	}

	public void setPushURL(String pushURL) {
		this.pushURL = pushURL;
	}

	public String getPushCreateDate() {
		return pushCreateDate;
	}

	public void setPushCreateDate(String pushCreateDate) {
		this.pushCreateDate = pushCreateDate;
	}

	public String getPushReadingCount() {
		return pushReadingCount;
	}

	public void setPushReadingCount(String pushReadingCount) {
		this.pushReadingCount = pushReadingCount;
	}

	public String getPushImageUrl() {
		return pushImageUrl;
	}

	public void setPushImageUrl(String pushImageUrl) {
		this.pushImageUrl = pushImageUrl;
	}

	public String getPushSmallImageUrl() {
		return pushSmallImageUrl;
	}

	public void setPushSmallImageUrl(String pushSmallImageUrl) {
		this.pushSmallImageUrl = pushSmallImageUrl;
	}

	public String getIsLiked() {
		return isLiked;
	}

	public void setIsLiked(String isLiked) {
		this.isLiked = isLiked;
	}

	public String getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(String isFavorite) {
		this.isFavorite = isFavorite;
	}
}
