/*
 * A Serializable message record. Only title, content and time can be read back; id, type, status
 * and created have setters but no getters, so code outside this class cannot read them. time and
 * created are separate fields, and neither is derived from the other here.
 */
package com.drabelio.drabelio_b.common.bean;

import java.io.Serializable;

/**
 * 消息
 */
public class MessageBean implements Serializable {

	private String id;
	private String title;
	private String content;
	private String type;
	private String status;
	private String created;
	private String time;

	public MessageBean() {
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
