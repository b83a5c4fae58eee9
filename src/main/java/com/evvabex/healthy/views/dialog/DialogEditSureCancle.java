package com.evvabex.healthy.views.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvabex.healthy.R;

/**
 * A dialog with a title, one edit field and sure/cancel buttons. Callers set the title, attach the
 * button actions and read the field through getEditText().
 */
public class DialogEditSureCancle extends BaseDialog {

  private TextView mTvTitle;
  private EditText mEditText;
  private TextView mTvSure;
  private TextView mTvCancel;

  public DialogEditSureCancle(Context context) {
    super(context);
    View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_edit_sure_cancle, null);
    mTvTitle = dialogView.findViewById(R.id.tv_title);
    mEditText = dialogView.findViewById(R.id.dialogEditText);
    mTvSure = dialogView.findViewById(R.id.tv_sure);
    mTvCancel = dialogView.findViewById(R.id.tv_cancle);
    setContentView(dialogView);
    getLayoutParams().width = mContext.getResources().getDisplayMetrics().widthPixels * 5 / 6;
  }

  public TextView getTitleView() {
    return mTvTitle;
  }

  public EditText getEditText() {
    return mEditText;
  }

  public View getSureView() {
    return mTvSure;
  }

  public View getCancelView() {
    return mTvCancel;
  }
}
