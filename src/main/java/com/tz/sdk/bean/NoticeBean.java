/*
 * Plain holder for one notice: a name, the page url and detail text, read and written through
 * getters and setters.
 */
package com.tz.sdk.bean;

/**
 * 公告，url 为公告页面
 */
public class NoticeBean {
	private String name;
	private String url;
	private String detail;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
