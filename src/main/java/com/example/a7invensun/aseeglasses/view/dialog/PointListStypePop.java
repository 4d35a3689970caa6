/*
 * Drop-down popup for choosing one-point or three-point calibration. currentPoint, which defaults
 * to 3, records the choice, and showAsDropDown styles the two options from it before showing.
 * Clicking an option stores the new value, updates the selection, dismisses the popup and then
 * notifies the optional OnUpdateCalibPoint listener. The five-argument showAsDropDown lets the
 * caller set the value first and then applies the same styling.
 */
package com.example.a7invensun.aseeglasses.view.dialog;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.a7invensun.aseeglasses.R;

public class PointListStypePop extends CustomPopWindow {
    private ImageView ivThreePoint;
    private ImageView ivOnePoint;
    private TextView tvOnePoint;
    private TextView tvThreePoint;
    /**
     * Only 1 and 3 are styled. Any other value leaves both options as they were after the last
     * show.
     */
    private int currentPoint = 3;
    public PointListStypePop(Builder builder) {
        super(builder);
    }

    @Override
    public void customViewEvent(View view) {
        tvOnePoint = view.findViewById(R.id.one_point);
        tvThreePoint = view.findViewById(R.id.three_point);
        ivOnePoint = view.findViewById(R.id.iv_one_point);
        ivThreePoint = view.findViewById(R.id.iv_three_point);
        tvOnePoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click handlers change only the selected state. Text colors and check icons
                // are updated on the next showAsDropDown.
                currentPoint = 1;
                tvThreePoint.setSelected(false);
                tvOnePoint.setSelected(true);
                dismiss();
                if (onUpdateCalibPoint != null)
                    onUpdateCalibPoint.updateOneCalib();
            }
        });
        tvThreePoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPoint = 3;
                tvThreePoint.setSelected(true);
                tvOnePoint.setSelected(false);
                dismiss();
                if (onUpdateCalibPoint != null)
                    onUpdateCalibPoint.updateThreeCalib();
            }
        });
    }

    /**
     * For example, passing 1 makes the one-point option selected and black with its icon shown,
     * while the three-point option turns grey and its icon is hidden.
     */
    public CustomPopWindow showAsDropDown(View anchor, int xOff, int yOff, int gravity, int currentPoint) {
        this.currentPoint = currentPoint;
        return showAsDropDown(anchor, xOff, yOff, gravity);
    }

    @Override
    public CustomPopWindow showAsDropDown(View anchor, int xOff, int yOff, int gravity) {
        // The selected option gets black text and a visible check icon. The other option gets
        // semi-transparent black text (alpha 130 of 255) and a hidden icon.
        if (currentPoint == 1) {
            tvThreePoint.setSelected(false);
            tvThreePoint.setTextColor(Color.argb(130, 0, 0, 0));
            // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift
            // between choices.
            ivThreePoint.setVisibility(View.INVISIBLE);
            tvOnePoint.setSelected(true);
            // Only this branch re-enables tvOnePoint; nothing shown here ever disables it.
            tvOnePoint.setEnabled(true);
            tvOnePoint.setTextColor(Color.BLACK);
            ivOnePoint.setVisibility(View.VISIBLE);
        } else if (currentPoint == 3) {
            tvThreePoint.setSelected(true);
            tvThreePoint.setTextColor(Color.BLACK);
            ivThreePoint.setVisibility(View.VISIBLE);
            tvOnePoint.setSelected(false);
            tvOnePoint.setTextColor(Color.argb(130, 0, 0, 0));
            ivOnePoint.setVisibility(View.INVISIBLE);
        }
        return super.showAsDropDown(anchor, xOff, yOff, gravity);
    }

    private OnUpdateCalibPoint onUpdateCalibPoint;
    public void setOnUpdateListener(OnUpdateCalibPoint onUpdateListener) {
        this.onUpdateCalibPoint = onUpdateListener;
    }

    public interface OnUpdateCalibPoint {
        void updateOneCalib();
        void updateThreeCalib();
    }
}
