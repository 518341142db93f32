/*
 * A Serializable seat reservation record: id, order number, contact mobile and name, arrival time,
 * party size, remark, box flag, status, payment flag and creation time. Every field is a String
 * with only a getter, so callers must parse numbers and flags themselves, and an absent field
 * reads as null.
 */
package com.drabelio.drabelio_b.common.bean;

import java.io.Serializable;

/**
 * 订座订单
 */
public class OrderSeatBean implements Serializable {

	private String id;
	private String order_no;
	private String mobile;
	private String name;
	private String arrive_time;
	private String person_num;
	private String remark;
	private String is_box;
	private String status;
	private String is_pay;
	private String created;

	public OrderSeatBean() {
	}

	public String getId() {
		return id;
	}

	public String getOrder_no() {
		return order_no;
	}

	public String getMobile() {
		return mobile;
	}

	public String getName() {
		return name;
	}

	public String getArrive_time() {
		return arrive_time;
	}

	public String getPerson_num() {
		return person_num;
	}

	public String getRemark() {
		return remark;
	}

	public String getIs_box() {
		return is_box;
	}

	public String getStatus() {
		return status;
	}

	public String getIs_pay() {
		return is_pay;
	}

	public String getCreated() {
		return created;
	}
}
