/*
 * Wraps a ThreeBounce drawable in the dialog's image view and couples its animation to the
 * dialog's lifecycle: it starts when the dialog starts and stops when it stops. setLoadingText
 * shows the text view only when there is text.
 */
package com.evvabex.healthy.views.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvabex.healthy.R;
import com.evvabex.healthy.views.dialog.style.ThreeBounce;

/**
 * A small panel with three bouncing dots and a text, shown while work runs. The dots animate only
 * while the dialog is showing.
 */
public class LoadingDialog extends BaseDialog {

  private TextView mTvLoading;
  private ThreeBounce mSprite;

  public LoadingDialog(Context context) {
    super(context);
    View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_loading_layout, null);
    mTvLoading = dialogView.findViewById(R.id.loadingText);
    mSprite = new ThreeBounce();
    // The dots are drawn in opaque white.
    mSprite.setColor(0xFFFFFFFF);
    ((ImageView) dialogView.findViewById(R.id.loadingImage)).setImageDrawable(mSprite);
    setContentView(dialogView);
  }

  public void setLoadingText(String text) {
    mTvLoading.setText(text);
    // A null or empty text hides the view entirely, so it takes no space under the dots.
    mTvLoading.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Started after super.onStart() and stopped before super.onStop(), so the animator runs only
    // between these two calls.
    mSprite.start();
  }

  @Override
  protected void onStop() {
    mSprite.stop();
    super.onStop();
  }
}
