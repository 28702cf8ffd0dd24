/*
 * Gson target for a response with a string code and a nested Data object of string id, role,
 * token, name and avatar.
 */
package com.elderel.data;

import com.google.gson.annotations.SerializedName;

/**
 * 登录返回数据解析（Gson）
 * */
public class LogEntity {

	private String code;
	private Data data;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data {

		/**
		 * Gson fills id from either the key id or ID, and writes it back as id.
		 */
		@SerializedName(value = "id", alternate = {"ID"})
		private String id;
		private String role;
		private String token;
		private String name;
		private String avatar;

		/**
		 * The accessors are named getID and setID, but Gson reads the field directly, so their
		 * names do not affect parsing.
		 */
		public String getID() {
			return id;
		}

		public void setID(String id) {
			this.id = id;
		}

		public String getRole() {
			return role;
		}

		public void setRole(String role) {
			this.role = role;
		}

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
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
	}
}
