/*
 * Describes one pupil: a PointF center, distance, diameter and minor-axis values in two forms
 * each, an extra float array and two integer masks. Each of the six ...IsValid methods passes
 * pupilBitMask and one PupilInfoValidity ordinal to DataUtil.isValid, so validity is read from the
 * mask, not from the stored numbers. Objects come from the full constructor or from a Parcel read
 * in fixed order, and each field has a plain getter and setter.
 */
package com.selreno.sdk;

import android.os.Parcel;

import com.selreno.sdk.tools.DataUtil;

import java.io.Serializable;

/**
 * 单个瞳孔信息
 */
public class PupilInfo implements Serializable {
    private int pupilBitMask;
    private PointF pupilCenter;
    private float pupilDistance;
    private float pupilDiameter;
    private float pupilDiameterMM;
    private float pupilMinorAxis;
    private float pupilMinorAxisMM;
    private int exDataBitMask;
    private float[] exData;
    /**
     * The declaration order sets the index each check uses: PUPIL_INFO_CENTER is 0 and
     * PUPIL_INFO_MINORAXIS_MM is 5. Moving or adding a constant changes which part of pupilBitMask
     * every later check reads.
     */
    private enum PupilInfoValidity{
        PUPIL_INFO_CENTER,
        PUPIL_INFO_DISTANCE,
        PUPIL_INFO_DIAMETER,
        PUPIL_INFO_DIAMETER_MM,
        PUPIL_INFO_MINORAXIS,
        PUPIL_INFO_MINORAXIS_MM
    }
    /**
     * Values are stored unchanged. pupilCenter and exData keep the caller's references, and
     * nothing checks the mask against the values.
     */
    public  PupilInfo(int pupilBitMask, PointF pupilCenter, float pupilDistance, float pupilDiameter, float pupilDiameterMM, float pupilMinorAxis, float pupilMinorAxisMM, int exDataBitMask, float[] exData){
    this.pupilBitMask=pupilBitMask;
    this.pupilCenter=pupilCenter;
    this.pupilDistance=pupilDistance;
    this.pupilDiameter=pupilDiameter;
    this.pupilDiameterMM=pupilDiameterMM;
    this.pupilMinorAxis=pupilMinorAxis;
    this.pupilMinorAxisMM=pupilMinorAxisMM;
    this.exDataBitMask = exDataBitMask;
    this.exData = exData;
        }


    /**
     * Reads are positional: mask, center, five floats, extra mask, array. Because the five floats
     * share a type, a reordered read would swap their values without any error.
     */
    protected PupilInfo(Parcel in) {
        pupilBitMask = in.readInt();
        // Uses the PointF class loader so the parcelable center can be rebuilt.
        pupilCenter = in.readParcelable(PointF.class.getClassLoader());
        pupilDistance = in.readFloat();
        pupilDiameter = in.readFloat();
        pupilDiameterMM = in.readFloat();
        pupilMinorAxis = in.readFloat();
        pupilMinorAxisMM = in.readFloat();
        exDataBitMask = in.readInt();
        // createFloatArray returns null when a null array was written, so exData may be null here.
        exData = in.createFloatArray();
    }

    public int getPupilBitMask() {
        return pupilBitMask;
    }

    /**
     * The new mask immediately changes what all six validity methods return.
     */
    public void setPupilBitMask(int pupilBitMask) {
        this.pupilBitMask = pupilBitMask;
    }

    public PointF getPupilCenter() {
        return pupilCenter;
    }

    /**
     * Replacing the center does not set its validity; pupilCenterIsValid still depends only on
     * pupilBitMask.
     */
    public void setPupilCenter(PointF pupilCenter) {
        this.pupilCenter = pupilCenter;
    }

    public float getPupilDistance() {
        return pupilDistance;
    }

    public void setPupilDistance(float pupilDistance) {
        this.pupilDistance = pupilDistance;
    }

    public float getPupilDiameter() {
        return pupilDiameter;
    }

    public void setPupilDiameter(float pupilDiameter) {
        this.pupilDiameter = pupilDiameter;
    }

    public float getPupilDiameterMM() {
        return pupilDiameterMM;
    }

    public void setPupilDiameterMM(float pupilDiameterMM) {
        this.pupilDiameterMM = pupilDiameterMM;
    }

    public float getPupilMinorAxis() {
        return pupilMinorAxis;
    }

    public void setPupilMinorAxis(float pupilMinorAxis) {
        this.pupilMinorAxis = pupilMinorAxis;
    }

    public float getPupilMinorAxisMM() {
        return pupilMinorAxisMM;
    }

    public void setPupilMinorAxisMM(float pupilMinorAxisMM) {
        this.pupilMinorAxisMM = pupilMinorAxisMM;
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
     * Keeps the given array by reference and does not touch exDataBitMask.
     */
    public void setExData(float[] exData) {
        this.exData = exData;
    }

    /**
     * PupilCenter is Valid or not
     * @return true: valid; false: not valid
     */
    public boolean pupilCenterIsValid(){
        // Uses index 0; the five checks below use indexes 1 to 5 in the enum's declaration order.
        return  DataUtil.isValid(this.pupilBitMask,PupilInfoValidity.PUPIL_INFO_CENTER.ordinal());
    }
    public boolean pupilDistanceIsValid(){
        return  DataUtil.isValid(this.pupilBitMask,PupilInfoValidity.PUPIL_INFO_DISTANCE.ordinal());
    }
    public boolean pupilDiameterIsValid(){
        return  DataUtil.isValid(this.pupilBitMask,PupilInfoValidity.PUPIL_INFO_DIAMETER.ordinal());
    }

    public boolean pupilDiameterMMIsValid(){
        return  DataUtil.isValid(this.pupilBitMask,PupilInfoValidity.PUPIL_INFO_DIAMETER_MM.ordinal());
    }
    public boolean pupilMinorAxisIsValid(){
        return  DataUtil.isValid(this.pupilBitMask,PupilInfoValidity.PUPIL_INFO_MINORAXIS.ordinal());
    }
    /**
     * Index 5, the last constant, guards pupilMinorAxisMM. Its getter returns the stored float
     * whether or not this check is true.
     */
    public boolean pupilMinorAxisMMIsValid(){
        return  DataUtil.isValid(this.pupilBitMask,PupilInfoValidity.PUPIL_INFO_MINORAXIS_MM.ordinal());
    }

}
