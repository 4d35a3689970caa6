/*
 * A two-float point with public fields, parcelled as x then y and also serializable.
 */
package com.selreno.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 二维点（瞳孔中心、校准点、归一化视线点）
 */
public class PointF implements Parcelable, Serializable {
    public float x;
    public float y;

    public PointF() {
    }

    public PointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The order must match writeToParcel, x first and then y; swapping them would silently
     * exchange the coordinates.
     */
    protected PointF(Parcel in) {
        x = in.readFloat();
        y = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(x);
        dest.writeFloat(y);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to unparcel single points and arrays of them.
     */
    public static final Creator<PointF> CREATOR = new Creator<PointF>() {
        @Override
        public PointF createFromParcel(Parcel in) {
            return new PointF(in);
        }

        @Override
        public PointF[] newArray(int size) {
            return new PointF[size];
        }
    };
}
