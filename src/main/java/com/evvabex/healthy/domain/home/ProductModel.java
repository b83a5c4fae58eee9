/*
 * Describes one product: its titles, content, prices, a picture model, its favourite state and a
 * link. It can be serialized. clone gives a copy whose fields start with the same values as the
 * original's. The one exception is the picture model, which is cloned in turn, so a change made
 * inside one copy's picture model does not reach the other copy. Both position and stateType
 * default to 0, and realProductPrice defaults to 0.
 */
package com.evvabex.healthy.domain.home;

import com.evvabex.healthy.domain.BaseBean;
import com.evvabex.healthy.domain.banner.PictureModel;

import java.io.Serializable;

public class ProductModel extends BaseBean implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;
    /**
     * 商品id
     */
    public String id = "";
    /**
     * 商品标题
     */
    public String title;
    /**
     * 商品推荐简介
     */
    public String recommendTitle;
    /**
     * 商品详细内容
     */
    public String content;
    /**
     * 商品价格
     */
    public String productPrice;

    /**
     * 商品实际价格
     */
    public double realProductPrice = 0 ;

    /**
     * 商品显示代金券价格
     */
    public String salePrice;


    /**
     * 代金券类型
     */
    public String productTypeId;
    /**
     * 显示商品标签
     */
    public String productBand;
    public int txtColor = 0;
    /**
     * 标品图片 串
     */
    public PictureModel mPictureModel;

    public String picPath;

    /**
     * 商品收藏数
     */
    public String saveNum;

    //是否收藏
    public int wishStatus;

    /**
     * 机构名称
     */
    public String institutionName;

   //用于mainfragment首页中判断跳到哪个频道页面上
    public int position = 0;

    /**
     *机构主页用于判断商品是否显示“立即购买”
     */
    public int stateType = 0;

    /**
     * 跳转链接
     */
    public String linkUrl;

    /**
     * super.clone makes a field-by-field copy, and the picture model is then replaced with its own
     * clone. A null picture model stays null. If super.clone throws, the exception is printed,
     * copy stays null, and null is returned.
     */
    @Override
    public ProductModel clone(){
        ProductModel copy=null;
        try{
            copy = (ProductModel)super.clone();
        }catch(CloneNotSupportedException e){
            System.out.println(e.toString());
        }
        if(copy!=null){
            copy.mPictureModel = this.mPictureModel == null ? null : this.mPictureModel.clone();
        }
        return copy;
    }
}
