package com.evvabex.healthy.domain.home;

/**
 * 菜单/分类项: icon is a remote image url (null means the local drawable imgId is shown),
 * url is the link it opens, tname holds the category image url of the mall strip.
 */
public class ToolBean {

    private int id;
    private String title;
    private String icon;
    private String url;
    private int imgId;
    private int isNew;
    private String tname;

    public ToolBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getImgId() {
        return imgId;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public int getIsNew() {
        return isNew;
    }

    public String getTname() {
        return tname;
    }

    public void setTname(String tname) {
        this.tname = tname;
    }
}
