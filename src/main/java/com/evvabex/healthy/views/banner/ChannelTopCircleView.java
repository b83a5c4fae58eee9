/*
 * Fills a curved arch in one solid color across the screen width. The constructor reads the fill
 * color and arch height from XML attributes and builds the path once. onDraw only fills that path
 * with the shared paint.
 */
package com.evvabex.healthy.views.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.evvabex.healthy.R;
import com.evvabex.libcore.utils.MDeviceTool;
import com.evvabex.libcore.utils.MiscUtil;

public class ChannelTopCircleView extends View {

  int mCircleHeight = MiscUtil.dip2px(30);

  Paint paint = new Paint();

  Path path = new Path();

  public ChannelTopCircleView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    TypedArray typedArray = context
        .obtainStyledAttributes(attrs, R.styleable.ChannelTopCircleView);
    int bgColor = typedArray.getInt(R.styleable.ChannelTopCircleView_ctcBgColor, Color.WHITE);
    mCircleHeight = typedArray
        .getInt(R.styleable.ChannelTopCircleView_ctcCircleHeight, MiscUtil.dip2px(30));
    typedArray.recycle();
    paint.setAntiAlias(true);
    paint.setColor(bgColor);
    path.moveTo(0, mCircleHeight);
    int screenwidth = MDeviceTool.getScreenWidth(getContext());
    // Quadratic curve from (0,h) to (w,h) with its control point at (w/2,0). When filled, it
    // closes back along y=h. The apex sits at h/2, so h=90px peaks at y=45.
    path.quadTo(screenwidth / 2, 0, screenwidth, mCircleHeight);
    path.moveTo(screenwidth, 2 * mCircleHeight);
    path.moveTo(0, 2 * mCircleHeight);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawPath(path, paint);
  }
}
