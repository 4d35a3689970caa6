/*
 * Pairs a text location with a calibration state as two mutable ints; the only constructor needs
 * both, so there is no no-argument form.
 */
package com.example.a7invensun.aseeglasses.bean;

public class CalibrationScoreEntity {

    private int textLocation;

    public int getTextLocation() {
        return textLocation;
    }

    public void setTextLocation(int textLocation) {
        this.textLocation = textLocation;
    }

    private int calibrationState;

    public int getCalibrationState() {
        return calibrationState;
    }

    public void setCalibrationState(int calibrationState) {
        this.calibrationState = calibrationState;
    }

    public CalibrationScoreEntity(int textLocation, int calibrationState) {
        this.textLocation = textLocation;
        this.calibrationState = calibrationState;
    }
}
