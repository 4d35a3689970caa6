/*
 * Holds one gaze sample as five Point3D values, a float named re, an extra float array and two
 * integer masks. Each of the six ...IsValid methods passes gazeBitMask and one constant of the
 * private EyeGazeValidity enum to DataUtil.isValid, so a field's validity comes from the mask and
 * not from the field itself. Instances come from the full constructor or from a Parcel read in
 * fixed order, and every field can be replaced afterwards through its setter.
 */
package com.selreno.sdk;

import android.os.Parcel;

import com.selreno.sdk.tools.DataUtil;

import java.io.Serializable;

/**
 * 视线数据类
 */
public class GazePoint implements Serializable {
    private int gazeBitMask;
    private Point3D gazePoint;
    private Point3D rawPoint;
    private Point3D smoothPoint;
    private Point3D gazeOrigin;
    private Point3D gazeDirection;
    private float re;
    private int exDataBitMask;
    private float[] exData;

    /**
     * Only each constant's ordinal is used, as the index handed to DataUtil.isValid:
     * EYE_GAZE_POINT is 0 and EYE_GAZE_RE is 5. Reordering, inserting or removing constants shifts
     * these indexes, so every check after the change point reads a different part of gazeBitMask.
     */
    private enum EyeGazeValidity {
        EYE_GAZE_POINT,
        EYE_GAZE_RAW_POINT,
        EYE_GAZE_SMOOTH_POINT,
        EYE_GAZE_ORIGIN,
        EYE_GAZE_DIRECTION,
        EYE_GAZE_RE
    }

    /**
     * All arguments are stored as given. The Point3D objects and the exData array are kept by
     * reference, and nothing checks that the mask agrees with which points are non-null.
     */
    public GazePoint(int gazeBitMask, Point3D gazePoint, Point3D rawPoint, Point3D smoothPoint, Point3D gazeOrigin, Point3D gazeDirection, float re, int exDataBitMask, float[] exData) {
        this.gazeBitMask = gazeBitMask;
        this.gazePoint = gazePoint;
        this.rawPoint = rawPoint;
        this.smoothPoint = smoothPoint;
        this.gazeOrigin = gazeOrigin;
        this.gazeDirection = gazeDirection;
        this.re = re;
        this.exDataBitMask = exDataBitMask;
        this.exData = exData;
    }

    /**
     * Parcel values are positional: mask, five Point3D values, re, extra mask, then the float
     * array. Swapping two reads of the same type would misassign them without any error.
     */
    protected GazePoint(Parcel in) {
        gazeBitMask = in.readInt();
        gazePoint = in.readParcelable(Point3D.class.getClassLoader());
        rawPoint = in.readParcelable(Point3D.class.getClassLoader());
        smoothPoint = in.readParcelable(Point3D.class.getClassLoader());
        gazeOrigin = in.readParcelable(Point3D.class.getClassLoader());
        gazeDirection = in.readParcelable(Point3D.class.getClassLoader());
        re = in.readFloat();
        exDataBitMask = in.readInt();
        // createFloatArray returns null when a null array was written, so exData may be null after
        // this constructor.
        exData = in.createFloatArray();
    }

    public int getGazeBitMask() {
        return gazeBitMask;
    }

    /**
     * Replacing the mask changes the answers of all six validity checks at once. No point field is
     * touched.
     */
    public void setGazeBitMask(int gazeBitMask) {
        this.gazeBitMask = gazeBitMask;
    }

    public Point3D getGazePoint() {
        return gazePoint;
    }

    public void setGazePoint(Point3D gazePoint) {
        this.gazePoint = gazePoint;
    }

    public Point3D getRawPoint() {
        return rawPoint;
    }

    public void setRawPoint(Point3D rawPoint) {
        this.rawPoint = rawPoint;
    }

    public Point3D getSmoothPoint() {
        return smoothPoint;
    }

    public void setSmoothPoint(Point3D smoothPoint) {
        this.smoothPoint = smoothPoint;
    }

    public Point3D getGazeOrigin() {
        return gazeOrigin;
    }

    public void setGazeOrigin(Point3D gazeOrigin) {
        this.gazeOrigin = gazeOrigin;
    }

    public Point3D getGazeDirection() {
        return gazeDirection;
    }

    public void setGazeDirection(Point3D gazeDirection) {
        this.gazeDirection = gazeDirection;
    }

    public float getRe() {
        return re;
    }

    public void setRe(float re) {
        this.re = re;
    }

    public int getExDataBitMask() {
        return exDataBitMask;
    }

    public void setExDataBitMask(int exDataBitMask) {
        this.exDataBitMask = exDataBitMask;
    }

    public float[] getExData() {
        return exData;
    }

    /**
     * Stores the array itself, not a copy, and leaves exDataBitMask as it was.
     */
    public void setExData(float[] exData) {
        this.exData = exData;
    }

    /**
     * Whether the gaze point is valid
     *
     * @return true: valid; false: not valid
     */
    public boolean gazePointIsValid() {
        // Uses index 0, the EYE_GAZE_POINT ordinal. The checks below use indexes 1 to 5 in the
        // enum's declaration order.
        return DataUtil.isValid(this.gazeBitMask, EyeGazeValidity.EYE_GAZE_POINT.ordinal());
    }

    public boolean rawPointIsValid() {
        return DataUtil.isValid(this.gazeBitMask, EyeGazeValidity.EYE_GAZE_RAW_POINT.ordinal());
    }

    public boolean smoothPointIsValid() {
        return DataUtil.isValid(this.gazeBitMask, EyeGazeValidity.EYE_GAZE_SMOOTH_POINT.ordinal());
    }

    public boolean gazeOriginIsValid() {
        return DataUtil.isValid(this.gazeBitMask, EyeGazeValidity.EYE_GAZE_ORIGIN.ordinal());
    }

    public boolean gazeDirectionIsValid() {
        return DataUtil.isValid(this.gazeBitMask, EyeGazeValidity.EYE_GAZE_DIRECTION.ordinal());
    }

    public boolean reIsValid() {
        // Index 5, the last EyeGazeValidity constant, guards re. getRe returns the stored float
        // whatever this check answers.
        return DataUtil.isValid(this.gazeBitMask, EyeGazeValidity.EYE_GAZE_RE.ordinal());
    }

}
