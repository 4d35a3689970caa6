/*
 * Static shortcut that hands an 8-bit grey byte buffer and its width and height to the shared
 * converter singleton.
 */
package com.example.a7invensun.aseeglasses.utils;

import android.graphics.Bitmap;

/**
 * 8 位灰度图转 Bitmap，转换本身由 RAWToConvert.convert8bit 完成。
 */
public class RawToBitMap {

    public static Bitmap convert8bit(byte[] grey, int width, int height) {
        return RAWToConvert.getInstance().convert8bit(grey, width, height);
    }
}
