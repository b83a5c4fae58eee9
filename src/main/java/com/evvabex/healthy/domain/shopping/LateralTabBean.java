package com.evvabex.healthy.domain.shopping;

import com.evvabex.healthy.domain.BaseBean;

/**
 * 频道二级标签信息
 * 
 */
public class LateralTabBean extends BaseBean{
    
	//标签ID
	public String id;
	//标签名称
	public String name;
	//点击图标地址
	public String pic_path;

}
