/*
 * Builds a PopupWindow from settings collected by a Builder: the content view, wrap-or-match flags
 * for width and height, focus and outside-touch flags, and an optional listener. build() creates
 * the window and lets the listener bind controls in the content view before anything is shown.
 * show() centers the popup on the decor view of the Activity that owns the content view's context,
 * and isShowing and dismiss pass straight through to the window.
 */
package com.example.a7invensun.aseeglasses.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 居中显示在所在 Activity 窗口上的弹窗（激活弹窗用）。build() 时建好 PopupWindow，
 * 并把内容 View 交给 CustomPopupWindowListener.initPopupView 绑定控件。
 */
public class CustomPopupWindow {
    private PopupWindow popupWindow;
    private View contentView;

    private CustomPopupWindow(Builder builder) {
        contentView = builder.contentView;
        // Each flag picks WRAP_CONTENT when true and MATCH_PARENT when false, and both flags
        // default to wrap.
        popupWindow = new PopupWindow(contentView,
                builder.isWidthWrap ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
                builder.isHeightWrap ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(builder.isFocus);
        popupWindow.setOutsideTouchable(builder.isOutsideTouch);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (builder.listener != null) {
            // Runs inside build(), so controls are bound once per built popup, not on each show().
            builder.listener.initPopupView(contentView);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * With a null root, the layout params on the layout's root tag are not applied, so the popup's
     * size comes from the builder flags.
     */
    public static View inflateView(Context context, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    /**
     * Shows the popup in the middle of the window of the activity whose context inflated the
     * content view.
     */
    public void show() {
        // The content view must have been inflated with an Activity context, or this cast throws
        // ClassCastException.
        View parent = ((Activity) contentView.getContext()).getWindow().getDecorView();
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public interface CustomPopupWindowListener {
        void initPopupView(View contentView);
    }

    public static class Builder {
        private View contentView;
        private boolean isWidthWrap = true;
        private boolean isHeightWrap = true;
        /**
         * Focus and outside touch stay false unless they are set.
         */
        private boolean isFocus;
        private boolean isOutsideTouch;
        private CustomPopupWindowListener listener;

        public Builder contentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder isWidthWrap(boolean isWidthWrap) {
            this.isWidthWrap = isWidthWrap;
            return this;
        }

        public Builder isHeightWrap(boolean isHeightWrap) {
            this.isHeightWrap = isHeightWrap;
            return this;
        }

        public Builder isFocus(boolean isFocus) {
            this.isFocus = isFocus;
            return this;
        }

        public Builder isOutsideTouch(boolean isOutsideTouch) {
            this.isOutsideTouch = isOutsideTouch;
            return this;
        }

        public Builder customListener(CustomPopupWindowListener listener) {
            this.listener = listener;
            return this;
        }

        public CustomPopupWindow build() {
            return new CustomPopupWindow(this);
        }
    }
}
