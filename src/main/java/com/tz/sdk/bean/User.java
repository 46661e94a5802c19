/*
 * Mutable holder for the user returned after login or registration. id and sessionid are what
 * Manager adds to requests. systemname and ext can be set but have no getters here.
 */
package com.tz.sdk.bean;

/**
 * 登录、注册后服务端返回的用户
 */
public class User {
	private int id;
	private String loginname;
	private String sessionid;
	private String systemname;
	private String phone;
	private String ext;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public void setSystemname(String systemname) {
		this.systemname = systemname;
	}

	/** 绑定的手机号，未绑定时为空 */
	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}
}
