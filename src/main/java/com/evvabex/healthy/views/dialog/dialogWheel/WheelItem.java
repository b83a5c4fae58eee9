/*
 * Plain data for one wheel entry; the wheel adapter displays its title.
 */
package com.evvabex.healthy.views.dialog.dialogWheel;

import com.evvabex.healthy.domain.BaseBean;

public class WheelItem extends BaseBean {

  public int position;
  public String title;
  public String id;
  public String name;

}
