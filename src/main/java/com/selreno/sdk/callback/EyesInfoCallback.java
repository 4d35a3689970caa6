/*
 * Delivers both pupils in one call, each given as a radius and a center point held in the nested
 * Pupil value class.
 */
package com.selreno.sdk.callback;

import com.selreno.sdk.PointF;

public interface EyesInfoCallback {
    public void onGetPupil(Pupil leftPupil, Pupil rightPupil);

    public class Pupil {
        public float radius;
        public PointF center;

        public Pupil(float radius, PointF center) {
            super();
            this.radius = radius;
            this.center = center;
        }
    }
}
