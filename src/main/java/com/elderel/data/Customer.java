/*
 * Gson target for a response with a string code and a nested Data object carrying a token and a
 * role as strings.
 */
package com.elderel.data;

/**
 * 激活返回数据解析（Gson）
 * */
public class Customer {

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

	/**
	 * Static so Gson can build it without an enclosing Customer instance.
	 */
	public static class Data {

		private String token;
		private String role;

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public String getRole() {
			return role;
		}

		public void setRole(String role) {
			this.role = role;
		}
	}
}
