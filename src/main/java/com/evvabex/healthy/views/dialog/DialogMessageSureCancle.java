/*
 * Builds a confirmation dialog from a layout with title, message, sure and cancel views, and makes
 * the dialog five sixths of the screen wide. No click handlers are set here, so callers attach
 * their own to the views from getSureView and getCancelView, including any dismissing.
 */
package com.evvabex.healthy.views.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evvabex.healthy.R;

/**
 * A confirmation dialog: a title and a message in its own views, and sure/cancel buttons.
 * getEditText() returns the message view.
 */
public class DialogMessageSureCancle extends BaseDialog {

  private TextView mTvTitle;
  private TextView mTvMessage;
  private TextView mTvSure;
  private TextView mTvCancel;

  public DialogMessageSureCancle(Context context) {
    super(context);
    View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_message_sure_cancle, null);
    mTvTitle = dialogView.findViewById(R.id.tv_title);
    mTvMessage = dialogView.findViewById(R.id.tv_message);
    mTvSure = dialogView.findViewById(R.id.tv_sure);
    mTvCancel = dialogView.findViewById(R.id.tv_cancle);
    setContentView(dialogView);
    // The multiplication comes before the integer division, so a 1080 px wide screen gives 1080 *
    // 5 / 6 = 900 px.
    getLayoutParams().width = mContext.getResources().getDisplayMetrics().widthPixels * 5 / 6;
  }

  public void setTitle(String title) {
    mTvTitle.setText(title);
  }

  public TextView getEditText() {
    return mTvMessage;
  }

  public View getSureView() {
    return mTvSure;
  }

  public View getCancelView() {
    return mTvCancel;
  }
}
