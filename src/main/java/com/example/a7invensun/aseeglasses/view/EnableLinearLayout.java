/*
 * Linear layout that can switch all its direct children between an active and an inactive look and
 * can block touches to them. setClick flips a flag that onInterceptTouchEvent reads, then updates
 * each child. The setEnabled and setClickable overrides only pass through to the base class.
 */
package com.example.a7invensun.aseeglasses.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class EnableLinearLayout extends LinearLayout {
    public EnableLinearLayout(Context context) {
        super(context);
    }

    public EnableLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EnableLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
    }

    /**
     * Starts true, so children receive touches until setClick(false) is called.
     */
    boolean isclick = true;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true takes the touch away from the children, so none of them can react while
        // clicking is off.
        if (!isclick)
            return true;
        return super.onInterceptTouchEvent(event);
    }

    public void setClick(boolean click) {
        isclick = click;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            if (childView instanceof AppCompatCheckBox) {
                childView.setEnabled(click);
            } else {
                childView.setSelected(click);
            }
        }
    }
}
