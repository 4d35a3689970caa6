/*
 * Draws one filled circle at a gaze position on a transparent SurfaceView that is layered above
 * the window. When the surface is created, a background thread loops: it locks the canvas, clears
 * it, draws the circle and unlocks it. Destroying the surface clears a volatile flag, and the loop
 * stops after its current pass. setGazeLocal turns a normalized point into the pixel x and y that
 * the drawing thread reads, and setPaintColor changes the shared Paint.
 */
package com.example.a7invensun.aseeglasses.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.example.a7invensun.aseeglasses.R;
import com.selreno.sdk.PointF;

public class GazeDisplayView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private static final String TAG = "Asapp_CalibView";
    
    private SurfaceHolder mHolder;
    private Canvas mCanvas;
    private volatile boolean mIsDrawing;

    private Paint mPaint; //画笔
    
    /**
     * The circle starts off screen: its centre is at -200 and its radius is 30, so it covers -230
     * to -170 and stays hidden until setGazeLocal is first called.
     */
    private float y = -200;
    private float x = -200;
    private int pointRadius = 30;
    private PointF point;
    private int red;

    public GazeDisplayView(Context context) {
        super(context);
        initView();

    }

    public GazeDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GazeDisplayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView(){
        // Placing the surface on top with a translucent format lets the cleared pixels show the
        // window content beneath, so only the circle is visible.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mHolder = getHolder();
        // Registers this view for the surface callbacks that start and stop the drawing thread.
        mHolder.addCallback(this);


        mPaint = new Paint();
        mPaint.setStyle(Style.FILL);
        mPaint.setAntiAlias(true);//设置抗锯齿
        // Default colour; setPaintColor replaces it at runtime.
        mPaint.setColor(getResources().getColor(R.color.green));//绘图颜色

        setFocusable(true);
        setFocusableInTouchMode(true);
        setKeepScreenOn(true);
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        
        // The flag is set before the thread starts so that the loop's first check passes. Each
        // surface creation starts a new thread.
        mIsDrawing = true;
        new Thread(this).start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Volatile write, so the drawing thread sees it and leaves its loop after the current
        // frame.
        mIsDrawing = false;
    }


    @Override
    public void run() {
        
        long start = System.currentTimeMillis();
        while (mIsDrawing) {
            draw();
            
            long end = System.currentTimeMillis();

            // The sleep is 50 minus the time elapsed since start; for example, 20 ms elapsed gives
            // a 30 ms sleep. Once 50 ms or more have elapsed, the loop does not sleep.
            if(end - start < 50) {
                try {
                    Thread.sleep(50 - end + start);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    
                }
            }
        }
    }

    public void draw() {
        try {

            synchronized (mHolder) {
                // lockCanvas returns null while the surface is not ready. DrawPoint then throws,
                // the catch below drops that frame, and the finally block skips the unlock.
                mCanvas = mHolder.lockCanvas();
                DrawPoint();
            }
        } catch (Exception e) {
            // 绘制失败时忽略本帧
        } finally {

            // Posts only when a canvas was actually locked, because unlocking without one would
            // fail.
            if (mCanvas != null)
                mHolder.unlockCanvasAndPost(mCanvas);

        }
    }

    /**
     * 设置画笔颜色
     * R.color.green
     */
    public void setPaintColor(@ColorInt int color){
        // The null check guards against a call made before initView has created the Paint.
        if(mPaint != null){
            mPaint.setColor(color);
        }

    }
    
    /**
     * Clears the whole canvas with CLEAR mode, which erases the previous frame's circle and leaves
     * it transparent, then draws the current circle.
     */
    private void DrawPoint() {
        //surfaceview背景透明
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mCanvas.drawCircle(x, y, pointRadius, mPaint);
    }

    


    public void setGazeLocal(PointF point){
        this.point = point;
        // The point is normalized to the view size; for example, (0.5, 0.25) on a 1080x720 view
        // gives x=540 and y=180. Before layout, getWidth and getHeight are 0, so both values
        // become 0.
        x = point.x * getWidth();
        y = point.y * getHeight();

    }
}
