/*
 * A read-only record for one consumption entry or used coupon: card number, amount, date,
 * date-time, face value, use time and dishes, all strings with getters only.
 */
package com.drabelio.drabelio_b.common.bean;

/**
 * 消费记录/已用券
 */
public class CustomerBean {

	private String card_no;
	private String money;
	private String date;
	private String date_time;
	private String face_value;
	private String use_time;
	private String dishes;

	public CustomerBean() {
	}

	public String getCard_no() {
		return card_no;
	}

	public String getMoney() {
		return money;
	}

	public String getDate() {
		return date;
	}

	public String getDate_time() {
		return date_time;
	}

	public String getFace_value() {
		return face_value;
	}

	public String getUse_time() {
		return use_time;
	}

	public String getDishes() {
		return dishes;
	}
}
