/*
 * Pairs a calibration point's index with its input point and gaze point; computeCalibrationData
 * returns an array of these.
 */
package com.selreno.sdk;

class EvaluateInfo {

	public int index ;
	public PointF inputPoint ;
	public PointF gazePoint ;

	public EvaluateInfo(){}
	public EvaluateInfo(int index, PointF inputPoint, PointF gazePoint) {
		this.index = index;
		this.inputPoint = inputPoint;
		this.gazePoint = gazePoint;
	}
}
