/*
 * Opens the end-side drawer of the DrawerLayout passed to initEvent, using the drawer's normal
 * opening animation.
 */
package com.example.a7invensun.aseeglasses.utils;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

/**
 * 右侧菜单栏：抽屉布局里 layout_gravity 为 end 的抽屉（录制界面的 video_right_drawer_layout，
 * 被试界面的 right_drawer_layout）。录制界面的抽屉不能用手势拉出，菜单由这里打开。
 */
public class MenuBar {
    private Context mContext;

    public MenuBar(Context context) {
        mContext = context;
    }

    public void initEvent(DrawerLayout drawerLayout) {
        drawerLayout.openDrawer(GravityCompat.END);
    }
}
