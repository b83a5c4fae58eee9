/*
 * Adds a clear icon to an AppCompatEditText as its right compound drawable. The text watcher and
 * onFocusChanged both call updateClearButton, which sets or removes the icon, and onTouchEvent
 * empties the text when a touch ends over the icon.
 */
package com.evvabex.libcore.views.textview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * An input with a clear button at its right end, shown while it has focus and text; a tap on the
 * button empties the input.
 */
public class DeletableEditText extends AppCompatEditText {

    private Drawable mClearDrawable;

    public DeletableEditText(Context context) {
        this(context, null);
    }

    public DeletableEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public DeletableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mClearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        if (mClearDrawable != null) {
            // The icon is a square of 1.2 times the text size, so 40 px text gives 48 px. Bounds
            // must be set because setCompoundDrawables uses the drawable's existing bounds.
            int size = (int) (getTextSize() * 1.2f);
            mClearDrawable.setBounds(0, 0, size, size);
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // This is applied once at construction. Without focus the icon stays off.
        updateClearButton();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearButton();
    }

    private void updateClearButton() {
        if (mClearDrawable == null) {
            return;
        }
        boolean show = hasFocus() && getText() != null && getText().length() > 0;
        Drawable[] d = getCompoundDrawables();
        // The left, top and bottom drawables are kept; only the right one is replaced.
        setCompoundDrawables(d[0], d[1], show ? mClearDrawable : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            int right = getWidth() - getPaddingRight();
            // The hit area runs from the icon's width left of the right padding edge up to the
            // view's right edge. For example, width 600, right padding 20 and a 48 px icon accept
            // x from 532 to 600.
            if (event.getX() >= right - mClearDrawable.getBounds().width() && event.getX() <= getWidth()) {
                setText("");
                // Returning true consumes the up event, so the superclass does not handle this
                // touch.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
