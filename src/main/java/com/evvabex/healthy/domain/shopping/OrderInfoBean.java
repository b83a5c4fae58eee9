package com.evvabex.healthy.domain.shopping;

import com.evvabex.healthy.domain.BaseBean;

/**
 * 
 * 订单信息
 * 
 */
public class OrderInfoBean extends BaseBean {

	/**
	 * 订单id
	 */
	public long id;

	/**
	 * 订单编号
	 */
	public String orderNo;

	/**
	 * 用户ID
	 */
	public long uid;

	/**
	 * 订单总金额
	 */
	public long amount;

	/**
	 * 创建时间
	 */
	public long dateline;
	/**
	 * 修改时间
	 */
	public long modifyDate;
	/**
	 * 订单状态(1:待付款;2:待收货;3:待使用;4:已完成;5:已退订;6:已取消;7:已过期;8:已退货)
	 */
	public int status;
	
	/**
	 * 购买用户
	 */
	public String buyUser;
	
	
	/**
	 * 联系方式
	 */
	public String mobile;
	/**
	 * 邮政编码
	 */
	public String postcode;
	/**
	 * 订单类型
	 */
	public String orderType;
	/**
	 * 已售价格
	 */
	public String salePrice;
	
	/**
	 * 机构ID
	 */
	public int institutionId;
	
	/**
	 *机构名称 
	 */
	public String institutionName;
	
	
	/**
	 * 快递名称
	 */
	public String expressName;
	
	/**
	 *快递单号 
	 */
	public String expressNo;
	
	/**
	 * 支付方式
	 */
	public String payType;
	
	/**
	 * 购买产品名称
	 */
	public String productName;
	
	/**
	 * 购买产品id
	 */
	public long productId;

   /**
	 *订单详情中处方单
	 */
	public String imageFile;
	
	/**
	 * 购买地址
	 */
	public String address;
	
	/**
	 * 备注
	 */
	public String comment;

	/**
	 * 下单时间
	 */
	public long orderTime;


	/**
	 * 区别健康哪里购买(sb,os,fd)
	 */
	public String orderStatus;

	/**
	 * 增值服务订单状态
	 */
	public int orderTypeValue;

	/**
	 * This is kept apart from id above, and nothing here ties the two values together. Money
	 * appears both as the long amount and as the strings salePrice, productPrice and
	 * totalMoneyStr. Time appears both as the long orderTime and as the string orderTimeStr, so
	 * callers must keep each pair in step.
	 */
	public long orderId;


	/**
	 * 下单时间
	 */
	public String orderTimeStr;

	/**
	 * 商品单价
	 */
	public String productPrice;

	/**
	 * 订单总金额
	 */
	public String totalMoneyStr;

	/**
	 * 点击跳转链接
	 */
	public String linkUrl;

	/**
	 * 商品链接
	 */
	public String productLink;

	/**
	 * 卡号
	 */
	public String cardNo;
}
