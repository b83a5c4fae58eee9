/*
 * Contract for objects that inflate their own view and then fill it with data.
 */
package com.evvabex.healthy.views;

import android.content.Context;
import android.view.View;

public interface IViewAble {

  public abstract View inflate(Context context);

  public abstract void setView(Context ctx, View view);

  public View getView(Context ctx);
}
