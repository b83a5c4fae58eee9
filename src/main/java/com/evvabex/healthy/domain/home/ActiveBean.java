package com.evvabex.healthy.domain.home;

import com.evvabex.healthy.domain.BaseBean;

/**
 * Activity item; startDate and endDate are longs, while userCount is kept as a string.
 */
public class ActiveBean extends BaseBean {

    /**
     * 活动id
     */
    public String id;
    /**
     * 活动标题
     */
    public String title;
    /**
     * 图片
     */
    public String picPath;
    /**
     * 链接
     */
    public String linkUrl;
    public int joined;
    //活动状态 1-开始 2-结束
    public int status;
    //开始时间
	public long startDate;
	//结束时间
	public long endDate;
	//参与人数
    public String userCount;

}
