/*
 * Pairs a Bitmap with a left-side flag; setParams lets one instance be reused for a new image.
 */
package com.example.a7invensun.aseeglasses.bean;

import android.graphics.Bitmap;

public class RxEyeSaveLocal {
    private Bitmap bitmap;
    private boolean isLeft;

    public RxEyeSaveLocal(Bitmap bitmap,boolean isLeft){
        this.bitmap = bitmap;
        this.isLeft = isLeft;
    }

    public void setParams(Bitmap bitmap,boolean isLeft){
        this.bitmap = bitmap;
        this.isLeft = isLeft;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isLeft() {
        return isLeft;
    }

    public void setLeft(boolean left) {
        isLeft = left;
    }

    /**
     * Needs a non-null bitmap: it frees the pixels and then drops the reference, so a second call
     * before a new bitmap is set throws NullPointerException.
     */
    public void recycler() {
        bitmap.recycle();
        bitmap = null;
    }
}
