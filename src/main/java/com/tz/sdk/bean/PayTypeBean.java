/*
 * Payment option whose three fields are set once in the constructor and only read afterwards;
 * Manager.pay builds three of them.
 */
package com.tz.sdk.bean;

/**
 * 支付方式：id 决定图标(1 支付宝, 2 银联, 3 微信)，type 随订单发给服务端
 */
public class PayTypeBean {
	private String id;
	private String name;
	private String type;

	public PayTypeBean(String id, String name, String type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
