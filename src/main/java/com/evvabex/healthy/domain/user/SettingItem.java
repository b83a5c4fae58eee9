/*
 * Entry in a settings list that holds only a title, plus the style and selection state from
 * BaseBean.
 */
package com.evvabex.healthy.domain.user;

import com.evvabex.healthy.domain.BaseBean;

public class SettingItem extends BaseBean {
	
	public String title;
	
}
