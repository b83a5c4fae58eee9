/*
 * Paints a strip under each row of a RecyclerView except the last one and reserves the same space
 * below that row. The constructor decides once whether a drawable or a filled Paint rectangle is
 * used and fixes the strip height in mSize. Both getItemOffsets and onDraw ask hasDivider, so the
 * gap that is reserved and the strip that is painted always belong to the same rows.
 */
package com.evvabex.libcore.views.pulltorecyclerview.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a horizontal line of a colour or a drawable below every row of a vertical list except the
 * last one. Built with new Builder(context).color(..) or .drawable(..), .size(px), .build().
 * A drawable divider with size 0 takes the drawable's own height.
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint;
    private final Drawable mDrawable;
    private final int mSize;

    private HorizontalDividerItemDecoration(Builder builder) {
        // A non-zero drawable resource takes priority over the colour. Because color() resets
        // drawableRes to 0, whichever of color() and drawable() was called last on the Builder
        // decides the kind of divider.
        if (builder.drawableRes != 0) {
            mDrawable = ContextCompat.getDrawable(builder.context, builder.drawableRes);
            mPaint = null;
            int size = builder.size;
            // A drawable divider with no positive size takes the drawable's own height. A drawable
            // that reports no intrinsic height (-1) is clamped to 0, so nothing is drawn.
            if (size <= 0 && mDrawable != null) {
                size = Math.max(0, mDrawable.getIntrinsicHeight());
            }
            mSize = size;
        } else {
            mDrawable = null;
            mPaint = new Paint();
            mPaint.setColor(builder.color);
            mPaint.setStyle(Paint.Style.FILL);
            // A negative colour size is clamped to 0, which leaves no gap, and onDraw then returns
            // early.
            mSize = Math.max(0, builder.size);
        }
    }

    private boolean hasDivider(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // With 5 items, positions 0 to 3 get a divider and position 4 gets none. Children that
        // report NO_POSITION, or a missing adapter, also get none.
        return position != RecyclerView.NO_POSITION && adapter != null && position < adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is set, and it equals the height of the strip drawn below that
        // row.
        outRect.set(0, 0, 0, hasDivider(view, parent) ? mSize : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mSize <= 0) {
            return;
        }
        // The strip spans the parent's width between its left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip starts below the child's bottom margin and follows its translationY, so it
            // moves with item animations. For example, bottom 200, margin 8 and translation 0 with
            // size 2 give a strip from 208 to 210.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            int bottom = top + mSize;
            if (mDrawable != null) {
                mDrawable.setBounds(left, top, right, bottom);
                mDrawable.draw(c);
            } else {
                c.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }

    public static class Builder {
        private final Context context;
        /**
         * The defaults are a light grey colour and a height of 2 pixels.
         */
        private int color = 0xffe0e0e0;
        private int drawableRes;
        private int size = 2;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder color(int color) {
            this.color = color;
            this.drawableRes = 0;
            return this;
        }

        public Builder drawable(int drawableRes) {
            this.drawableRes = drawableRes;
            return this;
        }

        public Builder size(int size) {
            this.size = size;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
