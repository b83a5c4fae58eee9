package com.evvabex.healthy.domain.user;

import com.evvabex.healthy.domain.BaseBean;

import java.io.Serializable;

/**
 * 用户信息
 * 
 */
public class UserInfoBean extends BaseBean implements Serializable{

	// 用户ID
	public long id;

	// 手机号
	public String userMobile;

	// 注册时间
	public long uid;

	// 注册ID （临时写死，为null）
	public String userId;

	// 如果该字段为"old"表示已经注册过；为"new"则表示新用户
	public String status;

	/**
	 * This is separate from userNick. sex is an int while userSex is a string, and nothing here
	 * keeps the two aligned.
	 */
	public String userName;

	//身份
	public int userType = 1;

	//用户性别
	public int sex;

	//地址
	public String userAddress;

	//用户昵称
	public String userNick;

	//“man”表示男，“woman”表示女
	public String userSex;

	//身份证号
	public String userIdentity;

	//头像
	public String userIcon;
	
}
