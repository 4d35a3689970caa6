/*
 * Shows camera frames on a surface. Each frame arrives either as packed three-byte RGB pixels or
 * as compressed image data, is turned into a Bitmap, stretched to the view's measured size and
 * drawn at the top-left of the locked surface canvas. The target size is captured in onMeasure, so
 * frames drawn before layout scale to whatever myWidth and myHeight hold at that moment. The
 * surface callbacks do nothing, and a null canvas from lockCanvas skips the frame.
 */
package com.example.a7invensun.aseeglasses.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "Asapp_MySurfaceView";
    /**
     * Holder obtained once in the constructor; every frame is drawn by locking and then posting
     * its canvas.
     */
    private SurfaceHolder mHolder;
    private Canvas mCanvas;
    private Bitmap videoBit;
    private Bitmap bitmap;
    private ByteBuffer bufferRGB;

    /**
     * Target size for scaled frames, set by onMeasure; both stay 0 until the view is measured.
     */
    public int myWidth;
    public int myHeight;

    public MySurfaceView(Context context) {
        super(context);
        mHolder = getHolder();
        mHolder.addCallback(this);
        setFocusable(true);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    // 彩色图片
    public void onFrontImage(byte[] bytes, int width, int height) {
        // Four bytes per pixel for ARGB_8888; the input must hold exactly three bytes per pixel in
        // R, G, B order, e.g. 640x480 needs 921600 input bytes and gives 1228800 output bytes.
        byte[] colorData = new byte[width * height * 4];
        int index = 0;
        for (int i = 0; i < bytes.length; i += 3) {
            colorData[4 * index + 0] = bytes[i + 0];//R
            colorData[4 * index + 1] = bytes[i + 1];//G
            colorData[4 * index + 2] = bytes[i + 2];//B
            // Alpha is set to fully opaque; copyPixelsFromBuffer reads each ARGB_8888 pixel as R,
            // G, B, A bytes in that order.
            colorData[4 * index + 3] = (byte) 0xff;
            index++;
        }
        bufferRGB = ByteBuffer.wrap(colorData);
        videoBit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        videoBit.copyPixelsFromBuffer(bufferRGB);
        mCanvas = mHolder.lockCanvas();//获取画布

        // The scaled copy is a new bitmap, so both it and videoBit are recycled once drawn.
        bitmap = setImgSize(videoBit, myWidth, myHeight);

        if (mCanvas != null && bitmap != null) {
            float x = 0;
            float y = 0;
            mCanvas.drawBitmap(bitmap, x, y, null);
            mCanvas.translate(10, 10);
            bitmap.recycle();
            videoBit.recycle();
            mHolder.unlockCanvasAndPost(mCanvas);
        }
    }

    /**
     * Decodes one compressed frame in any format BitmapFactory accepts and draws it scaled; data
     * that does not decode, or a missing surface, drops the frame.
     */
    public void onFrontImageMJPG(byte[] bytes, int width, int height, long time) {
        Bitmap videoBit = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (videoBit == null) {
            return;
        }
        mCanvas = mHolder.lockCanvas();//获取画布
        if (mCanvas == null) {
            return;
        }
        Bitmap bitmap = setImgSize(videoBit, myWidth, myHeight);
        mCanvas.drawBitmap(bitmap, 0, 0, null);
        mCanvas.translate(10, 10);
        mHolder.unlockCanvasAndPost(mCanvas);
    }


    /**
     * Scales each axis on its own, so the aspect ratio is not kept: a 640x480 frame into a
     * 1280x720 view gives sx 2.0 and sy 1.5.
     */
    public Bitmap setImgSize(Bitmap bit, int newWidth, int newHeight) {
        int width = bit.getWidth();
        int height = bit.getHeight();
        float sx = (float) newWidth / width;
        float sy = (float) newHeight / height;

        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy);
        // The true flag asks for filtering while scaling.
        return Bitmap.createBitmap(bit, 0, 0, width, height, matrix, true);
    }


    // Remembers the measured size; frames are scaled to it before drawing.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        myWidth = MeasureSpec.getSize(widthMeasureSpec);
        myHeight = MeasureSpec.getSize(heightMeasureSpec);
        Log.e(TAG, "width:" + myWidth + ",,,height:" + myHeight);
    }
}
