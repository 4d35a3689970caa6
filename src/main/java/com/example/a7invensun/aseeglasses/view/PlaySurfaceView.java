/*
 * Surface view that registers itself as its own holder callback and forwards the surface created,
 * changed and destroyed events to one optional listener. The listener can be set or replaced at
 * any time. Events that arrive while it is null are dropped rather than stored, so a listener set
 * after creation does not see surfaceCreated.
 */
package com.example.a7invensun.aseeglasses.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 *
 * 设置播放显示的widget
 */
public class PlaySurfaceView extends SurfaceView implements SurfaceHolder.Callback{

    private OnSurfaceCreated onSurfaceListener;

    public PlaySurfaceView(Context context) {
        this(context, null);
    }

    public PlaySurfaceView(Context context, AttributeSet attrs) {
        // Passes -1 as the default style attribute to the three-argument constructor.
        this(context, attrs, -1);
    }

    public PlaySurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both shorter constructors chain to this one, so registering here hooks up the callbacks
        // on every constructor path.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (onSurfaceListener != null) {
            onSurfaceListener.surfaceCreated(surfaceHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        if (onSurfaceListener != null) {
            onSurfaceListener.surfaceChanged(surfaceHolder, format, width, height);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (onSurfaceListener != null) {
            onSurfaceListener.surfaceDestroyed(surfaceHolder);
        }
    }

    public void setSurfaceListener(OnSurfaceCreated onSurfaceListener) {
        this.onSurfaceListener = onSurfaceListener;
    }

    public interface OnSurfaceCreated {
        void surfaceCreated(SurfaceHolder surfaceHolder);
        void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height);
        void surfaceDestroyed(SurfaceHolder surfaceHolder);
    }
}
