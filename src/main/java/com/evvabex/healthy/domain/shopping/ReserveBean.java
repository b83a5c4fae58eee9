/*
 * Flat data holder for one reservation. It covers the recipient and contact details, the
 * institution and branch, the order and product, card credentials, report data, and status. Most
 * values are kept as plain strings or ints, with no checking.
 */
package com.evvabex.healthy.domain.shopping;

import com.evvabex.healthy.domain.BaseBean;

public class ReserveBean extends BaseBean {
    public int id;

    public String recipient;

    public String reserveDate;

    public String mobile;

    public String address;

    public String reportType;

    public String reportUrl;

    public String picPath;

    public String productLink;

    public String productName;

    public int reserveInstitutionId;

    public String reserveInstitutionName;

    public String reserveInstitutionBranchName;

    public String reserveType;

    public String sex;

    public String identify;

    public String name;

    /**
     * The status is kept twice, as this int and as the reserveStatus string. Nothing in this class
     * keeps the two in step.
     */
    public int reserveStatusValue;

    public String reserveStatus;

    public String cardNo;

    public String cardPassword;

    public int  planType;

    public String institutionName;

    public int institutionId;

    public int uid;

    public int reserveInstitutionBranchId;

    public String orderNo;

    public int userOrderId;

    public int userOrderDetailId;

    public String leftDays;

    public int productId;

	public String comment;
	
	/**
	 * 扩展字段（包含体检和方案）
	 * 
	 * 体检报告仅使用身份证
	 * 健康管理方案仅使用手机号
	 * 
	 */
	public String extensionInfo; 
}
