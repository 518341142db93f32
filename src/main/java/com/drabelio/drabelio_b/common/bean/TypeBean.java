/*
 * A read-only restaurant type option: an id and its property_name, both strings.
 */
package com.drabelio.drabelio_b.common.bean;

/**
 * 餐厅类型
 */
public class TypeBean {

	private String id;
	private String property_name;

	public TypeBean() {
	}

	public String getId() {
		return id;
	}

	public String getProperty_name() {
		return property_name;
	}
}
