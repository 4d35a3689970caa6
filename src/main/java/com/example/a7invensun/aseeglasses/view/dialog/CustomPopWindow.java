/*
 * A subclass passes a configured Builder to this constructor, which inflates the layout, wraps it
 * in a PopupWindow and calls customViewEvent before returning. At that point the subclass's own
 * field initialisers and constructor body have not run yet. Callers then show the popup with
 * showAsDropDown and close it with dismiss. Values put into the Builder's params reach the
 * subclass through the protected builder field.
 */
package com.example.a7invensun.aseeglasses.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.HashMap;
import java.util.Map;

/**
 * 下拉弹窗基类：按 Builder 的布局和宽度建一个 PopupWindow，
 * 布局 inflate 之后交给子类的 customViewEvent 绑定控件和事件。
 */
public abstract class CustomPopWindow {
    protected Builder builder;
    private PopupWindow popupWindow;

    public CustomPopWindow(Builder builder) {
        this.builder = builder;
        // Inflating with a null parent ignores the layout root's own size, so the width comes only
        // from builder.width and the height is WRAP_CONTENT.
        View contentView = LayoutInflater.from(builder.getContext()).inflate(builder.contentViewId, null);
        popupWindow = new PopupWindow(contentView, builder.width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background, focus and outside touch let a tap outside the list or Back close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        customViewEvent(contentView);
    }

    /**
     * Called once from the constructor with the inflated content view.
     */
    public abstract void customViewEvent(View view);

    public CustomPopWindow showAsDropDown(View anchor, int xOff, int yOff, int gravity) {
        popupWindow.showAsDropDown(anchor, xOff, yOff, gravity);
        return this;
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * setContentView must be called before the Builder is used, because contentViewId otherwise
     * stays 0 and no layout can be inflated; width defaults to WRAP_CONTENT.
     */
    public static class Builder<T> {
        private Context context;
        private int contentViewId;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        /**
         * getParams returns this live map, so later putParams calls are still seen; a repeated key
         * replaces its earlier value.
         */
        private Map<String, Object> params = new HashMap<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder<T> setContentView(int contentViewId) {
            this.contentViewId = contentViewId;
            return this;
        }

        public Builder<T> setwidth(int width) {
            this.width = width;
            return this;
        }

        public Builder<T> putParams(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public Map<String, Object> getParams() {
            return params;
        }

        public Context getContext() {
            return context;
        }
    }
}
