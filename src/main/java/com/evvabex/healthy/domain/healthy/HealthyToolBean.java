/*
 * Plain data holder for a health tool entry: an id, a title, a sub-title and a link URL.
 */
package com.evvabex.healthy.domain.healthy;

import com.evvabex.healthy.domain.BaseBean;

public class HealthyToolBean extends BaseBean {
	public String id;
	public String suTitle;
	public String title;
	public String linkUrl;
}
