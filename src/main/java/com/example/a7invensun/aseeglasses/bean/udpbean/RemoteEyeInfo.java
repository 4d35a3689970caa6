/*
 * Holds one gaze sample: a long timestamp and float x/y values for the left and right eye. It is
 * filled through the five-argument constructor or the setters. toString prints all five values.
 */
package com.example.a7invensun.aseeglasses.bean.udpbean;

public class RemoteEyeInfo {

    /**
     * Stored and returned exactly as given; the class applies no unit or conversion.
     */
    private long  timestamp;
    private float leftGazeX;
    private float leftGazeY;
    private float rightGazeX;
    private float rightGazeY;

    public RemoteEyeInfo(long timestamp, float leftGazeX, float leftGazeY, float rightGazeX, float rightGazeY) {
        this.timestamp = timestamp;
        this.leftGazeX = leftGazeX;
        this.leftGazeY = leftGazeY;
        this.rightGazeX = rightGazeX;
        this.rightGazeY = rightGazeY;
    }

    /**
     * Leaves the timestamp and all four coordinates at zero.
     */
    public RemoteEyeInfo() {
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public float getLeftGazeX() {
        return leftGazeX;
    }

    public void setLeftGazeX(float leftGazeX) {
        this.leftGazeX = leftGazeX;
    }

    public float getLeftGazeY() {
        return leftGazeY;
    }

    public void setLeftGazeY(float leftGazeY) {
        this.leftGazeY = leftGazeY;
    }

    public float getRightGazeX() {
        return rightGazeX;
    }

    public void setRightGazeX(float rightGazeX) {
        this.rightGazeX = rightGazeX;
    }

    public float getRightGazeY() {
        return rightGazeY;
    }

    public void setRightGazeY(float rightGazeY) {
        this.rightGazeY = rightGazeY;
    }

    /**
     * Lists every field by name, which keeps samples readable in logs.
     */
    @Override
    public String toString() {
        return "RemoteEyeInfo{" +
                "timestamp=" + timestamp +
                ", leftGazeX=" + leftGazeX +
                ", leftGazeY=" + leftGazeY +
                ", rightGazeX=" + rightGazeX +
                ", rightGazeY=" + rightGazeY +
                '}';
    }
}
