/*
 * A read-only coupon record: id, type, title, number, end time, use rule, tips, image URL, image
 * id, face value, dishes, status and detail link, thirteen string fields with getters only.
 */
package com.drabelio.drabelio_b.common.bean;

/**
 * 优惠券
 */
public class TicketsBean {

	private String id;
	private String type;
	private String title;
	private String number;
	private String end_time;
	private String use_rule;
	private String warm_tips;
	private String image_url;
	private String img_id;
	/**
	 * The face value is a string, so parse it before any sum or comparison; compared as strings,
	 * "10" sorts before "9".
	 */
	private String face_value;
	private String dishes;
	private String status;
	private String detail_url;

	public TicketsBean() {
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getNumber() {
		return number;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getUse_rule() {
		return use_rule;
	}

	public String getWarm_tips() {
		return warm_tips;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getImg_id() {
		return img_id;
	}

	public String getFace_value() {
		return face_value;
	}

	public String getDishes() {
		return dishes;
	}

	public String getStatus() {
		return status;
	}

	public String getDetail_url() {
		return detail_url;
	}
}
