/*
 * Shows grey frames on a TextureView, scaled to the frame's aspect ratio. Each onImage call
 * records the frame size, posts a relayout when that size changes, and hands the frame to a
 * one-thread executor whose short queue drops the oldest waiting frame when full. The
 * four-argument onImage copies the bytes into a RenderScript U8 allocation, runs the
 * greyscaleToRGB kernel into an RGBA allocation tied to the view's surface, and sends the result
 * there. The three-argument onImage draws a Bitmap on the surface's canvas instead. initAllocation
 * runs when the surface appears or resizes, or a frame of a new size arrives; it builds the
 * allocations and stores the surface that both paths use.
 */
package com.example.a7invensun.aseeglasses.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Type;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.selreno.app.ScriptC_convert;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ASeeTrackerView extends TextureView implements TextureView.SurfaceTextureListener{
   private final static String TAG = ASeeTrackerView.class.getSimpleName();
    /**
     * Last Bitmap made by the canvas path, kept so close can recycle it.
     */
    private Bitmap bitmap;
    private Paint mPaint = new Paint();
    /**
     * Monitor shared by both drawing paths, so a RenderScript send and a canvas draw never touch
     * the surface at the same time.
     */
    private Object surfaceLock = new Object();
    private Surface surface;
    /**
     * Guarded by surfaceLock; true while a RenderScript conversion is in progress, and from close on.
     */
    private boolean isLock;

    private ThreadPoolExecutor mExecutor;
    private Size mPreviewSize;

    private final RenderScript mRs;
    private Allocation mAllocationIn;
    private Allocation mAllocationOut;
    private ScriptC_convert mScriptC_convert;

    public ASeeTrackerView(final Context context) {
        super(context);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.FILL);
        // One worker and a queue of two. With DiscardOldestPolicy, a frame that arrives while two
        // are waiting evicts the oldest waiting one. For example, if frame 1 is running while 2
        // and 3 wait, frame 4 pushes out 2, leaving 3 and 4 queued.
        mExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
                new LinkedBlockingDeque<Runnable>(2));
        mExecutor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());

        // One RenderScript context serves the whole life of the view; the script and all
        // allocations are bound to it.
        mRs = RenderScript.create(context);
        mScriptC_convert = new ScriptC_convert(mRs);

        setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Allocations are built only if a preview size is already known. Otherwise the first
        // frame's size builds them (see onImage).
        initAllocation(new Surface(surface));
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // The new size gets new allocations, which replace the old ones in the fields.
        initAllocation(new Surface(surface));
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Both allocations take their size from mPreviewSize, not from the surface, so the kernel
     * always works on one frame of width x height pixels.
     */
    private void initAllocation(Surface surface) {
        // Under the shared monitor, so a frame in progress never sees half-replaced allocations.
        synchronized (surfaceLock) {
            // Stored even before a preview size is known: the canvas path needs only the surface.
            this.surface = surface;
            if (mPreviewSize != null) {
                final int width = mPreviewSize.width;
                final int height = mPreviewSize.height;
                // The input holds one unsigned byte per pixel, so a 640x480 grey frame fills 307200
                // bytes.
                Type.Builder greyTypeBuilder = new Type.Builder(mRs, Element.U8(mRs));
                greyTypeBuilder.setX(width);
                greyTypeBuilder.setY(height);
                greyTypeBuilder.setMipmaps(false);
                mAllocationIn = Allocation.createTyped(mRs, greyTypeBuilder.create());

                Type.Builder rgbTypeBuilder = new Type.Builder(mRs, Element.RGBA_8888(mRs));
                rgbTypeBuilder.setX(width);
                rgbTypeBuilder.setY(height);
                // USAGE_IO_OUTPUT lets the allocation be bound to a Surface, so a later ioSend pushes
                // its contents straight to the texture.
                mAllocationOut = Allocation.createTyped(mRs, rgbTypeBuilder.create(), Allocation.USAGE_SCRIPT | Allocation.USAGE_IO_OUTPUT);
                mAllocationOut.setSurface(surface);
            }
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the same fitting as ASeeSurfaceView. Each loose side is derived from the other
        // through the frame ratio, then one side is trimmed to keep that ratio. For example, a
        // 640x480 frame with UNSPECIFIED width and EXACTLY height 600 measures 800x600.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mPreviewSize != null) {
            int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
            int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            switch (widthMode) {
                case MeasureSpec.UNSPECIFIED:
                    maxWidth = (int) ((float) maxHeight * mPreviewSize.width / mPreviewSize.height);
                    break;
                case MeasureSpec.AT_MOST:
                    int width = (int) ((float) maxHeight * mPreviewSize.width / mPreviewSize.height);
                    maxWidth = Math.min(width, maxWidth);
                    break;
                default:
                    break;
            }
            switch (heightMode) {
                case MeasureSpec.UNSPECIFIED:
                    maxHeight = (int) (maxWidth / ((float) mPreviewSize.width / mPreviewSize.height));
                    break;
                case MeasureSpec.AT_MOST:
                    int height = (int) ((float) maxWidth / ((float) mPreviewSize.width / mPreviewSize.height));
                    maxHeight = Math.min(height, maxHeight);
                    break;
                default:
                    break;
            }
            float realRatio = (float) maxWidth / maxHeight;
            float previewRatio = (float) mPreviewSize.width / mPreviewSize.height;
            if (realRatio >= previewRatio) {
                maxWidth = (int) ((float) maxHeight * mPreviewSize.width / mPreviewSize.height);
            } else {
                maxHeight = (int) (maxWidth / ((float) mPreviewSize.width / mPreviewSize.height));
            }
            Log.i(TAG, maxWidth + "/" + maxHeight);
            setMeasuredDimension(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
        }
    }

    /**
     * synchronized, so callers cannot interleave the size check with the replacement of
     * mPreviewSize. requestLayout is posted to run on the UI thread.
     */
    public synchronized void onImage(final byte[] image, final int width, final int height, final long timestamp) {
        // The first frame, or any change of size, replaces mPreviewSize; the posted requestLayout
        // then re-runs onMeasure with the new ratio.
        if (mPreviewSize == null || mPreviewSize.width != width || mPreviewSize.height != height) {
            mPreviewSize = new Size(width, height);
            if (surface != null) {
                initAllocation(surface);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
        // Frames are dropped while the SurfaceTexture is not available.
        if (isAvailable()) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Frames that arrive before initAllocation has built both allocations are
                    // dropped.
                    if (image != null && mAllocationIn != null && mAllocationOut != null) {
                        synchronized (surfaceLock){
                            // skip the frame while the previous one is still being converted
                            if(isLock){
                                return;
                            }
                            isLock = true;
                            try {
                                Type type = mAllocationIn.getType();
                                // The image is read as a block of the allocation's own width x height
                                // bytes, so the array must hold at least that many.
                                mAllocationIn.copy2DRangeFrom(0, 0, type.getX(), type.getY(), image);
                                mScriptC_convert.forEach_greyscaleToRGB(mAllocationIn, mAllocationOut);
                                mAllocationOut.ioSend();
                            } finally {
                                isLock = false;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Canvas path. Unlike the other onImage it is not synchronized; it draws on the surface that
     * initAllocation stored when the SurfaceTexture became available.
     */
    public void onImage(byte[] image,int width,int height) {
        if (mPreviewSize == null || mPreviewSize.width != width || mPreviewSize.height != height) {
            mPreviewSize = new Size(width, height);
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
        if (isAvailable()) {
            mExecutor.execute(new Runnable() {
                private Canvas canvas;
                @Override
                public void run() {
                    synchronized (surfaceLock) {
                        if (surface.isValid()) {
                            Log.e("VVV","11111");
                            // Only the 640x480 region at the top-left is locked as dirty. The
                            // bitmap is drawn unscaled at its own width and height.
                            canvas = surface.lockCanvas(new Rect(0,0,640,480));
                            if (canvas == null) {
                                return;
                            }
                            bitmap = RawToBitMap.convert8bit(image, width, height);
                            //取源图
                            Rect src = new Rect(0, 0, width, height);
                            //取目标
                            Rect dst = new Rect(0, 0, width, height);
                            //绘制到画布上
                            canvas.drawBitmap(bitmap, src, dst, mPaint);
                            // The bitmap is recycled right after it is drawn, so once a draw
                            // finishes the bitmap field refers to a recycled bitmap.
                            bitmap.recycle();
                            surface.unlockCanvasAndPost(canvas);
                            Log.e("VVV","2222");
                        }
                    }
                }
            });
        }
    }

    /**
     * Mutable pair; onImage swaps in a new instance rather than changing the fields.
     */
    private class Size {
        public int width;
        public int height;
        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * shutdownNow interrupts the worker and discards queued frames. Later onImage calls are
     * silently dropped, because DiscardOldestPolicy ignores tasks once the executor is shut down.
     * A frame still running finishes before the surface and the RenderScript context are freed,
     * and leaves isLock set, so nothing is drawn after.
     */
    public void close() {
        if (mExecutor != null && !mExecutor.isShutdown()) {
            mExecutor.shutdownNow();
        }
        synchronized (surfaceLock) {
            if(bitmap != null){
                bitmap.recycle();
            }
            isLock = true;
            if (surface != null) {
                surface.release();
            }
            mRs.destroy();
        }
    }
}
