/*
 * Read-only version update info: the latest version name, the apk download address and the update
 * notes, all strings.
 */
package com.drabelio.drabelio_b.common.bean;

/**
 * 版本更新信息 (merchant/about/version_update)
 */
public class UpdateBean {

	// 最新版本名
	private String version;
	// apk 下载地址
	private String url;
	// 更新说明
	private String content;

	public UpdateBean() {
	}

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public String getContent() {
		return content;
	}
}
