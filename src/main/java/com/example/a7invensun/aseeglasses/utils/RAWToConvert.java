/*
 * Converts camera sensor buffers into Bitmaps and writes Bitmaps to disk as uncompressed 24-bit
 * BMP files. The methods chain by their types: raw16To8 narrows two-byte samples to the one-byte
 * grey array that convert8bit expands into opaque RGBA pixels, rotateImage turns a Bitmap, and
 * saveBmp stores one. None of them keeps state between calls. The three write helpers emit the
 * little-endian fields in the order the BMP header lays them out.
 */
package com.example.a7invensun.aseeglasses.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class RAWToConvert {

    private static RAWToConvert rawToConvert;

    /**
     * Created lazily on the first call; the second null check inside the lock stops two threads
     * that both saw null from each building an instance.
     */
    public static RAWToConvert getInstance() {
        if (rawToConvert == null) {
            synchronized (RAWToConvert.class) {
                if (rawToConvert == null) {
                    rawToConvert = new RAWToConvert();
                }
            }
        }
        return rawToConvert;
    }


    // 16 bit to 8 bit
    public byte[] raw16To8(byte[] raw, int width, int height) {
        // One output byte per pixel; the input needs 2*width*height bytes, with each sample's low
        // byte at the even index and its high byte right after it.
        byte[] b8 = new byte[width * height];
        for (int i = 0; i < width * height; i++) {
            // A positive high byte means the sample exceeds 255, so the pixel clamps to 0xff; a
            // zero high byte keeps the low byte as is, e.g. bytes 0x80 0x00 give 0x80.
            if (raw[i * 2 + 1] > 0)
                b8[i] = (byte) 0xff;
            else
                b8[i] = raw[i * 2];

        }
        return b8;
    }

    public Bitmap convert8bit(byte[] byteStream, int width, int height) {
        // Each grey byte becomes one opaque pixel with equal R, G and B; byteStream should hold
        // width*height bytes, since a shorter array leaves the buffer too small for
        // copyPixelsFromBuffer.
        byte[] RGBA = new byte[byteStream.length * 4];
        for (int i = 0; i < byteStream.length; i++) {
            RGBA[i * 4 + 3] = (byte) 0xff;
            RGBA[i * 4 + 2] = byteStream[i];
            RGBA[i * 4 + 1] = byteStream[i];
            RGBA[i * 4 + 0] = byteStream[i];
        }
        Bitmap remap;
        remap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        remap.copyPixelsFromBuffer(ByteBuffer.wrap(RGBA));
        return remap;
    }

    // rotate by 270 degrees and recycle the source
    public Bitmap rotateImage(Bitmap map) {
        if (map == null)
            return null;
        int w = map.getWidth();
        int h = map.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(270);
        // A 270 degree turn swaps the sides, so a 640x480 input returns a 480x640 bitmap; the
        // caller must not use map after this call.
        Bitmap rotatedBmp = Bitmap.createBitmap(map, 0, 0, w, h, matrix, true);
        if (map != null & !map.isRecycled()) {
            map.recycle();
        }
        return rotatedBmp;
    }

    /**
     * 保存为BMP
     */
    public boolean saveBmp(Bitmap bm, File file) {
        if (bm == null)
            return false;
        int width = bm.getWidth();
        int height = bm.getHeight();
        // Each row takes three bytes per pixel, padded up to a multiple of four: width 5 gives 15
        // bytes plus 1 blank, so 16 per row.
        int lineByte = width * 3;
        int blankByte = lineByte % 4 != 0 ? 4 - lineByte % 4 : 0;
        lineByte = lineByte + blankByte;
        int imageSize = lineByte * height;
        // 54 covers the 14-byte file header and the 40-byte info header written below, so pixel
        // data begins at offset 54.
        int allSize = 54 + imageSize;

        FileOutputStream fos = null;
        try {
            if (!file.exists())
                file.createNewFile();
            fos = new FileOutputStream(file);
            // Two signature bytes, then the total file size, two reserved words and the pixel
            // offset make up the file header.
            writeWord(fos, 0x4D42);
            writeDword(fos, allSize);
            writeWord(fos, 0); // reserved
            writeWord(fos, 0); // reserved
            writeDword(fos, 54);// bfOffBits
            writeDword(fos, 40);// bisize
            // A positive height marks bottom-up row order, which the pixel loop follows.
            writeLong(fos, width);
            writeLong(fos, height);
            writeWord(fos, 1);// bcPlanes
            writeWord(fos, 24);// bcBitCount
            writeDword(fos, 0); // bcCompress
            writeDword(fos, 0); // bcSizeImage
            writeLong(fos, 0); // bcXPelsPerMeter
            writeLong(fos, 0); // bcYPelsPerMeter
            writeDword(fos, 0);// bcClrUsed
            writeDword(fos, 0);// bcClrImportant

            // Padding bytes at each row end are never written and stay 0, as Java zero-fills new
            // arrays.
            byte[] buffer = new byte[imageSize];
            // BMP rows are stored bottom-up
            int row = height - 1;
            for (int y = 0; y < height; y++, row--) {
                for (int x = 0, offset = 0; x < width; x++, offset += 3) {
                    // getPixel returns packed ARGB; alpha is dropped and the channels are stored
                    // blue first, as 24-bit BMP pixels require.
                    int tem = bm.getPixel(x, y);
                    int pos = row * lineByte + offset;
                    buffer[pos] = (byte) Color.blue(tem);
                    buffer[pos + 1] = (byte) Color.green(tem);
                    buffer[pos + 2] = (byte) Color.red(tem);
                }
            }
            fos.write(buffer);
            fos.flush();
            fos.close();
            // Returns true only after every byte is written; an IOException is printed and the
            // method falls through to return false.
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // also closes the stream when a write fails; a second close does nothing
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * Writes the low 16 bits, low byte first: 24 becomes 0x18 0x00.
     */
    protected void writeWord(FileOutputStream stream, int value)
            throws IOException {
        byte[] b = new byte[2];
        b[0] = (byte) (value & 0xff);
        b[1] = (byte) ((value >> 8) & 0xff);
        stream.write(b);
    }

    /**
     * Writes the low 32 bits, low byte first: 54 becomes 0x36 0x00 0x00 0x00.
     */
    protected void writeDword(FileOutputStream stream, long value)
            throws IOException {
        byte[] b = new byte[4];
        b[0] = (byte) (value & 0xff);
        b[1] = (byte) ((value >> 8) & 0xff);
        b[2] = (byte) ((value >> 16) & 0xff);
        b[3] = (byte) ((value >> 24) & 0xff);
        stream.write(b);
    }

    /**
     * Same little-endian four-byte layout, used for the header's signed fields such as width and
     * height.
     */
    protected void writeLong(FileOutputStream stream, long value)
            throws IOException {
        byte[] b = new byte[4];
        b[0] = (byte) (value & 0xff);
        b[1] = (byte) ((value >> 8) & 0xff);
        b[2] = (byte) ((value >> 16) & 0xff);
        b[3] = (byte) ((value >> 24) & 0xff);
        stream.write(b);
    }
}
