/*
 * A binding result: an int status and a message string, nothing else.
 */
package com.drabelio.drabelio_b.common.bean;

/**
 * 绑定支付宝返回, Gson 解析
 */
public class ZhifubaoResultBean {

	private int status;
	private String msg;

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}
}
