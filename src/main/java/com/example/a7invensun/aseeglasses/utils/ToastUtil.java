/*
 * Builds and immediately shows a short-duration toast for the given context and message text.
 */
package com.example.a7invensun.aseeglasses.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 短时 Toast 提示
 */
public class ToastUtil {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
