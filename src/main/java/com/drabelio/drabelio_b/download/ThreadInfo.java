/*
 * An immutable snapshot of one download thread: its id, URL, total length and finished length.
 * Both lengths are ints, which caps them at 2,147,483,647.
 */
package com.drabelio.drabelio_b.download;

/**
 * 下载线程信息: 线程id, 地址, 文件长度, 已完成长度
 */
public class ThreadInfo {
	private int id;
	private String url;
	private int length;
	private int finish;

	public ThreadInfo(int id, String url, int length, int finish) {
		this.id = id;
		this.url = url;
		this.length = length;
		this.finish = finish;
	}

	public int getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public int getLength() {
		return length;
	}

	public int getFinish() {
		return finish;
	}
}
