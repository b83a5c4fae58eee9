/*
 * One settings row. Its itemType selects the layout in getLayoutId, inflate creates that view, and
 * setView fills the title, right-hand text and images according to the same type. Callers must
 * call inflate before setView, as SettingAdapter does. setView keeps the view so the setTitle
 * methods can update the text on screen later. Constructors that take resid add a left icon to
 * Normal rows; the others leave resid at 0.
 */
package com.evvabex.healthy.views.setting;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvabex.healthy.R;
import com.evvabex.healthy.ui.user.UserLogic;
import com.evvabex.healthy.views.IViewAble;
import com.evvabex.libcore.utils.MiscUtil;
import com.evvabex.libcore.utils.images.GlideImageView;

public class SettingItem implements IViewAble {

  /**
   * Background resource for the title_img view, applied only on Normal rows and only when it is
   * above 0.
   */
  int resid;
  String title;
  int id;
  /**
   * Empty by default, so Normal rows show empty right-hand text when none is given.
   */
  String rightContent = "";
  int itemType;
  /**
   * -1 means no image; Image rows then leave img_icon untouched.
   */
  int img_src = -1;
  /**
   * The view last passed to setView. Until it is set, the setTitle methods change only fields.
   */
  View view;
  boolean isEnable = true;
  /**
   * When true, Normal, Title and Exit rows parse the title with Html.fromHtml.
   */
  boolean isHtml = false;

  public SettingItem(int resid,String title, int id, int itemType) {
    this.title = title;
    this.id = id;
    this.itemType = itemType;
    this.resid = resid;
  }

  public SettingItem(int resid, String title,int id, int imgsrc, int itemType) {
    this.title = title;
    this.id = id;
    this.itemType = itemType;
    this.img_src = imgsrc;
    this.resid = resid;
  }

  public SettingItem(int resid, String title, int id, int itemType, boolean isHtml) {
    this.title = title;
    this.id = id;
    this.itemType = itemType;
    this.isHtml = isHtml;
    this.resid = resid;
  }

  public SettingItem(int resid,String title, String rightContent, int id, int itemType) {
    this.title = title;
    this.id = id;
    this.rightContent = rightContent;
    this.itemType = itemType;
    this.resid = resid;
  }

  public SettingItem(String title, int id, int itemType) {
    this.title = title;
    this.id = id;
    this.itemType = itemType;
  }

  public SettingItem(String title, int id, int imgsrc, int itemType) {
    this.title = title;
    this.id = id;
    this.itemType = itemType;
    this.img_src = imgsrc;
  }

  public SettingItem(String title, int id, int itemType, boolean isHtml) {
    this.title = title;
    this.id = id;
    this.itemType = itemType;
    this.isHtml = isHtml;
  }

  public SettingItem(String title, String rightContent, int id, int itemType) {
    this.title = title;
    this.id = id;
    this.rightContent = rightContent;
    this.itemType = itemType;
  }

  public int getImg_src() {
    return img_src;
  }

  public void setImg_src(int img_src) {
    this.img_src = img_src;
  }

  protected boolean isEnable() {
    return isEnable;
  }

  public void setEnable(boolean on) {
    isEnable = on;
  }

  public void onClick(View v){
    if(ItemType.Switch == getItemType()){

    }
  }

  public int getItemType() {
    return itemType;
  }

  public int getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  public String getRightContent() {
    return rightContent;
  }

  /**
   * Only inflates; the returned view stays empty until setView is called on it.
   */
  public View getView(Context context) {
    return inflate(context);
  }

  @Override
  public void setView(Context context, View view) {
    this.view = view;
    TextView title;
    // Title and Exit rows take the else branch. Short_line, Long_line and Other rows match no
    // inner branch and get nothing bound.
    if(getItemType() != ItemType.Title && ItemType.Exit != getItemType()) {
      if(ItemType.Normal == getItemType()){
        TextView rightTitle;
        title = view.findViewById(R.id.title11);
        rightTitle = view.findViewById(R.id.title12);
        if(resid > 0) {
          ImageView imageView = view.findViewById(R.id.title_img);
          if(imageView != null) {
            imageView.setBackgroundResource(resid);
          }
        }
        if (isHtml) {
          title.setText(Html.fromHtml(getTitle()));
        } else {
          title.setText(getTitle());
        }
        rightTitle.setText(getRightContent());
      } else if (ItemType.Switch == getItemType()) {

      } else if (ItemType.Icon == getItemType()) {
        title = view.findViewById(R.id.title11);
        title.setText(getTitle());
        GlideImageView icon = view.findViewById(R.id.icon);
        if(icon != null) {
          // Loads the current user's avatar as a circle, with a local placeholder image.
          icon.loadCircleImage(UserLogic.getUserIcon(), R.mipmap.im_user_avatar_icon);
        }
      } else if (ItemType.Image == getItemType()) {
        // Image rows put the title in title12, not title11.
        title = view.findViewById(R.id.title12);
        ImageView imageView = view.findViewById(R.id.img_icon);
        if(-1 != getImg_src()){
          imageView.setImageResource(getImg_src());
        }
        title.setText(getTitle());
      }
    } else {
      // Title and Exit rows bind only title11.
      title = view.findViewById(R.id.title11);

      if (isHtml) {
        title.setText(Html.fromHtml(getTitle()));
      } else {
        title.setText(getTitle());
      }
    }
  }

  public void setRightContent(String rightContent) {
    this.rightContent = rightContent;
  }

  public void setTitle(String title) {
    this.title = title;
    // Plain text is set even when isHtml is true.
    if(view != null) {
      TextView tv = view.findViewById(R.id.title11);
      tv.setText(getTitle());
    }
  }

  public void setTitle(String title, String content) {
    this.title = title;
    if(view != null) {
      TextView tv = view.findViewById(R.id.title11);
      tv.setText(getTitle());
      tv = view.findViewById(R.id.title12);
      // rightContent is stored only inside this branch, so with no bound view only the title
      // changes.
      this.rightContent = content;
      tv.setText(content);
    }
  }

  @Override
  public View inflate(Context context) {
    // Builds the layout chosen by getLayoutId through MiscUtil.
    return MiscUtil.inflate(getLayoutId());
  }

  public int getLayoutId() {
    // Normal rows, and any type without a case such as Other (8), keep this default layout.
    int layoutid = R.layout.setyitian_item;
    switch (getItemType()) {
      case ItemType.Title:
        layoutid = R.layout.setyitian_item_title;
        break;
      case ItemType.Normal:
        break;
      case ItemType.Short_line:
        layoutid = R.layout.setyitian_item_short_line;
        break;
      case ItemType.Long_line:
        layoutid = R.layout.setyitian_item_long_line;
        break;
      case ItemType.Switch:
        // Switch maps to 0 rather than to a layout resource.
        layoutid = 0;
        break;
      case ItemType.Exit:
        layoutid = R.layout.setyitian_item_exit;
        break;
      case ItemType.Icon:
        layoutid = R.layout.setyitian_item_icon;
        break;
      case ItemType.Image:
        layoutid = R.layout.setyitian_item_image;
        break;
    }
    return layoutid;
  }
}
