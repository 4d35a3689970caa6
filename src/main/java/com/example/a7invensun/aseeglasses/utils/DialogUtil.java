/*
 * Builds one non-cancelable AlertDialog from a layout and sizes its window relative to the screen.
 * initDialog must run first, because every other method uses the dialog it creates. The sizing
 * methods return this, so calls can be chained before show().
 */
package com.example.a7invensun.aseeglasses.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;

public class DialogUtil {
    public static final float DIALOG_HEIGHT = 0.87f;
    public static final float DIALOG_WIDTH = 0.69f;
    private static final String TAG = "Asapp_DialogUtil";
    private Context mContext;
    private AlertDialog dialog;

    public DialogUtil(Context context) {
        mContext = context;
    }


    public View initDialog(int theme, int layoutResID) {
        // A theme of 0 means the builder's default theme; any other value is passed as a style
        // resource.
        if (theme == 0) {
            dialog = new AlertDialog.Builder(mContext).create();
        } else {
            dialog = new AlertDialog.Builder(mContext, theme).create();
        }
        View view = View.inflate(mContext, layoutResID, null);
        // Binds ButterKnife-annotated members of this object to views inside the inflated layout.
        ButterKnife.bind(this, view);
        dialog.setView(view);

        // The user cannot close it with back or an outside tap, so dismiss() has to be called.
        dialog.setCancelable(false);
        return view;
    }

    public DialogUtil show() {
        dialog.show();
        return this;
    }

    public DialogUtil getAttributeSize(int layoutBackground) {
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(layoutBackground);
        DisplayMetrics d = mContext.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // With LEFT gravity, lp.x is measured from the screen's left edge. On a 1920x1080 screen
        // the size is 1324x939 and x is (1440 - 1324) / 2 = 58, so the dialog is centred within
        // the left three quarters of the width.
        dialogWindow.setGravity(Gravity.CENTER | Gravity.LEFT);
        //dialog total height
        lp.height = (int) (d.heightPixels * DIALOG_HEIGHT);
        //dialog total width
        lp.width = (int) (d.widthPixels * DIALOG_WIDTH);
        // lp.x represents distance between dialog left edge and home left edge
        lp.x = (int) ((0.75f * d.widthPixels - lp.width) / 2);
        dialogWindow.setAttributes(lp);
        return this;
    }

    public DialogUtil getHintSize() {
        Window dialogWindow = dialog.getWindow();
        DisplayMetrics d = mContext.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // Dividing by 1.3 gives about 77% of each side, e.g. 1476x830 on 1920x1080, centred on
        // screen.
        lp.height = (int) (d.heightPixels / 1.3);
        lp.width = (int) (d.widthPixels / 1.3);
        dialogWindow.setAttributes(lp);
        return this;
    }


    public void dismiss(){
        dialog.dismiss();
    }
}
