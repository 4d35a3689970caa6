/*
 * Plain mutable holder for an integer width and height; callers resize it in place through the
 * setters.
 */
package com.example.a7invensun.aseeglasses.utils;

/**
 * 可修改的宽高，宽在前、高在后；FrontCameraWHUtil 按相机实际输出就地调整它。
 */
public class Size {
    private int width;
    private int height;

    /**
     * Leaves width and height at zero until the setters are called.
     */
    public Size() {
    }

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
