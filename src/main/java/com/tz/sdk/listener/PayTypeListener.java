package com.tz.sdk.listener;

import com.tz.sdk.bean.PayTypeBean;

/**
 * 支付类型的回调
 *
 */
public interface PayTypeListener {
	/***
	 * 点击支付方式回调
	 * @param bean
	 */
	public void onType(PayTypeBean bean);
}
