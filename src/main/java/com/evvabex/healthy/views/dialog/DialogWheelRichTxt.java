/*
 * A centered dialog that shows WheelItem titles on a scrolling wheel for picking one entry. The
 * constructor stores the list, then build inflates the layout and wires the wheel to an adapter
 * over that list. A listener copies the wheel's index into currentPosition, which getCurrentItem
 * reads. Callers handle confirmation through getSureView, and a tap on rootView dismisses the
 * dialog.
 */
package com.evvabex.healthy.views.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evvabex.healthy.R;
import com.evvabex.healthy.views.dialog.dialogWheel.ArrayListWheelAdapter;
import com.evvabex.healthy.views.dialog.dialogWheel.OnWheelChangedListener;
import com.evvabex.healthy.views.dialog.dialogWheel.WheelItem;
import com.evvabex.healthy.views.dialog.dialogWheel.WheelView;

import java.util.List;

public class DialogWheelRichTxt extends BaseDialog {

  private WheelView mContentWheelView;

  private ArrayListWheelAdapter mArrayWheelAdapter;

  private TextView mTvSure;
  private TextView mTvTitle;

  /**
   * The same list instance backs both the wheel adapter and getCurrentItem.
   */
  private List<WheelItem> contentArr;

  private int currentPosition = 0;

  public DialogWheelRichTxt(Context context, List<WheelItem> contentArr) {
    super(context);
    this.mContext = context;
    this.contentArr = contentArr;
    // Must run after contentArr is set, because the adapter is built from it.
    build();
  }

  private void build() {

    View dialogView = LayoutInflater.from(mContext).inflate(
        R.layout.dialog_wheel_of_txt, null);
    OnWheelChangedListener mWheelListener = new OnWheelChangedListener() {
      public void onChanged(WheelView wheel, int oldValue, int newValue) {
        currentPosition = newValue;
      }
    };

    mContentWheelView = dialogView.findViewById(R.id.wheelView_txt);
    mContentWheelView.setBackgroundResource(R.drawable.transparent_bg);
    mContentWheelView.setWheelBackground(R.drawable.transparent_bg);
    mContentWheelView.setWheelForeground(R.drawable.wheel_val_holo);
    mContentWheelView.setShadowColor(0xffdadcdb, 0x88dadcdb, 0x00dadcdb);
    mArrayWheelAdapter = new ArrayListWheelAdapter(mContext, contentArr);
    mContentWheelView.setViewAdapter(mArrayWheelAdapter);
    // currentPosition is still 0 here, so the wheel opens on the first entry.
    mContentWheelView.setCurrentItem(currentPosition);
    mContentWheelView.addChangingListener(mWheelListener);
    mTvSure = dialogView.findViewById(R.id.tv_sure);
    mTvTitle = dialogView.findViewById(R.id.dialogTitleTxt);
    getLayoutParams().gravity = Gravity.CENTER;
    dialogView.findViewById(R.id.rootView)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            DialogWheelRichTxt.this.dismiss();
          }
        });
    setContentView(dialogView);
  }

  public WheelItem getCurrentItem() {
    // Throws on an empty list, since currentPosition starts at 0 and get(0) fails.
    return contentArr != null ? contentArr.get(currentPosition) : null;
  }

  public void setCurrentPosition(int position) {
    this.currentPosition = position;
    // build, which the constructor runs, creates the adapter, so after construction the wheel is
    // always moved.
    if (mArrayWheelAdapter != null) {
      mContentWheelView.setCurrentItem(currentPosition);
    }
  }

  public WheelView getContentView() {
    return mContentWheelView;
  }

  public View getSureView() {
    return mTvSure;
  }

  public TextView getmTvTitle() {
    return mTvTitle;
  }

}
