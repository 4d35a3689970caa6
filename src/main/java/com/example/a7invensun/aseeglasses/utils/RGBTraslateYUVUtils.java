package com.example.a7invensun.aseeglasses.utils;

import android.util.Log;

import java.util.Arrays;

public class RGBTraslateYUVUtils {

    private static final String TAG = "Asapp_RGBTraslateUtils";

    static private byte[] mode64HYBytes;
    static private byte[] mode64HUVBytes;
    static private int mode64Height;
    static private byte[] mode64WYBytes;
    static private byte[] mode64WUVBytes;
    static private int mode64Width;

    static private byte[] mode32HeightYBytes;
    static private byte[] mode32HeightUVBytes;
    static private int mode32Height;

    private static Size rgbMode32Size = new Size();

    private static int rgbModeH32Offset = 0;

    private static Size rgbMode128Size = new Size();
    private static int rgbModeW128Offset = 0;
    private static int rgbModeH128Offset = 0;


    /**
     * 按照每个像素3个字节(跟图像像素点排布的方式一样)
     * 0-7 bit: b数据
     * 8-15 bit: g数据
     * 16-23 bit: R数据
     * 将byte[]组成转换成 像素数组。
     *
     * @param rgb24
     * @param width
     * @param height
     * @return
     */
    public static int[] rgb24ToPixel(byte[] rgb24, int width, int height) {
        // The output holds one int per pixel, so rgb24 must carry at least width*height*3 bytes, and
        // any trailing bytes are ignored.
        int[] rgb = new int[rgb24.length / 3];
        byte B = 0;
        byte G = 0;
        byte R = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                R = rgb24[(j * width + i) * 3 + 0];
                G = rgb24[(j * width + i) * 3 + 1];
                B = rgb24[(j * width + i) * 3 + 2];
                // Byte 0 of each triple lands in bits 16-23 and byte 2 in bits 0-7. Masking after
                // the shift drops the sign extension of negative bytes.
                rgb[j * width + i] = (0x000000ff & B) | (0x0000ff00 & (G << 8)) | (0x00ff0000 & (R << 16));
            }
        }
        return rgb;
    }


    /**
     * 将像素转换成 YCbCr420.
     *
     * @param argb 像素数组
     * @return The nv21 data of storage mode of "Y and u v are stored in separate areas".
     * | y Y Y Y Y Y Y Y  |
     * | y Y Y Y Y Y Y Y  |
     * | u v u v u v u v  |
     */
    public static byte[] rgb2YCbCr420(int[] argb, int width, int height) {
        int frameSize = width * height;
        byte[] yuv = new byte[frameSize * 3 / 2];
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                // Bits 0-7 are read as R and bits 16-23 as B, the reverse of the layout
                // rgb24ToPixel writes.
                int R = (argb[j * width + i] & 0xffffff) & 0xff;
                int G = ((argb[j * width + i] & 0xffffff) >> 8) & 0xff;
                int B = ((argb[j * width + i] & 0xffffff) >> 16) & 0xff;
                // Integer BT.601-style weights scaled by 256: +128 rounds before the shift and +16
                // lifts the result to the video range. A black pixel gives Y = 16.
                int Y = ((66 * B + 129 * G + 25 * R + 128) >> 8) + 16;
                int U = ((-38 * B - 74 * G + 112 * R + 128) >> 8) + 128;
                int V = ((112 * B - 94 * G - 18 * R + 128) >> 8) + 128;

                // Y is clamped to 16..255 but U and V to 0..255, so chroma is not held to video
                // range.
                Y = Y < 16 ? 16 : (Y > 255 ? 255 : Y);
                U = U < 0 ? 0 : (U > 255 ? 255 : U);
                V = V < 0 ? 0 : (V > 255 ? 255 : V);
                yuv[j * width + i] = (byte) Y;
                /** The nv21 data of storage mode of "Y and u v are stored in separate areas".
                 * | y Y Y Y Y Y Y Y  |
                 * | y Y Y Y Y Y Y Y  |
                 * | u v u v u v u v  |
                 */
                int k = (j >> 1) * width + (i & ~1);
                yuv[frameSize + k + 0] = (byte) U;
                yuv[frameSize + k + 1] = (byte) V;
            }
        }
        return yuv;
    }

    /**
     * NV21 是 两个浓缩的平面, 其中的一个表示 Y, 另一个表示 V 和 U 的数据交错
     * 也就是说NV12取UV时按U1V1U2V2的顺序，
     * 而NV21为V1U1V2U2
     *
     * @param yuv420sp   原图yuv数据
     * @param width      图像宽
     * @param height     图像高
     * @param rgbOrBgr   处理后的 rgb/bgr
     * @param flagRgbMat true:RGB ; false:BGR
     */
    public static void NV212RGBorBGR(byte[] yuv420sp, int width, int height, byte[] rgbOrBgr, boolean flagRgbMat) {
        final int frameSize = width * height;
        byte B = 0;
        byte G = 0;
        byte R = 0;
        int pixelIndex = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                // Chroma row j/2 and even column i pick the pair shared by the 2x2 block. The
                // first byte is read as V and the second as U, which is NV21 order.
                int uvp = frameSize + (j >> 1) * width + (i - (i % 2));
                int y = (0xff & yuv420sp[j * width + i]);
                int v = (0xff & yuv420sp[uvp + 0]);
                int u = (0xff & yuv420sp[uvp + 1]);
                // Coefficients are the usual conversion factors scaled by 256, with chroma offset
                // by 128: R takes V and B takes U.
                int seR = y + (360 * (v - 128) >> 8);
                int seG = y - (88 * (u - 128) + 184 * (v - 128) >> 8);
                int seB = y + (455 * (u - 128) >> 8);
                // Clamped to 0..255 before the byte cast, so the cast never wraps.
                R = seR > 255 ? (byte) 255 : (byte) Math.max(seR, 0);
                G = seG > 255 ? (byte) 255 : (byte) Math.max(seG, 0);
                B = seB > 255 ? (byte) 255 : (byte) Math.max(seB, 0);

                if (flagRgbMat) {
                    int index = pixelIndex * 3;
                    rgbOrBgr[index] = R;
                    rgbOrBgr[index + 1] = G;
                    rgbOrBgr[index + 2] = B;
                } else {
                    int index = pixelIndex * 3;
                    rgbOrBgr[index] = B;
                    rgbOrBgr[index + 1] = G;
                    rgbOrBgr[index + 2] = R;
                }
                pixelIndex++;
            }
        }
    }

    public static int get32ModeHeight(int height) {
        // Rounds up to the next multiple of 32, e.g. 720 -> 736 and 736 stays 736.
        return (height + 31) / 32 * 32;
    }

    /**
     * 将原nv21转换为32倍数的高度 （宽度一致）
     *
     * @param nv21     原nv21
     * @param padNv21  转换后的nv21
     * @param width    原宽
     * @param height   原高
     * @param modeSize 32倍数的高度
     */
    public static void changeToMode32Height(byte[] nv21, byte[] padNv21, int width, int height, int modeSize) {
        if (nv21 == null || padNv21 == null) {
            Log.w(TAG, "changeToMode32Height: null");
            return;
        }


        // The pad buffers are cached across calls and rebuilt only when the target height changes.
        // They assume the width and source height stay the same for a given modeSize.
        if (mode32Height != modeSize) {

            mode32Height = modeSize;
            int needPadHeight = mode32Height - height;

            // Half the padded rows go above and half below, which centres the image. Y padding is
            // 16 (black) and chroma padding is 127 (neutral).
            mode32HeightYBytes = new byte[needPadHeight * width / 2];
            Arrays.fill(mode32HeightYBytes, (byte) 16);

            mode32HeightUVBytes = new byte[needPadHeight / 2 * width / 2];
            Arrays.fill(mode32HeightUVBytes, (byte) 127);
        }

        int startUIndex = width * height;
        // The chroma plane begins after the padded Y plane, width*modeSize, not after the source Y
        // plane.
        int startVIndex = width * mode32Height;
        System.arraycopy(mode32HeightYBytes, 0, padNv21, 0, mode32HeightYBytes.length);
        // Source chroma is width*height/2 bytes, copied between the top and bottom chroma pads.
        System.arraycopy(nv21, 0, padNv21, mode32HeightYBytes.length, startUIndex);
        System.arraycopy(mode32HeightYBytes, 0, padNv21, mode32HeightYBytes.length + startUIndex, mode32HeightYBytes.length);

        System.arraycopy(mode32HeightUVBytes, 0, padNv21, startVIndex, mode32HeightUVBytes.length);
        System.arraycopy(nv21, startUIndex, padNv21, startVIndex + mode32HeightUVBytes.length, startUIndex / 2);
        System.arraycopy(mode32HeightUVBytes, 0, padNv21, startVIndex + mode32HeightUVBytes.length + startUIndex / 2, mode32HeightUVBytes.length);
    }


    public static void changeToMode128WH(byte[] nv21, byte[] padNv21, int width, int height, int modeWidth, int modeHeight) {
        if (nv21 == null || padNv21 == null) {
            Log.w(TAG, "changeTo64Mode: bytes null");
            return;
        }

        // The pad buffers are cached per target size. Width and height padding is split equally on
        // both sides to centre the source.
        if (mode64Width != modeWidth || mode64Height != modeHeight) {
            mode64Width = modeWidth;
            mode64Height = modeHeight;

            int needPadWidth = (mode64Width - width) / 2;
            mode64WYBytes = new byte[needPadWidth];
            Arrays.fill(mode64WYBytes, (byte) 16);

            mode64WUVBytes = new byte[needPadWidth];
            Arrays.fill(mode64WUVBytes, (byte) 127);

            int needPadHeight = mode64Height - height;

            mode64HYBytes = new byte[needPadHeight * mode64Width / 2];
            Arrays.fill(mode64HYBytes, (byte) 16);

            mode64HUVBytes = new byte[needPadHeight / 2 * mode64Width / 2];
            Arrays.fill(mode64HUVBytes, (byte) 127);
        }
        int startUIndex = width * height;
        int startVIndex = mode64Width * mode64Height;

        System.arraycopy(mode64HYBytes, 0, padNv21, 0, mode64HYBytes.length);

        int padHStartIndex = mode64HYBytes.length;

        for (int i = 0; i < height; i++) {
            // Each output row is mode64Width bytes: left pad, the source row, then right pad.
            int yPadWStartIndex = i * mode64Width + padHStartIndex;

            System.arraycopy(mode64WYBytes, 0, padNv21, yPadWStartIndex, mode64WYBytes.length);
            System.arraycopy(nv21, i * width, padNv21, yPadWStartIndex + mode64WYBytes.length, width);
            System.arraycopy(mode64WYBytes, 0, padNv21, yPadWStartIndex + mode64WYBytes.length + width, mode64WYBytes.length);
        }

        System.arraycopy(mode64HYBytes, 0, padNv21, padHStartIndex + height * mode64Width, mode64HYBytes.length);

        System.arraycopy(mode64HUVBytes, 0, padNv21, startVIndex, mode64HUVBytes.length);

        int padVStartIndex = startVIndex + mode64HUVBytes.length;
        // There are height/2 interleaved VU rows, each of which is width bytes in the source.
        for (int i = 0; i < height / 2; i++) {
            int uvPadWStartIndex = i * mode64Width + padVStartIndex;

            System.arraycopy(mode64WUVBytes, 0, padNv21, uvPadWStartIndex, mode64WUVBytes.length);
            System.arraycopy(nv21, i * width + startUIndex, padNv21, uvPadWStartIndex + mode64WUVBytes.length, width);
            System.arraycopy(mode64WUVBytes, 0, padNv21, uvPadWStartIndex + mode64WUVBytes.length + width, mode64WUVBytes.length);
        }

        System.arraycopy(mode64HUVBytes, 0, padNv21, padVStartIndex + height * mode64Width / 2, mode64HUVBytes.length);
    }


    /**
     * 修改 rgb 数据大小
     * 限制：宽度一致；源数据的高度直接在目标图像居中
     * @param rgb
     * @param originW
     * @param originH
     * @param padW
     * @param padH
     * @return
     */
    public static byte[] changRgbToMode32Height(byte[] rgb, int originW, int originH, int padW, int padH) {
        if (rgbMode32Size.getHeight() != padH || rgbMode32Size.getWidth() != padW) {
            // The offset is cached per pad size, but rgbMode32Size is never updated here, so it is
            // recomputed on every call. The source rows are placed centred vertically.
            rgbModeH32Offset = (((padH - originH) / 2) * padW) * 3;
        }
        // A new zero-filled buffer is made per call, so the padding stays black.
        byte[] padRgb = new byte[padH * padW * 3];
        System.arraycopy(rgb, 0, padRgb, rgbModeH32Offset, originW * originH * 3);
        return padRgb;
    }


    public static byte[] changRgbToMode128WH(byte[] rgb, int originW, int originH, int padW, int padH) {
        if (rgbMode128Size.getHeight() != padH || rgbMode128Size.getWidth() != padW) {

            // The horizontal offset is half the spare columns in bytes, e.g. (1280-1200)/2*3 =
            // 120.
            rgbModeW128Offset = ((padW - originW) / 2) * 3;
            rgbModeH128Offset = (((padH - originH) / 2) * padW) * 3;
        }

        byte[] padRgb = new byte[padW * padH * 3];

        for (int i = 0; i < originH; i++) {
            int start = ((i * originW) * 3);

            // Rows are copied one at a time because the source and destination strides differ:
            // originW*3 versus padW*3.
            System.arraycopy(rgb, start, padRgb, rgbModeH128Offset + ((i * padW) * 3) + rgbModeW128Offset, originW * 3);
        }
        return padRgb;
    }

}
