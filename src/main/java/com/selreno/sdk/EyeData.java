/*
 * Holds one gaze sample as delivered to EyeDataCallback: a timestamp, a recommended gaze point,
 * per-eye gaze, pupil and extra data, and a bitmask with a float array of further values. The
 * public constructor sets all eleven fields, and the setters replace them one at a time. The
 * protected constructor reads the same fields from a Parcel in declaration order. The class
 * implements Serializable, not Parcelable, and has no writeToParcel, so whatever writes that
 * Parcel must use the same order.
 */
package com.selreno.sdk;

import android.os.Parcel;

import java.io.Serializable;

public class EyeData implements Serializable {

    private long timestamp;
    private int recommend;
    private GazePoint recomGaze;
    private GazePoint leftGaze;
    private GazePoint rightGaze;
    private PupilInfo leftPupil;
    private PupilInfo rightPupil;
    private EyeExData leftExData;
    private EyeExData rightExData;
    private int exDataBitMask;
    private float exData[];

    public EyeData(long timestamp, int recommend, GazePoint recomGaze, GazePoint leftGaze,
                   GazePoint rightGaze, PupilInfo leftPupil, PupilInfo rightPupil,
                   EyeExData leftExData, EyeExData rightExData, int exDataBitMask,
                   float[] exData) {
        this.timestamp = timestamp;
        this.recommend = recommend;
        this.recomGaze = recomGaze;
        this.leftGaze = leftGaze;
        this.rightGaze = rightGaze;
        this.leftPupil = leftPupil;
        this.rightPupil = rightPupil;
        this.leftExData = leftExData;
        this.rightExData = rightExData;
        this.exDataBitMask = exDataBitMask;
        this.exData = exData;
    }

    /**
     * Read order is fixed: a long, an int, seven Parcelables, an int, then a float array. Reading
     * in any other order misaligns every field after the first difference.
     */
    protected EyeData(Parcel in) {
        timestamp = in.readLong();
        recommend = in.readInt();
        // Each nested object is read with its own class's loader so that its Parcelable creator
        // can be found; a null written for it reads back as null.
        recomGaze = in.readParcelable(GazePoint.class.getClassLoader());
        leftGaze = in.readParcelable(GazePoint.class.getClassLoader());
        rightGaze = in.readParcelable(GazePoint.class.getClassLoader());
        leftPupil = in.readParcelable(PupilInfo.class.getClassLoader());
        rightPupil = in.readParcelable(PupilInfo.class.getClassLoader());
        leftExData = in.readParcelable(EyeExData.class.getClassLoader());
        rightExData = in.readParcelable(EyeExData.class.getClassLoader());
        exDataBitMask = in.readInt();
        // createFloatArray gives null when a null array was written, so exData may be null after
        // this constructor.
        exData = in.createFloatArray();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public GazePoint getRecomGaze() {
        return recomGaze;
    }

    public void setRecomGaze(GazePoint recomGaze) {
        this.recomGaze = recomGaze;
    }

    public GazePoint getLeftGaze() {
        return leftGaze;
    }

    public void setLeftGaze(GazePoint leftGaze) {
        this.leftGaze = leftGaze;
    }

    public GazePoint getRightGaze() {
        return rightGaze;
    }

    public void setRightGaze(GazePoint rightGaze) {
        this.rightGaze = rightGaze;
    }

    public PupilInfo getLeftPupil() {
        return leftPupil;
    }

    public void setLeftPupil(PupilInfo leftPupil) {
        this.leftPupil = leftPupil;
    }

    public PupilInfo getRightPupil() {
        return rightPupil;
    }

    public void setRightPupil(PupilInfo rightPupil) {
        this.rightPupil = rightPupil;
    }

    public EyeExData getLeftExData() {
        return leftExData;
    }

    public void setLeftExData(EyeExData leftExData) {
        this.leftExData = leftExData;
    }

    public EyeExData getRightExData() {
        return rightExData;
    }

    public void setRightExData(EyeExData rightExData) {
        this.rightExData = rightExData;
    }

    public int getExDataBitMask() {
        return exDataBitMask;
    }

    public void setExDataBitMask(int exDataBitMask) {
        this.exDataBitMask = exDataBitMask;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller's changes to it show through in
     * this object.
     */
    public float[] getExData() {
        return exData;
    }

    public void setExData(float[] exData) {
        this.exData = exData;
    }
}
