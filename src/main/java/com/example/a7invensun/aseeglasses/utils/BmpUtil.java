/*
 * Saves 8-bit grey frames as BMP files. Each file is a 14-byte file header, a 40-byte info header
 * and a 1024-byte palette of 256 grey entries, followed by the pixel rows. The rows are stored
 * bottom row first, each padded to a multiple of four bytes. saveImage streams these parts to a
 * file, saveImage1 builds them in one array first, and the String overload gets its target file
 * from FileUtil.
 */
package com.example.a7invensun.aseeglasses.utils;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BmpUtil {

	private static final String TAG = "BmpUtil";
	/**
	 * Bits per pixel; at 8 bits each pixel is one palette index.
	 */
	private static final int bitCount = 8;
	/**
	 * 256 palette entries of 4 bytes each.
	 */
	private static final int rgbQuadSize = 1024;

	/**
	 * size is the whole file length in bytes, written little-endian.
	 */
	private static byte[] addBMPImageHeader(final int size) {
		byte[] buffer = new byte[14];

		// The "BM" signature of a BMP file.
		buffer[0] = 0x42;
		buffer[1] = 0x4D;
		buffer[2] = (byte) (size >> 0);
		buffer[3] = (byte) (size >> 8);
		buffer[4] = (byte) (size >> 16);
		buffer[5] = (byte) (size >> 24);
		buffer[6] = 0x00;
		buffer[7] = 0x00;
		buffer[8] = 0x00;
		buffer[9] = 0x00;
		// Offset of the pixel data, little-endian: 54 + 4*256 = 1078, so the low byte is 54 and
		// the next byte is 4.
		buffer[10] = 54;
		buffer[11] = 4;
		buffer[12] = 0x00;
		buffer[13] = 0x00;
		return buffer;
	}

	/**
	 * A positive height marks the rows as stored bottom-up. Planes is 1; compression and all
	 * remaining fields are zero.
	 */
	private static byte[] addBMPImageInfosHeader(final int w, final int h, final int bitcount, final int size) {
		byte[] buffer = new byte[40];
		buffer[0] = 40;
		buffer[1] = 0;
		buffer[2] = 0;
		buffer[3] = 0;
		buffer[4] = (byte) (w >> 0);
		buffer[5] = (byte) (w >> 8);
		buffer[6] = (byte) (w >> 16);
		buffer[7] = (byte) (w >> 24);
		buffer[8] = (byte) (h >> 0);
		buffer[9] = (byte) (h >> 8);
		buffer[10] = (byte) (h >> 16);
		buffer[11] = (byte) (h >> 24);
		buffer[12] = 1;
		buffer[13] = 0;
		buffer[14] = (byte) (bitcount >> 0);
		buffer[15] = (byte) (bitcount >> 8);
		buffer[16] = 0;
		buffer[17] = 0;
		buffer[18] = 0;
		buffer[19] = 0;
		buffer[20] = (byte) (size >> 0);
		buffer[21] = (byte) (size >> 8);
		buffer[22] = (byte) (size >> 16);
		buffer[23] = (byte) (size >> 24);
		buffer[24] = 0;
		buffer[25] = 0;
		buffer[26] = 0;
		buffer[27] = 0;
		buffer[28] = 0;
		buffer[29] = 0;
		buffer[30] = 0;
		buffer[31] = 0;
		buffer[32] = 0;
		buffer[33] = 0;
		buffer[34] = 0;
		buffer[35] = 0;
		buffer[36] = 0;
		buffer[37] = 0;
		buffer[38] = 0;
		buffer[39] = 0;

		return buffer;
	}

	private static byte[] addBMPImageRGBQUAD() {
		byte[] buffer = new byte[rgbQuadSize];
		// Entry i has blue, green and red all equal to i, so a pixel value i shows as that grey
		// level.
		for (int i = 0; i < rgbQuadSize / 4; i++) {
			buffer[i * 4 + 0] = (byte) i;
			buffer[i * 4 + 1] = (byte) i;
			buffer[i * 4 + 2] = (byte) i;
			buffer[i * 4 + 3] = 0;
		}
		return buffer;
	}

	public static boolean saveImage(final byte[] data, final int w, final int h, final File path)
			throws FileNotFoundException, IOException {
		if (path == null)
			return false;
		FileOutputStream fout = new FileOutputStream(path);
		// rows are padded to a multiple of 4 bytes
		int lineSize = w + ((4 - w % 4) == 4 ? 0 : 4 - w % 4);
		int size = lineSize * h;
		// 1078 bytes of headers and palette come before the pixels.
		int filesize = 1078 + size;
		byte[] d = new byte[size];
		// Source row i lands at destination row h-1-i, which flips the image vertically. data must
		// hold w*h bytes, and the padding bytes stay zero.
		for(int i = 0;i<h;i++)
			System.arraycopy(data, i*w, d, (h-1-i)*lineSize, w);
		fout.write(addBMPImageHeader(filesize), 0, 14);
		// The header width is lineSize, so any padding columns count as part of the image width.
		fout.write(addBMPImageInfosHeader(lineSize, h, bitCount, size), 0, 40);
		fout.write(addBMPImageRGBQUAD(), 0, rgbQuadSize);
		fout.write(d, 0, size);
		fout.flush();
		fout.close();

		return true;
	}

	/**
	 * Same layout as saveImage, but it writes the file in one call and returns false on any
	 * failure instead of throwing.
	 */
	public static boolean saveImage1(final byte[] data, final int w, final int h, final File path) {
		try {
			FileOutputStream fout = new FileOutputStream(path);
			int lineSize = w + ((4 - w % 4) == 4 ? 0 : 4 - w % 4);
			int size = lineSize * h;
			int filesize = 1078 + size;
			byte[] buffer = new byte[filesize];
			System.arraycopy(addBMPImageHeader(filesize), 0, buffer, 0, 14); 
			System.arraycopy(addBMPImageInfosHeader(lineSize, h, bitCount, size), 0, buffer, 14, 40); 
			System.arraycopy(addBMPImageRGBQUAD(), 0, buffer, 54, rgbQuadSize);
			for(int i = 0;i<h;i++)
				System.arraycopy(data, i*w, buffer, 1078+(h-1-i)*lineSize, w);
			fout.write(buffer, 0, filesize);
			fout.flush();
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	// 直接保存图片
	private static void saveTest(byte[] data, int w, int h, File path) throws FileNotFoundException, IOException {
		// Writes the first w*h bytes with no header.
		FileOutputStream fout = new FileOutputStream(path);
		fout.write(data, 0, w*h);
		fout.flush();
		fout.close();
	}

	/**
	 * Asks FileUtil.createFile for a file under prefix + "/" + str and saves the image there.
	 * FileUtil's exceptions and IOException propagate to the caller.
	 */
	public static void saveImage(String str, Context context, byte[] data, int w, int h, String prefix, String filenameext)
			throws FileUtil.NoExternalStoragePermissionException, FileUtil.DirHasNoFreeSpaceException,
			FileUtil.NoExternalStorageMountedException, IOException {
		saveImage(data, w, h, FileUtil.createFile(context, false, prefix + "/" + str, filenameext, 1L));
	}
}
