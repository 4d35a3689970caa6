/*
 * Draws 8-bit grey frames onto a translucent surface that sits above other windows, and sizes
 * itself to the preview's aspect ratio. Callers push raw frames through onImage. Each frame is
 * queued on one background thread, turned into a Bitmap by RawToBitMap.convert8bit and drawn at
 * the top-left of the locked canvas. The surface callbacks only switch drawing on. onMeasure fits
 * the view to mPreviewSize whenever that field is set.
 */
package com.example.a7invensun.aseeglasses.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ASeeSurfaceView extends SurfaceView
        implements SurfaceHolder.Callback {

    private final String TAG= "Asapp_ASeeSurView";
    /**
     * Single worker thread, so frames are converted and drawn one at a time in arrival order. A
     * slow draw makes later frames wait in the executor's unbounded queue.
     */
    private ExecutorService mExecutor;
    private SurfaceHolder mHolder;
    Canvas mCanvas;
    private Paint mPaint;
    /**
     * Set true once the surface exists; onImage drops every frame that arrives before that.
     */
    private boolean mIsDrawing;
    private Size mPreviewSize;

    public ASeeSurfaceView(Context context) {
        this(context, null);
    }

    public ASeeSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ASeeSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Putting the surface on top and giving it a translucent format lets the views beneath
        // show through wherever nothing is drawn.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mHolder = getHolder();
        mHolder.addCallback(this);
        mExecutor = Executors.newSingleThreadExecutor();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(2.0f);
        mPaint.setTextSize(25.0f);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mIsDrawing = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {}

    /**
     * Returns at once and queues the frame only when the surface is ready; a null image is skipped
     * inside the task. The array is read later on the worker thread, so a caller that reuses it
     * changes the frame that gets drawn.
     */
    public void onImage(final byte[] image, final int width, final int height) {
        if (mIsDrawing) {
            mExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    if (image != null) {
                        Bitmap bitmap = RawToBitMap.convert8bit(image, width, height);
                        try {
                            // Locking on the holder makes lockCanvas and the draw one step with
                            // respect to any other code that synchronizes on the same holder.
                            synchronized (mHolder) {
                                mCanvas = mHolder.lockCanvas();
                                mCanvas.drawBitmap(bitmap, 0.0f, 0.0f, mPaint);
                            }
                        } catch (Exception e) {}
                        finally {
                            // Any failure while drawing is swallowed. The canvas is still posted
                            // whenever lockCanvas returned one, because a canvas left locked would
                            // block later lockCanvas calls.
                            if (mCanvas != null) {
                                mHolder.unlockCanvasAndPost(mCanvas);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without a preview size the view keeps the default measurement from super.onMeasure.
        if (mPreviewSize != null) {
            int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
            int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            // Worked example: preview 640x480 with both specs AT_MOST 1080x1920. The width becomes
            // min(1920*640/480 = 2560, 1080) = 1080.
            switch (widthMode) {
                case MeasureSpec.UNSPECIFIED: {
                    maxWidth = (int) ((float) maxHeight * mPreviewSize.getWidth() / mPreviewSize.getHeight());
                    break;
                }
                case MeasureSpec.AT_MOST: {
                    int width = (int) ((float) maxHeight * mPreviewSize.getWidth() / mPreviewSize.getHeight());
                    maxWidth = Math.min(width, maxWidth);
                    break;
                }
                default:
                break;
            }
            // Continuing the example, the height becomes min(1080*480/640 = 810, 1920) = 810. A
            // side whose mode is EXACTLY keeps the parent's size.
            switch (heightMode) {
                case MeasureSpec.UNSPECIFIED: {
                    maxHeight = (int) (maxWidth / ((float)mPreviewSize.getWidth() / mPreviewSize.getHeight()));
                    break;
                }
                case MeasureSpec.AT_MOST: {
                    int height = (int) ((float) maxWidth / ((float) mPreviewSize.getWidth() / mPreviewSize.getHeight()));
                    maxHeight = Math.min(height, maxHeight);
                    break;
                }
                default:
                    break;
            }
            float realRatio = (float) maxWidth / maxHeight;
            float previewRatio = (float) mPreviewSize.getWidth() / mPreviewSize.getHeight();
            // The final fit keeps the preview ratio: a box wider than the preview has its width
            // cut to match the height, otherwise the height is cut to match the width. In the
            // example 1080/810 equals 640/480, so the width stays 1080.
            if (realRatio >= previewRatio) {
                maxWidth = (int)((float) maxHeight * mPreviewSize.getWidth()/ mPreviewSize.getHeight());
            } else {
                maxHeight = (int)(maxWidth / ((float)mPreviewSize.getWidth() / mPreviewSize.getHeight()));
            }
            Log.i(TAG, maxWidth + "/" + maxHeight);
            setMeasuredDimension(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
        }
    }
}
