/*
 * A dish category record holding the id, name, weekdays, owner id, restaurant id, sort order and
 * creation time, all as strings. It is Serializable, so a category can travel in an Intent or
 * Bundle. It has no setters, so the fields come only from the constructor or from deserialization.
 */
package com.drabelio.drabelio_b.common.bean;

import java.io.Serializable;

/**
 * 菜品分类
 */
public class CategroyBean implements Serializable {

	private String id;
	private String name;
	private String weekdays;
	private String buser_id;
	private String corp_id;
	private String sort_order;
	private String created;

	public CategroyBean() {
	}

	/**
	 * The arguments follow the field order; since all seven are strings, the compiler will not
	 * catch two of them swapped, such as weekdays and buser_id.
	 */
	public CategroyBean(String id, String name, String weekdays, String buser_id, String corp_id, String sort_order, String created) {
		this.id = id;
		this.name = name;
		this.weekdays = weekdays;
		this.buser_id = buser_id;
		this.corp_id = corp_id;
		this.sort_order = sort_order;
		this.created = created;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getWeekdays() {
		return weekdays;
	}

	public String getBuser_id() {
		return buser_id;
	}

	public String getCorp_id() {
		return corp_id;
	}

	public String getSort_order() {
		return sort_order;
	}

	public String getCreated() {
		return created;
	}
}
