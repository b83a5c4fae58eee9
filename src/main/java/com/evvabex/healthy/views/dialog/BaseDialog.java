package com.evvabex.healthy.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.evvabex.healthy.R;

/**
 * Base of the app's dialogs: no window title and a transparent window background, so the content
 * view draws its own panel. Changes made to getLayoutParams() are applied to the window when the
 * dialog is shown.
 */
public class BaseDialog extends Dialog {

  protected Context mContext;

  private WindowManager.LayoutParams mLayoutParams;

  public BaseDialog(Context context) {
    this(context, R.style.BaseDialogStyle);
  }

  public BaseDialog(Context context, int themeResId) {
    super(context, themeResId);
    init(context);
  }

  public BaseDialog(Context context, boolean cancelable,
      DialogInterface.OnCancelListener cancelListener) {
    super(context, cancelable, cancelListener);
    init(context);
  }

  /**
   * alpha is the window's opacity (0 transparent to 1 opaque); gravity places the window.
   */
  public BaseDialog(Context context, float alpha, int gravity) {
    this(context);
    mLayoutParams.alpha = alpha;
    mLayoutParams.gravity = gravity;
  }

  private void init(Context context) {
    mContext = context;
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    Window window = getWindow();
    window.setBackgroundDrawable(new ColorDrawable(0));
    mLayoutParams = window.getAttributes();
    mLayoutParams.gravity = Gravity.CENTER;
  }

  /**
   * The window's layout parameters. Set fields on them before show(); show() applies them.
   */
  public WindowManager.LayoutParams getLayoutParams() {
    return mLayoutParams;
  }

  /**
   * The window fills the screen; the content layout decides where its panel sits.
   */
  public void setFullScreen() {
    mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    mLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    applyLayoutParams();
  }

  /**
   * The window spans the screen width at the bottom, as high as its content.
   */
  public void setFullScreenWidth() {
    mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    mLayoutParams.gravity = Gravity.BOTTOM;
    applyLayoutParams();
  }

  private void applyLayoutParams() {
    getWindow().setAttributes(mLayoutParams);
  }

  @Override
  public void show() {
    applyLayoutParams();
    super.show();
  }
}
