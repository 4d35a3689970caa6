/*
 * Collects one sample of eye-tracking output: gaze points and validity, and pupil centers and
 * radii for two eyes under 0 and 1 suffixes. It also holds a timestamp, a recommended point, two
 * pupil diameter values per side, gaze vectors, an SDK MpuData record and per-eye EyeExDataPc
 * extras. Every field has a getter and setter with no checks, so unset objects stay null and unset
 * numbers stay zero. The first eleven fields are also public and can be written directly,
 * bypassing the setters.
 */
package com.example.a7invensun.aseeglasses.bean;

import com.selreno.sdk.Point3D;
import com.selreno.sdk.PointF;
import com.selreno.sdk.entity.MpuData;

public class EyeToJson {

    public Point3D gazePoint0;
    public Point3D gazePoint1;
    public int gazeValid;
    public PointF pupilCenter0;
    public float pupilRadius0;
    public PointF pupilCenter1;
    public float pupilRadius1;
    public int eyeValid;
    /**
     * The field keeps the spelling timestmp, and its accessors follow it as getTimestmp and
     * setTimestmp, so any code matching by name must use that form.
     */
    public long timestmp;
    public boolean recomValid;
    public Point3D recomPoint;
    /**
     * Private fields below use a lower-case side letter right after get or set, as in
     * getlPupilDiameter and setrPupilDiameterMM. Each side keeps two diameter values that the code
     * never converts between; only the MM-suffixed one names a unit.
     */
    private float lPupilDiameter;
    private float lPupilDiameterMM;

    private float rPupilDiameter;
    private float rPupilDiameterMM;

    /**
     * Only an X coordinate is kept for these per-side centers, separate from the PointF centers
     * above.
     */
    private float lPupilCenterX;

    private float rPupilCenterX;

    private Point3D gazeVectorLeft;
    private Point3D gazeVectorRight;
    /**
     * MpuData and the two EyeExDataPc references are stored as given, so later changes to those
     * objects show through the getters.
     */
    private MpuData mpuData;
    private EyeExDataPc leftExData;
    private EyeExDataPc rightExData;

    public MpuData getMpuData() {
        return mpuData;
    }

    public void setMpuData(MpuData mpuData) {
        this.mpuData = mpuData;
    }

    public boolean isRecomValid() {
        return recomValid;
    }

    public void setRecomValid(boolean recomValid) {
        this.recomValid = recomValid;
    }

    public Point3D getRecomPoint() {
        return recomPoint;
    }

    public void setRecomPoint(Point3D recomPoint) {
        this.recomPoint = recomPoint;
    }

    public float getlPupilDiameter() {
        return lPupilDiameter;
    }

    public void setlPupilDiameter(float lPupilDiameter) {
        this.lPupilDiameter = lPupilDiameter;
    }

    public float getlPupilDiameterMM() {
        return lPupilDiameterMM;
    }

    public void setlPupilDiameterMM(float lPupilDiameterMM) {
        this.lPupilDiameterMM = lPupilDiameterMM;
    }

    public float getrPupilDiameter() {
        return rPupilDiameter;
    }

    public void setrPupilDiameter(float rPupilDiameter) {
        this.rPupilDiameter = rPupilDiameter;
    }

    public float getrPupilDiameterMM() {
        return rPupilDiameterMM;
    }

    public void setrPupilDiameterMM(float rPupilDiameterMM) {
        this.rPupilDiameterMM = rPupilDiameterMM;
    }

    public long getTimestmp() {
        return timestmp;
    }

    public void setTimestmp(long timestmp) {
        this.timestmp = timestmp;
    }

    public int getEyeValid() {
        return eyeValid;
    }

    public void setEyeValid(int eyeValid) {
        this.eyeValid = eyeValid;
    }

    public float getPupilRadius0() {
        return pupilRadius0;
    }

    public void setPupilRadius0(float pupilRadius0) {
        this.pupilRadius0 = pupilRadius0;
    }

    public PointF getPupilCenter0() {
        return pupilCenter0;
    }

    public void setPupilCenter0(PointF pupilCenter0) {
        this.pupilCenter0 = pupilCenter0;
    }

    public float getPupilRadius1() {
        return pupilRadius1;
    }

    public void setPupilRadius1(float pupilRadius1) {
        this.pupilRadius1 = pupilRadius1;
    }

    public PointF getPupilCenter1() {
        return pupilCenter1;
    }

    public void setPupilCenter1(PointF pupilCenter1) {
        this.pupilCenter1 = pupilCenter1;
    }

    public int getGazeValid() {
        return gazeValid;
    }

    public void setGazeValid(int gazeValid) {
        this.gazeValid = gazeValid;
    }

    public Point3D getGazePoint0() {
        return gazePoint0;
    }

    public void setGazePoint0(Point3D gazePoint0) {
        this.gazePoint0 = gazePoint0;
    }

    public Point3D getGazePoint1() {
        return gazePoint1;
    }

    public void setGazePoint1(Point3D gazePoint1) {
        this.gazePoint1 = gazePoint1;
    }

    public Point3D getGazeVectorLeft() {
        return gazeVectorLeft;
    }

    public void setGazeVectorLeft(Point3D gazeVectorLeft) {
        this.gazeVectorLeft = gazeVectorLeft;
    }

    public Point3D getGazeVectorRight() {
        return gazeVectorRight;
    }

    public void setGazeVectorRight(Point3D gazeVectorRight) {
        this.gazeVectorRight = gazeVectorRight;
    }

    public EyeExDataPc getLeftExData() {
        return leftExData;
    }

    public void setLeftExData(EyeExDataPc leftExData) {
        this.leftExData = leftExData;
    }

    public EyeExDataPc getRightExData() {
        return rightExData;
    }

    public void setRightExData(EyeExDataPc rightExData) {
        this.rightExData = rightExData;
    }

    @Override
    public String toString() {
        // Prints the timestamp, validity flags and the 0/1 gaze and pupil fields only. recomValid,
        // recomPoint, the diameters, the per-side center X values, the gaze vectors, mpuData and
        // the extra data are left out.
        return "EyeToJson{" +
                "timestmp=" + timestmp +
                ", eyeValid=" + eyeValid +
                ", pupilRadius0=" + pupilRadius0 +
                ", pupilCenter0=" + pupilCenter0 +
                ", pupilRadius1=" + pupilRadius1 +
                ", pupilCenter1=" + pupilCenter1 +
                ", gazeValid=" + gazeValid +
                ", gazePoint0=" + gazePoint0 +
                ", gazePoint1=" + gazePoint1 +
                '}';
    }

    /**
     * Plain accessors for the side-specific X values; they are not linked to pupilCenter0 or
     * pupilCenter1, so both must be set separately.
     */
    public float getlPupilCenterX() {
        return lPupilCenterX;
    }

    public void setlPupilCenterX(float lPupilCenterX) {
        this.lPupilCenterX = lPupilCenterX;
    }

    public float getrPupilCenterX() {
        return rPupilCenterX;
    }

    public void setrPupilCenterX(float rPupilCenterX) {
        this.rPupilCenterX = rPupilCenterX;
    }
}
