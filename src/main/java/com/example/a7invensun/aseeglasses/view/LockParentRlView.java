/*
 * Relative layout that keeps touches from reaching its children until setBright(true) unlocks it,
 * and setBright(false) locks it again.
 */
package com.example.a7invensun.aseeglasses.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class LockParentRlView extends RelativeLayout {
    public LockParentRlView(Context context) {
        super(context);
    }

    public LockParentRlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockParentRlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean isBright;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // isBright starts false, so touches are intercepted until setBright(true) is called.
        if (!isBright)
            return true;
        // Once it is unlocked, interception falls back to the normal RelativeLayout rule, so
        // children get touches as usual.
        return super.onInterceptTouchEvent(ev);
    }

    public void setBright(boolean bright) {
        isBright = bright;
    }
}
