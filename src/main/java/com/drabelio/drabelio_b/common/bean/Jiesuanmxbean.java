/*
 * A settlement detail response: a list of entries, each with the settlement time, amount and
 * period as strings, and no status field.
 */
package com.drabelio.drabelio_b.common.bean;

import java.util.List;

/**
 * 结算明细, Gson 解析
 */
public class Jiesuanmxbean {

	private List<DataEntity> data;

	public List<DataEntity> getData() {
		return data;
	}

	public static class DataEntity {
		private String clear_time;
		private String money;
		private String clear_period;

		public String getClear_time() {
			return clear_time;
		}

		public String getMoney() {
			return money;
		}

		public String getClear_period() {
			return clear_period;
		}
	}
}
