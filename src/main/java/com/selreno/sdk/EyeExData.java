/*
 * Extra per-eye measurements, stored in EyeData's leftExData and rightExData: a blink value,
 * openness, upper and lower eyelid values, and a second bitmask with a float array of further
 * values. Values are stored as given; the class checks no range and does not relate the masks to
 * the other fields.
 */
package com.selreno.sdk;

import java.io.Serializable;

public class EyeExData implements Serializable {

    private int eyeDataExBitMask;
    private int blink;
    private float openness;
    private float eyelidUp;
    private float eyelidDown;
    private int exDataBitMask;
    private float[] exData;

    public EyeExData(int eyeDataExBitMask, int blink, float openness, float eyelidUp,
                     float eyelidDown, int exDataBitMask, float[] exData) {
        this.eyeDataExBitMask = eyeDataExBitMask;
        this.blink = blink;
        this.openness = openness;
        this.eyelidUp = eyelidUp;
        this.eyelidDown = eyelidDown;
        this.exDataBitMask = exDataBitMask;
        this.exData = exData;
    }

    public int getEyeDataExBitMask() {
        return eyeDataExBitMask;
    }

    public void setEyeDataExBitMask(int eyeDataExBitMask) {
        this.eyeDataExBitMask = eyeDataExBitMask;
    }

    public int getBlink() {
        return blink;
    }

    public void setBlink(int blink) {
        this.blink = blink;
    }

    public float getOpenness() {
        return openness;
    }

    public void setOpenness(float openness) {
        this.openness = openness;
    }

    public float getEyelidUp() {
        return eyelidUp;
    }

    public void setEyelidUp(float eyelidUp) {
        this.eyelidUp = eyelidUp;
    }

    public float getEyelidDown() {
        return eyelidDown;
    }

    public void setEyelidDown(float eyelidDown) {
        this.eyelidDown = eyelidDown;
    }

    public int getExDataBitMask() {
        return exDataBitMask;
    }

    public void setExDataBitMask(int exDataBitMask) {
        this.exDataBitMask = exDataBitMask;
    }

    /**
     * Returns the stored array without copying, or null if null was passed in; changes a caller
     * makes to it change this object too.
     */
    public float[] getExData() {
        return exData;
    }

    public void setExData(float[] exData) {
        this.exData = exData;
    }
}
