/*
 * A Serializable restaurant list entry with id, name, address, phone, content, status and logo
 * URL. It is a smaller set than the fields EditRestaurantBean holds, and all of them are read-only
 * strings.
 */
package com.drabelio.drabelio_b.common.bean;

import java.io.Serializable;

/**
 * 餐厅列表项 (corp)
 */
public class RestaurantBean implements Serializable {

	private String id;
	private String name;
	private String address;
	private String phone;
	private String content;
	private String status;
	private String logo_url;

	public RestaurantBean() {
	}

	public String getId() {
		return id;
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

	public String getContent() {
		return content;
	}

	public String getStatus() {
		return status;
	}

	public String getLogo_url() {
		return logo_url;
	}
}
