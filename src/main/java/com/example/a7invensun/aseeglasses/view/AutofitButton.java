/*
 * Button that shrinks its text size after drawing whenever the measured text plus horizontal
 * padding is wider than the view. A size change invalidates the view, and each draw checks the fit
 * again. The size is only ever reduced here and is never enlarged back.
 */
package com.example.a7invensun.aseeglasses.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.TypedValue;

public class AutofitButton extends AppCompatButton {

    public AutofitButton(Context context) {
        super(context);
        init(context, null);
    }

    public AutofitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This runs after the text is drawn, so a reduced size first shows on the redraw that
        // setTextSize requests.
        autoFitTextSize();
    }

    /**
     * Shrinks the text size so the text plus horizontal padding fits the button width.
     */
    private void autoFitTextSize() {
        final Paint paint = getPaint();
        paint.setTypeface(getTypeface());
        paint.setTextSize(getTextSize());

        float neededWidth = getPaddingLeft() + getPaddingRight() + paint.measureText(getText().toString());

        if (neededWidth > getWidth()) {
            // For example, a width of 200 and a needed width of 250 give a ratio of 0.8, so a 30px
            // size becomes floor(24.0) = 24px.
            final float regulation = getWidth() / neededWidth;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) Math.floor(getTextSize() * regulation));
            return;
        }

    }
}
