/*
 * A read-only holder for a restaurant's editable profile: name, address, phone, hours, discount
 * and its explanation, three image fields, status, content, recommended dishes and rooms. Type,
 * special services and environment each appear twice, once as a plain field and once as a _text
 * field. Every field is a String with only a getter.
 */
package com.drabelio.drabelio_b.common.bean;

/**
 * 餐厅编辑信息 (corp)
 */
public class EditRestaurantBean {

	private String name;
	private String address;
	private String phone;
	private String hours;
	private String discount;
	private String discountexplain;
	private String img;
	private String environment_img;
	private String logo_url;
	private String status;
	private String corptype;
	/**
	 * Each of corptype, speserv and environ has a _text partner, and this class keeps the two
	 * independent, so nothing here keeps a pair in step.
	 */
	private String speserv;
	private String environ;
	private String corptype_text;
	private String speserv_text;
	private String environ_text;
	private String reccooks;
	private String content;
	private String rooms;

	public EditRestaurantBean() {
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}

	public String getHours() {
		return hours;
	}

	public String getDiscount() {
		return discount;
	}

	public String getDiscountexplain() {
		return discountexplain;
	}

	public String getImg() {
		return img;
	}

	public String getEnvironment_img() {
		return environment_img;
	}

	public String getLogo_url() {
		return logo_url;
	}

	public String getStatus() {
		return status;
	}

	public String getCorptype() {
		return corptype;
	}

	public String getSpeserv() {
		return speserv;
	}

	public String getEnviron() {
		return environ;
	}

	public String getCorptype_text() {
		return corptype_text;
	}

	public String getSpeserv_text() {
		return speserv_text;
	}

	public String getEnviron_text() {
		return environ_text;
	}

	public String getReccooks() {
		return reccooks;
	}

	public String getContent() {
		return content;
	}

	public String getRooms() {
		return rooms;
	}
}
