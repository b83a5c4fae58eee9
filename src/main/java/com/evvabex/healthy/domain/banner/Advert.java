/*
 * Holds the data for one carousel item and exposes it through AsyncImage. getUrl returns the
 * private url, getType returns sourceType, and isVideo checks videoUrl. An instance is built
 * either by obtain, which sets only the url, or by the no-argument constructor followed by setters
 * and writes to the public fields. The selection flag and styleType come from BaseBean.
 */
package com.evvabex.healthy.domain.banner;

import android.text.TextUtils;

import com.evvabex.healthy.domain.AsyncImage;
import com.evvabex.healthy.domain.BaseBean;

import java.util.List;

/**
 * 轮播图片对象
 * 
 */
public class Advert extends BaseBean implements AsyncImage {

	/** 图片描述（动画文字里使用） **/
	public String videoTitle;
	/** 缩略图 **/
	public String thumbImage;
	// 广告Id
	private String id;

	/** 展示统计 **/
	public List<String> imp_trackers;
	/** 点击统计 **/
	public List<String> click_trackers;

	/** 第三方广告Id **/
	public String thirdAdId;

	/** 图片路径 **/
	private String url;
	/** 第三方连接时使用，表示3rd_cat收费广告，ck表示名医广告，3rd_mz表示第三方免费广告 **/
	public String stsType = "CK";
	/** 监测链接 **/
	public String monitorLink;
	/** 友盟分类ID salType **/
	private String cat_id;
	/** 位置 **/
	private String position;
	/** 视频地址 **/
	public String videoUrl;
	/** 广告标题 **/
	private String title;
	/** 链接类型 **/
	private String linktype;
	public String saleType;
	/** 跳转地址 **/
	private String linkurl;
	/** 专题id **/
	private String topic_id;
	/** 广告来源类型 **/
	public int sourceType = 0;

	/**
	 * Only url is set here, so the result keeps every default: stsType stays "CK", sourceType
	 * stays 0, and isVideo is false until videoUrl is filled in.
	 */
	public static final Advert obtain(String url) {
		Advert advert = new Advert();
		advert.url = url;
		return advert;
	}

	@Override
	public String getUrl() {
		return url;
	}

	/**
	 * Reports sourceType. stsType and saleType play no part in the value returned.
	 */
	@Override
	public int getType() {
		return sourceType;
	}

	/**
	 * A null or zero-length videoUrl gives false, as TextUtils.isEmpty treats both as empty. The
	 * url field has no effect on the result.
	 */
	@Override
	public boolean isVideo() {
		return !TextUtils.isEmpty(videoUrl);
	}

	public Advert() {
		super();
	}

	public String getCat_id() {
		return cat_id;
	}

	public void setCat_id(String cat_id) {
		this.cat_id = cat_id;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLinkurl() {
		return linkurl;
	}

	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}

	public String getTopic_id() {
		return topic_id;
	}

	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}

	public String getLinktype() {
		return linktype;
	}

	public void setLinktype(String linktype) {
		this.linktype = linktype;
	}

	/**
	 * Lists only the category, url, position, id, title, link and topic fields. Video, tracker,
	 * third-party and sale fields are left out.
	 */
	@Override
	public String toString() {
		return "Advert [cat_id=" + cat_id + ", url=" + url + ", position=" + position + ", id=" + id + ", title=" + title + ", linkurl=" + linkurl
				+ ", topic_id=" + topic_id + ", linktype=" + linktype + "]";
	}

}
