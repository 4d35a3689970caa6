package com.example.a7invensun.aseeglasses.utils;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * DrawerLayout 能否用手势滑动抽屉可开关：关掉后它不再拦截和处理触摸，
 * 触摸全部交给子 View，抽屉只能由代码打开或关闭。
 */
public class DrawerLayoutUtil extends DrawerLayout {
    private boolean isScanScroll = true;

    public DrawerLayoutUtil(Context context) {
        super(context);
    }

    public DrawerLayoutUtil(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayoutUtil(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScanScroll(boolean scanScroll) {
        isScanScroll = scanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isScanScroll) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isScanScroll) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
