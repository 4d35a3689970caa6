/*
 * A mutable three-float point that can be sent through an Android Parcel or through Java
 * serialization.
 */
package com.selreno.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 三维点（视线点、视线原点、视线方向）
 */
public class Point3D implements Parcelable, Serializable {
    private float x;
    private float y;
    private float z;

    public Point3D() {
    }

    public Point3D(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Reads x, y, z in the same order writeToParcel writes them; adding a field means changing
     * both methods in the same order, or the values shift into the wrong coordinates.
     */
    protected Point3D(Parcel in) {
        x = in.readFloat();
        y = in.readFloat();
        z = in.readFloat();
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getZ() {
        return z;
    }

    public void setZ(float z) {
        this.z = z;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeFloat(z);
    }

    @Override
    public int describeContents() {
        // Zero because the parcel holds only floats and no file descriptors.
        return 0;
    }

    /**
     * CREATOR is the field Android looks up to rebuild Point3D objects from a Parcel, either one
     * at a time or as arrays.
     */
    public static final Creator<Point3D> CREATOR = new Creator<Point3D>() {
        @Override
        public Point3D createFromParcel(Parcel in) {
            return new Point3D(in);
        }

        @Override
        public Point3D[] newArray(int size) {
            return new Point3D[size];
        }
    };
}
