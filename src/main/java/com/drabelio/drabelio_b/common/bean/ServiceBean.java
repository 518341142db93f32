/*
 * A read-only pair of an id and a name, both kept as strings.
 */
package com.drabelio.drabelio_b.common.bean;

/**
 * 特色服务/适合环境
 */
public class ServiceBean {

	private String id;
	private String name;

	public ServiceBean() {
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
