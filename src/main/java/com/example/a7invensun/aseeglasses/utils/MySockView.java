package com.example.a7invensun.aseeglasses.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.example.a7invensun.aseeglasses.R;
import com.example.a7invensun.aseeglasses.callback.OnUnlockListener;

/**
 * 滑动解锁：一条圆角滑轨和一个圆形滑块，滑块被拖到最右端松手即解锁，
 * 回调 OnUnlockListener.setUnlock(true)；没拖到头松手则滑块回到起点。
 */
public class MySockView extends View {
    private Paint trackPaint;
    private Paint knobPaint;
    private Paint textPaint;
    private RectF trackRect = new RectF();
    private String text;
    /**
     * Distance of the knob from its start position, in pixels.
     */
    private float knobOffset;
    private float downX;
    private boolean dragging;
    private OnUnlockListener onUnlockListener;

    public MySockView(Context context) {
        super(context);
        init();
    }

    public MySockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MySockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(Color.argb(80, 255, 255, 255));
        knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        knobPaint.setColor(Color.WHITE);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Converts 16 sp to pixels using scaledDensity, so the hint text follows the user's font
        // size setting.
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        text = getResources().getString(R.string.slide_to_unlock);
    }

    public void setOnUnlockListener(OnUnlockListener onUnlockListener) {
        this.onUnlockListener = onUnlockListener;
    }

    private float knobRadius() {
        return getHeight() / 2f;
    }

    /**
     * How far the knob can travel: the track width less the knob's diameter.
     */
    private float maxOffset() {
        return Math.max(0, getWidth() - 2 * knobRadius());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = knobRadius();
        trackRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(trackRect, radius, radius, trackPaint);
        // Sets the baseline so the glyphs are centered vertically. Because ascent is negative,
        // subtracting the mean of descent and ascent moves the baseline below the middle.
        float textY = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        // At 600 by 100 pixels, the text centers at x 350, shifted right by one radius so it
        // clears the knob's resting place.
        canvas.drawText(text, getWidth() / 2f + radius, textY, textPaint);
        // The knob is drawn at 85% of the track radius. At 600 by 100 pixels its center moves from
        // x 50 to x 550.
        canvas.drawCircle(radius + knobOffset, radius, radius * 0.85f, knobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the knob starts a slide.
                dragging = event.getX() <= knobOffset + 2 * knobRadius();
                // Stores the grab point relative to the knob so the knob does not jump. A down at
                // x 30 with offset 0 gives downX 30, and a move to x 330 then gives offset 300.
                downX = event.getX() - knobOffset;
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // The offset is clamped to 0..maxOffset, so at 600 by 100 pixels a move to x
                    // 900 still gives 500.
                    knobOffset = Math.min(maxOffset(), Math.max(0, event.getX() - downX));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // ACTION_CANCEL never unlocks, and an unlock also needs the knob to sit at the far
                // end.
                boolean unlock = dragging && event.getActionMasked() == MotionEvent.ACTION_UP
                        && knobOffset >= maxOffset();
                dragging = false;
                // The reset happens before the callback, so the knob is already back at the start
                // when the listener runs.
                knobOffset = 0;
                invalidate();
                if (unlock && onUnlockListener != null) {
                    onUnlockListener.setUnlock(true);
                }
                return true;
            default:
                return true;
        }
    }
}
