/*
 * Mutable holder for one article: title, link, abstract, creation date, read count, two image
 * links, a push type and liked and favorite flags. Every field is written only through its setter
 * and read back unchanged; nothing here parses the links or the date.
 */
package com.elderel.data;

/**
 * 专家文章数据解析
 * */
public class ShowData {

	private String id;
	private String articleTitle;
	private String articleURL;
	private String articleAbstract;
	private String createdDate;
	/**
	 * Plain int, zero until set; nothing in this class increments it.
	 */
	private int readingCount;
	private String articleImageUrl;
	/**
	 * Kept apart from articleImageUrl; neither getter falls back to the other link when one is
	 * null.
	 */
	private String articleSmallImageUrl;
	/**
	 * An int whose values this class gives no meaning to; it reads zero until set.
	 */
	private int pushMessageType;
	/**
	 * Both flags are Strings, so callers compare text rather than test a boolean, and neither is
	 * checked against any count.
	 */
	private String isLiked;
	private String isFavorite;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getArticleTitle() {
		return articleTitle;
	}

	public void setArticleTitle(String articleTitle) {
		this.articleTitle = articleTitle;
	}

	public String getArticleURL() {
		return articleURL;
	}

	public void setArticleURL(String articleURL) {
		this.articleURL = articleURL;
	}

	public String getArticleAbstract() {
		return articleAbstract;
	}

	public void setArticleAbstract(String articleAbstract) {
		this.articleAbstract = articleAbstract;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public int getReadingCount() {
		return readingCount;
	}

	public void setReadingCount(int readingCount) {
		this.readingCount = readingCount;
	}

	public String getArticleImageUrl() {
		return articleImageUrl;
	}

	public void setArticleImageUrl(String articleImageUrl) {
		this.articleImageUrl = articleImageUrl;
	}

	public String getArticleSmallImageUrl() {
		return articleSmallImageUrl;
	}

	public void setArticleSmallImageUrl(String articleSmallImageUrl) {
		this.articleSmallImageUrl = articleSmallImageUrl;
	}

	public int getPushMessageType() {
		return pushMessageType;
	}

	public void setPushMessageType(int pushMessageType) {
		this.pushMessageType = pushMessageType;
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
