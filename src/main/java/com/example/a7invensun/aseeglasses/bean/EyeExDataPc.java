/*
 * Mutable holder for one eye's extra measurements: a bitmask int, a blink int and three floats for
 * openness and the upper and lower eyelid. The constructor sets all five together, and each can
 * then be changed on its own through its setter.
 */
package com.example.a7invensun.aseeglasses.bean;

public class EyeExDataPc {
    private int eyeDataExBitMask;
    private int blink;
    private float openness;
    private float eyelidUp;
    private float eyelidDown;

    /**
     * Arguments run bitmask, blink, openness, eyelidUp, eyelidDown; the last three are all floats,
     * so swapped values still compile.
     */
    public EyeExDataPc(int eyeDataExBitMask, int blink, float openness, float eyelidUp,float eyelidDown){
        this.eyeDataExBitMask = eyeDataExBitMask;
        this.blink = blink;
        this.openness = openness;
        this.eyelidUp = eyelidUp;
        this.eyelidDown = eyelidDown;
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
}
