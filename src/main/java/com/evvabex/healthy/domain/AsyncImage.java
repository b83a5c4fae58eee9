package com.evvabex.healthy.domain;

/**
 * 首页相关接口
 */
public interface AsyncImage {

	/**
	 * @return 图片地址
	 *
	 */
	public String getUrl();

	/**
	 * @return 图片来源类型
	 *
	 */
	public int getType();

	/**
	 * @return 是否是视频
	 *
	 */
	public boolean isVideo();
}
