/*
 * Holds only the id returned for an uploaded image.
 */
package com.drabelio.drabelio_b.common.bean;

/**
 * 上传图片返回 (imgage)
 */
public class UpImageBean {

	private String id;

	public UpImageBean() {
	}

	public String getId() {
		return id;
	}
}
