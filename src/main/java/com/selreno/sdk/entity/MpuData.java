/*
 * Decodes a sensor sample from a raw byte buffer into four quaternion floats and three floats each
 * for gyroscope, accelerometer and magnetometer. The byte constructor reads fourteen consecutive
 * 4-byte little-endian floats from offsets 4 to 55. The buffer must therefore hold at least 56
 * bytes, or an ArrayIndexOutOfBoundsException is thrown. Bytes 0 to 3 are never read.
 */
package com.selreno.sdk.entity;

public class MpuData {
	private static final String TAG = "MpuData";
	private float[] quat = new float[4];
	private float[] gyro = new float[3];
	private float[] accel = new float[3];
	private float[] mag = new float[3];

	/**
	 * Leaves every component at 0.0f.
	 */
	public MpuData() {
        super();
    }

    public MpuData(byte[] bytes) {
		super();

		this.quat[0] = getFloatLittle(bytes, 4);
		this.quat[1] = getFloatLittle(bytes, 8);
		this.quat[2] = getFloatLittle(bytes, 12);
		this.quat[3] = getFloatLittle(bytes, 16);

		this.gyro[0] = getFloatLittle(bytes, 20);
		this.gyro[1] = getFloatLittle(bytes, 24);
		this.gyro[2] = getFloatLittle(bytes, 28);

		this.accel[0] = getFloatLittle(bytes, 32);
		this.accel[1] = getFloatLittle(bytes, 36);
		this.accel[2] = getFloatLittle(bytes, 40);

		this.mag[0] = getFloatLittle(bytes, 44);
		this.mag[1] = getFloatLittle(bytes, 48);
		this.mag[2] = getFloatLittle(bytes, 52);
	}

	private float getFloatBig(byte[] arrays, int offset) {
		int data = ((arrays[offset] << 24) & 0xFF000000) | ((arrays[offset + 1] << 16) & 0x00FF0000)
				| ((arrays[offset + 2] << 8) & 0x0000FF00) | (arrays[offset + 3] & 0x000000FF);
		return Float.intBitsToFloat(data);
	}

	private float getFloatLittle(byte[] arrays, int offset) {
		// Masks stop sign extension: byte 0x80 is -128, and -128 << 8 without masking would set
		// all the high bits. Example: bytes 00 00 80 3F at offset give 0x3F800000, which is 1.0f.
		int data = ((arrays[offset + 3] << 24) & 0xFF000000) | ((arrays[offset + 2] << 16) & 0x00FF0000)
				| ((arrays[offset + 1] << 8) & 0x0000FF00) | (arrays[offset] & 0x000000FF);
		return Float.intBitsToFloat(data);
	}

	@Override
	public String toString() {
		// Prints each array in index order, for example quat as w/x/y/z exactly as stored.
		return "quat=[" + quat[0] + ", " + quat[1] + ", " + quat[2] + ", " + quat[3] + "], gyro=[" + gyro[0] + ", "
				+ gyro[1] + ", " + gyro[2] + "], accel=[" + accel[0] + ", " + accel[1] + ", " + accel[2] + "], mag=["
				+ mag[0] + ", " + mag[1] + ", " + mag[2] + "]";
	}
}
