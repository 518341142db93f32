/*
 * A verification response with an int status, a message and a nested data object holding title,
 * money and image URL; data is null when the response leaves it out, so callers must null-check
 * it.
 */
package com.drabelio.drabelio_b.common.bean;

/**
 * 团购码验证返回, Gson 解析
 */
public class VerificationResultBean {

	private int status;
	private String msg;
	private DataEntity data;

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public DataEntity getData() {
		return data;
	}

	public static class DataEntity {
		private String title;
		private String money;
		private String image_url;

		public String getTitle() {
			return title;
		}

		public String getMoney() {
			return money;
		}

		public String getImage_url() {
			return image_url;
		}
	}
}
