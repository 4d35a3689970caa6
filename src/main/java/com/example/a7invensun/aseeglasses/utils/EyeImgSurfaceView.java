/*
 * Shows incoming 8-bit eye-camera frames on a transparent surface drawn above other views. onImage
 * queues a draw task on a single worker thread, and that task builds a bitmap, clears the canvas
 * and posts the frame. The draw task and close share the view's monitor and the bitmap field.
 * onMeasure fits the view to the preview aspect ratio when a preview size is set, and to a fixed
 * default size otherwise.
 */
package com.example.a7invensun.aseeglasses.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class EyeImgSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
  private static final String TAG = "Asapp_MySurfaceView";
  public int myWidth;
  public int myHeight;
  private ByteBuffer bufferRGB;
  private final int defaultWid = 640;
  private final int defaultHei = 480;
  private SurfaceHolder mHolder;
  private Canvas mCanvas;
  private final ThreadPoolExecutor mExecutor;
  Size mPreviewSize;

  private Bitmap videoBit;
  private Bitmap bitmap;

  public EyeImgSurfaceView(Context context) {
    super(context);

    mHolder = getHolder();
    mHolder.addCallback(this);
    setFocusable(true);
    setZOrderOnTop(true);
    getHolder().setFormat(PixelFormat.TRANSPARENT);
    // One worker with room for at most two waiting frames, so frames are drawn in arrival order
    // and never in parallel.
    mExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(2));
    // When two frames are already waiting, the oldest queued one is dropped, so a slow surface
    // shows recent frames instead of falling further behind.
    mExecutor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
  }

  public void onImage(final byte[] image, final int width, final int height) {
    mExecutor.execute(new Runnable() {
      private Canvas canvas;

      @Override
      public void run() {
        // Under the view's monitor, so close() cannot recycle the bitmap while it is drawn.
        synchronized (EyeImgSurfaceView.this) {
          bitmap = RawToBitMap.convert8bit(image, width, height);
          canvas = mHolder.lockCanvas();
          // lockCanvas returns null when the surface is not available, and the frame is then
          // skipped, though its bitmap stays in the field.
          if (canvas == null) {
            return;
          }
          // Clearing first stops an earlier frame from showing where the new bitmap is smaller or
          // transparent.
          canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
          canvas.drawBitmap(bitmap, 0, 0, null);
          mHolder.unlockCanvasAndPost(canvas);
        }
      }
    });
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (mPreviewSize != null) {
      int width = MeasureSpec.getSize(widthMeasureSpec);
      int height = MeasureSpec.getSize(heightMeasureSpec);
      int widthMode = MeasureSpec.getMode(widthMeasureSpec);
      int heightMode = MeasureSpec.getMode(heightMeasureSpec);

      if (widthMode != MeasureSpec.EXACTLY) {
        if (widthMode == MeasureSpec.AT_MOST) {
          width = Math.min((int) ((float) height * mPreviewSize.width / mPreviewSize.height), width);
        } else if (widthMode == MeasureSpec.UNSPECIFIED) {
          width = (int) ((float) height * mPreviewSize.width / mPreviewSize.height);
        }
      }
      // Example: with a 640x480 preview, width fixed at 1000 and height AT_MOST 1000, height
      // becomes min(1000 / 1.333, 1000) = 750.
      if (heightMode != MeasureSpec.EXACTLY) {
        if (heightMode == MeasureSpec.AT_MOST) {
          height = Math.min((int) (width / (mPreviewSize.width / (float) mPreviewSize.height)), height);
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
          height = (int) (width / (mPreviewSize.width / (float) mPreviewSize.height));
        }
      }
      // Shrink one side so the result keeps the preview's aspect ratio
      if (width / (float) height >= mPreviewSize.width / (float) mPreviewSize.height) {
        width = (int) ((float) height * mPreviewSize.width / mPreviewSize.height);
      } else {
        height = (int) (width / (mPreviewSize.width / (float) mPreviewSize.height));
      }
      Log.i(TAG, width + "/" + height);
      setMeasuredDimension(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    } else {
      // Without a preview size the view takes the 640x480 default and ignores the parent's
      // constraints.
      setMeasuredDimension(MeasureSpec.makeMeasureSpec(defaultWid, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(defaultHei, MeasureSpec.EXACTLY));

    }
  }


  @Override
  public void surfaceCreated(SurfaceHolder holder) {

  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {

  }


  public synchronized void close() {
    if (mExecutor != null && !mExecutor.isShutdown()) {
      // shutdownNow drops queued frames; a frame being drawn holds the monitor, so the bitmap is
      // recycled after it.
      mExecutor.shutdownNow();
    }

    // Only the most recently decoded frame is held here, so it is the only one recycled.
    if (bitmap != null) {
      bitmap.recycle();
    }
  }

  private class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
      this.width = width;
      this.height = height;
    }

  }
}
