/*
 * Relative layout that can block touches to its children and, while blocked, show an optional
 * toast message. setClick toggles the blocking and clickMessage sets the message. The two are
 * independent, so the message persists across toggles.
 */
package com.example.a7invensun.aseeglasses.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.example.a7invensun.aseeglasses.utils.ToastUtil;

public class RelativeLayoutFocus extends RelativeLayout {
    public RelativeLayoutFocus(Context context) {
        super(context);
    }

    public RelativeLayoutFocus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayoutFocus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RelativeLayoutFocus(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * when false, touches are intercepted and the hint is shown instead
     */
    private boolean isclick = true;

    private String hint = null;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isclick) {
            // A null hint still blocks the touch but shows nothing.
            if (hint != null)
                ToastUtil.showToast(getContext(), hint);
            // Returning true keeps this event away from the children.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Passing null clears the message, so blocked touches stay silent.
     */
    public void clickMessage(String message) {
        hint = message;
    }

    public void setClick(boolean click) {
        isclick = click;
    }

}
