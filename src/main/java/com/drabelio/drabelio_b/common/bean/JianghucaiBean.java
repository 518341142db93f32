/*
 * A response wrapper with an int status and a list of check records, each holding a check code,
 * check time, title and money as strings; data stays null when the response has no list.
 */
package com.drabelio.drabelio_b.common.bean;

import java.util.List;

/**
 * 江湖菜(团购)验证记录, Gson 解析
 */
public class JianghucaiBean {

	private int status;
	private List<DataEntity> data;

	public int getStatus() {
		return status;
	}

	public List<DataEntity> getData() {
		return data;
	}

	public static class DataEntity {
		private String check_code;
		private String check_time;
		private String title;
		private String money;

		public String getCheck_code() {
			return check_code;
		}

		public String getCheck_time() {
			return check_time;
		}

		public String getTitle() {
			return title;
		}

		public String getMoney() {
			return money;
		}
	}
}
