/*
 * Writes H.264 output to a file as a raw byte stream. The stream is opened in the constructor, and
 * an optional width/height header can be written through writeSize. Each buffer from
 * AvcEncoderManager is converted by bufferToByte and appended, and releaseResouce flushes and
 * closes the stream. Setting itself as the base callback lets a failed conversion clear its
 * SPS/PPS flag so the config frame is resent.
 */
package com.example.a7invensun.aseeglasses.codec.video;

import android.media.MediaCodec;

import com.example.a7invensun.aseeglasses.codec.impl.AvcBaseApiImpl;
import com.example.a7invensun.aseeglasses.utils.ByteUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class AvcTo264IoEncoder extends AvcImplManagerBase implements AvcBaseApiImpl {

    private final String TAG = AvcTo264IoEncoder.class.getSimpleName();
    private BufferedOutputStream outputStream;
    private File mOutFile;

    public AvcTo264IoEncoder(File mOutFile) {
        this.mOutFile = mOutFile;
        createFile();
        super.setCallback(this);
    }

    private void createFile() {
        try {

            outputStream = new BufferedOutputStream(new FileOutputStream(mOutFile));
        } catch (FileNotFoundException e) {
            // A file that cannot be opened fails here, not at the first write.
            throw new IllegalArgumentException("cannot open " + mOutFile, e);
        }
    }

    /**
     * For a header, call this before the first frame arrives; the bytes are written at the
     * stream's current end.
     */
    public void writeSize(int width, int height) {
        writeWidthHeight(width, height);
    }

    private void writeWidthHeight(int width, int height) {

        byte[] widthBytes = ByteUtils.intToByte(width);
        byte[] heightBytes = ByteUtils.intToByte(height);
        // Width bytes come first, then height, as one merged array.
        byte[] sizeBytes = ByteUtils.byteMerger(widthBytes, heightBytes);

        try {
            outputStream.write(sizeBytes);
        } catch (IOException e) {
            // Write errors are only printed, and the file is left without the header.
            e.printStackTrace();
        }
    }

    @Override
    public void dequeueH264Data(ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo,long presentationTimeUs) {
        try {

            byte[] dst = bufferToByte(encodedData,bufferInfo);

            if(dst == null) {
                return;
            }
            outputStream.write(dst);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void releaseResouce() {
        try {
            // The null check turns a second release into a no-op.
            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
                outputStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isContainPPs() {
        return isContainPPs;
    }

    @Override
    public void containPPs(boolean isContainPPs) {
        this.isContainPPs = isContainPPs;
    }
}
