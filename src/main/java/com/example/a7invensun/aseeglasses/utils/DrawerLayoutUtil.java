/*
 * Adds a switch to DrawerLayout. While setScanScroll(false) is in effect, each gesture is
 * classified at ACTION_DOWN, and only edge drags or gestures made while the start drawer is open
 * reach DrawerLayout's handling. While it is true, every event goes to DrawerLayout unchanged.
 */
package com.example.a7invensun.aseeglasses.utils;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * DrawerLayout 能否用手势滑动抽屉可开关：关掉后它只接管从左边缘开始的滑动（拉出眼图抽屉）
 * 和左抽屉打开时的触摸（把它推回去），其余触摸全部交给子 View，例如在视频上点校准点。
 */
public class DrawerLayoutUtil extends DrawerLayout {
    private static final int EDGE_DP = 20;
    private boolean isScanScroll = true;
    private boolean isEdgeDrag;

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
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // Converts 20 dp to pixels: at density 3, a down with x below 60 counts, and so
                // does any down while the start drawer is open. The result holds until the next
                // ACTION_DOWN.
                isEdgeDrag = ev.getX() < EDGE_DP * getResources().getDisplayMetrics().density
                        || isDrawerOpen(GravityCompat.START);
            }
            if (!isEdgeDrag) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isScanScroll && !isEdgeDrag) {
            // Returning false leaves the event unconsumed, so the drawer does not react to it.
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
