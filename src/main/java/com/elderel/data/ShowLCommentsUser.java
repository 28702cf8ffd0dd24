/*
 * Mutable holder for the user behind a detail-page comment: role, id, name, avatar, location and
 * four integer tallies. All fields start null or zero, and setters store values unchecked.
 */
package com.elderel.data;

/**
 * 问题详情评论用户数据
 * */
public class ShowLCommentsUser {

	private String role;
	private String id;
	private String name;
	private String avatar;
	private String location;
	/**
	 * This and the three tallies below are plain ints with no bound enforced; a negative value is
	 * stored as given.
	 */
	private int followedNumber;
	private int sendCommentNumber;
	private int contributionNumber;
	/**
	 * Stored here as a snapshot; nothing in this class changes it after the setter runs.
	 */
	private int unreadMessageCount;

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

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getFollowedNumber() {
		return followedNumber;
	}

	public void setFollowedNumber(int followedNumber) {
		this.followedNumber = followedNumber;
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

	public int getUnreadMessageCount() {
		return unreadMessageCount;
	}

	public void setUnreadMessageCount(int unreadMessageCount) {
		this.unreadMessageCount = unreadMessageCount;
	}
}
