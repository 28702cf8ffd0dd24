/*
 * Gson target for one expert entry: string id, name, avatar, location, professional, introduction
 * and home illustration fields, plus article and contribution counts as ints.
 */
package com.elderel.data;

import com.google.gson.annotations.SerializedName;

/**
 * 专家列表数据解析（Gson）
 * */
public class ExpertList {

	private String id;
	private String name;
	private String avatar;
	private String location;
	private String professional;
	private String introduction;
	/**
	 * homeIllustration is a plain string with no name mapping, read from the key of the same name.
	 */
	private String homeIllustration;
	/**
	 * On reading, Gson fills articleNumber from either the key articleNumber or the key
	 * aticleNumber; on writing it always uses articleNumber. If both keys appear, the one read
	 * last wins.
	 */
	@SerializedName(value = "articleNumber", alternate = {"aticleNumber"})
	private int articleNumber;
	/**
	 * Has no alternate name, so only the exact key contributionNumber fills it; otherwise it stays
	 * 0.
	 */
	private int contributionNumber;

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

	public String getProfessional() {
		return professional;
	}

	public void setProfessional(String professional) {
		this.professional = professional;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getHomeIllustration() {
		return homeIllustration;
	}

	public void setHomeIllustration(String homeIllustration) {
		this.homeIllustration = homeIllustration;
	}

	public int getArticleNumber() {
		return articleNumber;
	}

	public void setArticleNumber(int articleNumber) {
		this.articleNumber = articleNumber;
	}

	public int getContributionNumber() {
		return contributionNumber;
	}

	public void setContributionNumber(int contributionNumber) {
		this.contributionNumber = contributionNumber;
	}
}
