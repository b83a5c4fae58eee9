package com.evvabex.healthy.domain.shopping;

import com.evvabex.healthy.domain.BaseBean;

/**
 * 卡信息
 * 
 */
public class CardItem extends BaseBean {
	/**
	 * 订单编号
	 */
	public String orderNo;

	/**
	 * 订单标题
	 */
	public String title;

	/**
	 * 状态 1为启用 0为没用
	 */
	public int status;

	// 卡号
	public String cardNumber;

	// 卡密
	public String cardPassword;

}
