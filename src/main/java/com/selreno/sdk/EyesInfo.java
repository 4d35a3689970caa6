/*
 * Carries one sample as public fields: a timestamp, two pupil radius and center pairs, two extra
 * float arrays, two gaze points, and the integers eyeValid and gazeValid. No check ties these
 * fields together. An instance is built by the full constructor, by the empty constructor followed
 * by field writes, or from a Parcel.
 */
package com.selreno.sdk;

import android.os.Parcel;

public class EyesInfo {
    public long timestmp;
    public int eyeValid;

    public float pupilRadius0;
    public PointF pupilCenter0;

    public float pupilRadius1;
    public PointF pupilCenter1;

    public float[] exData0;
    public float[] exData1;

    public int gazeValid;

    public PointF gazePoint0;
    public PointF gazePoint1;

    public EyesInfo(long timestmp, int eyeValid,
                    float pupilRadius0,
                    PointF pupilCenter0,
                    float pupilRadius1,
                    PointF pupilCenter1,
                    float[] exData0,
                    float[] exData1,

                    int gazeValid,
                    PointF gazePoint0,
                    PointF gazePoint1) {
        this.timestmp = timestmp;
        this.eyeValid = eyeValid;
        this.pupilRadius0 = pupilRadius0;
        this.pupilCenter0 = pupilCenter0;
        this.pupilRadius1 = pupilRadius1;
        this.pupilCenter1 = pupilCenter1;
        // Both arrays and all PointF arguments are kept by reference, so later edits by the caller
        // show through here.
        this.exData0 = exData0;
        this.exData1 = exData1;
        this.gazeValid = gazeValid;
        this.gazePoint0 = gazePoint0;
        this.gazePoint1 = gazePoint1;
    }
    /**
     * Every field stays at its default, 0 or null, so readers must handle null centers, arrays and
     * gaze points.
     */
    public EyesInfo(){}

    /**
     * Reads must follow the write order exactly: the index-0 pupil pair, then the index-1 pair,
     * then both arrays, then gazeValid and both gaze points.
     */
    protected EyesInfo(Parcel in) {
        timestmp = in.readLong();
        eyeValid = in.readInt();
        pupilRadius0 = in.readFloat();
        pupilCenter0 = in.readParcelable(PointF.class.getClassLoader());
        pupilRadius1 = in.readFloat();
        pupilCenter1 = in.readParcelable(PointF.class.getClassLoader());
        exData0 = in.createFloatArray();
        exData1 = in.createFloatArray();
        gazeValid = in.readInt();
        gazePoint0 = in.readParcelable(PointF.class.getClassLoader());
        gazePoint1 = in.readParcelable(PointF.class.getClassLoader());
    }

}
