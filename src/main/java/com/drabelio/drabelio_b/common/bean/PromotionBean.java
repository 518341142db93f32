/*
 * A read-only promotion record: id, title, start and end time, content, two image fields (img_url
 * and img), status and a detail page link, all strings. No defaults are set, so any field missing
 * from the source stays null.
 */
package com.drabelio.drabelio_b.common.bean;

/**
 * 促销活动
 */
public class PromotionBean {

	private String id;
	private String title;
	private String start_time;
	private String end_time;
	private String content;
	private String img_url;
	private String img;
	private String status;
	private String detail_url;

	public PromotionBean() {
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getContent() {
		return content;
	}

	public String getImg_url() {
		return img_url;
	}

	public String getImg() {
		return img;
	}

	public String getStatus() {
		return status;
	}

	public String getDetail_url() {
		return detail_url;
	}
}
