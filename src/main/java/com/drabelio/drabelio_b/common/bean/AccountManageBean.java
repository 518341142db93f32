/*
 * A read-only holder for the wallet account summary: total consumption, the amounts waiting for
 * and already settled, and the Alipay and WeChat Pay accounts. All of these are kept as strings,
 * so any arithmetic needs parsing first.
 */
package com.drabelio.drabelio_b.common.bean;

/**
 * 钱包账户信息 (get_pay_account 的 data)
 */
public class AccountManageBean {

	private String total_consume;
	private String wait_settle;
	private String has_settle;
	private String alipay_account;
	private String wechat_pay;

	public AccountManageBean() {
	}

	public String getTotal_consume() {
		return total_consume;
	}

	public String getWait_settle() {
		return wait_settle;
	}

	public String getHas_settle() {
		return has_settle;
	}

	public String getAlipay_account() {
		return alipay_account;
	}

	public String getWechat_pay() {
		return wechat_pay;
	}
}
