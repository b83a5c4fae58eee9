/*
 * Carries one home-page article: its text, icon and link, view and favourite counts held as
 * strings, and a favourite flag that defaults to false. Its position defaults to 0.
 */
package com.evvabex.healthy.domain.home;

import com.evvabex.healthy.domain.BaseBean;

public class IndexArticleBean extends BaseBean {

	public String id;
	public String title;
	public String subTitle;
	public String iconPath;
	public String content;
	public String linkUrl;
	//浏览人数
	public String browerNum;
	//收藏人数
	public String favNum;
	//是否收藏
	public boolean isFav = false;
	public int position = 0;

}
