package com.selreno.sdk;

/**
 * Progress of one calibration point, called back from native code while the point is being shown.
 */
interface CalProcessCallback {

	/**
	 * 校正过程回调函数
	 * @param nSerialNO		当前点的序号，0开始
	 * @param nSubIndex		点下指标图像的当前索引，0开始
	 * @param nSubCount		点下指标动画图片集的图片个数，0开始
	 */
	void onCalProcess(int nSerialNO,int nSubIndex,int nSubCount);
}
