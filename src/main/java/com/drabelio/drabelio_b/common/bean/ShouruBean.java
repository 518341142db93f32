/*
 * An income detail response: the total is parsed as a double, while each entry's title, time and
 * money stay strings, so only the total is numeric.
 */
package com.drabelio.drabelio_b.common.bean;

import java.util.List;

/**
 * 收入明细, Gson 解析
 */
public class ShouruBean {

	private double total_money;
	private List<DataEntity> data;

	public double getTotal_money() {
		return total_money;
	}

	public List<DataEntity> getData() {
		return data;
	}

	public static class DataEntity {
		private String title;
		private String time;
		private String money;

		public String getTitle() {
			return title;
		}

		public String getTime() {
			return time;
		}

		public String getMoney() {
			return money;
		}
	}
}
