package com.elderel.data;

/**
 * 发现推送专家数据解析
 * */
public class FPushExpert {

	private String role;
	private String id;
	private String name;
	private String avatar;
	private String gender;
	private String location;
	private String babies;
	private String title;
	private String professional;
	private int followedNumber;
	private int postNumber;
	private int acceptCommentNumber;
	private int sendCommentNumber;
	private int contributionNumber;
	private int popularityNumber;
	private int unreadMessageCount;
	private int favoriteCount;
	private boolean exit;

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getBabies() {
		return babies;
	}

	public void setBabies(String babies) {
		this.babies = babies;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getProfessional() {
		return professional;
	}

	public void setProfessional(String professional) {
		this.professional = professional;
	}

	public int getFollowedNumber() {
		return followedNumber;
	}

	public void setFollowedNumber(int followedNumber) {
		this.followedNumber = followedNumber;
	}

	public int getPostNumber() {
		return postNumber;
	}

	public void setPostNumber(int postNumber) {
		this.postNumber = postNumber;
	}

	public int getAcceptCommentNumber() {
		return acceptCommentNumber;
	}

	public void setAcceptCommentNumber(int acceptCommentNumber) {
		this.acceptCommentNumber = acceptCommentNumber;
	}

	public int getSendCommentNumber() {
		return sendCommentNumber;
	}

	public void setSendCommentNumber(int sendCommentNumber) {
		this.sendCommentNumber = sendCommentNumber;
	}

	public int getContributionNumber() {
		return contributionNumber;
	}

	public void setContributionNumber(int contributionNumber) {
		this.contributionNumber = contributionNumber;
	}

	public int getPopularityNumber() {
		return popularityNumber;
	}

	public void setPopularityNumber(int popularityNumber) {
		this.popularityNumber = popularityNumber;
	}

	public int getUnreadMessageCount() {
		return unreadMessageCount;
	}

	public void setUnreadMessageCount(int unreadMessageCount) {
		this.unreadMessageCount = unreadMessageCount;
	}

	public int getFavoriteCount() {
		return favoriteCount;
	}

	public void setFavoriteCount(int favoriteCount) {
		this.favoriteCount = favoriteCount;
	}

	public boolean getExit() {
		return exit;
	}

	public void setExit(boolean exit) {
		this.exit = exit;
	}
}
