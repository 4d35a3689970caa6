/*
 * Writes encoded AAC audio to a file as a raw ADTS stream. Each encoded buffer is copied out,
 * prefixed with a seven-byte ADTS header that carries the frame length, and written to a buffered
 * stream. The stream is opened in the constructor. Raw PCM callbacks are ignored. releaseResouce
 * flushes and closes the stream and then nulls it, so a second release does nothing.
 */
package com.example.a7invensun.aseeglasses.codec.audio;

import android.media.MediaCodec;

import com.example.a7invensun.aseeglasses.codec.impl.AioBaseAPIImpl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 *         <p>
 *         音频编码的回调直接写文件
 */
public class AioToFileEncoder implements AioBaseAPIImpl {
    private BufferedOutputStream outputStream;

    /**
     * A file that cannot be opened fails here, not at the first write.
     */
    public AioToFileEncoder(File mFile) {
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(mFile));
        } catch (FileNotFoundException e) {
            throw new IllegalArgumentException("cannot open " + mFile, e);
        }
    }

    //原始未编码的音频数据
    @Override
    public void onAudioSourceDataCallback(byte[] audio, int audioLen) {
    }

    /**
     * The profile, rate index and channel settings are fixed, so the header matches only an
     * encoder configured that way. packetLen must include the seven header bytes. Example: 200
     * data bytes give a packetLen of 207, so byte 2 = 64+16+0 = 80, byte 4 = 207>>3 = 25 and byte
     * 5 = (7<<5)+31 = 255.
     */
    private void addADTStoPacket(byte[] packet, int packetLen) {
        int profile = 2; // AAC LC
        int freqIdx = 4; // 4: 44.1KHz  3: 48KHz
        int chanCfg = 2; // CPE
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF9;
        packet[2] = (byte) (((profile-1)<<6) + (freqIdx<<2) +(chanCfg>>2));
        packet[3] = (byte) (((chanCfg&3)<<6) + (packetLen>>11));
        packet[4] = (byte) ((packetLen&0x7FF) >> 3);
        packet[5] = (byte) (((packetLen&7)<<5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }

    @Override
    public void onAudioEncodedCallback(ByteBuffer audioByteBuffer, MediaCodec.BufferInfo audioBufferInfo) {
        byte[] data = new byte[audioBufferInfo.size];
        audioByteBuffer.get(data, 0, audioBufferInfo.size);
        audioByteBuffer.clear();

        // The seven extra bytes at the front are left for the header that is written next.
        byte[] dataToEnc = new byte[data.length + 7];
        addADTStoPacket(dataToEnc, dataToEnc.length);

        System.arraycopy(data, 0, dataToEnc, 7, data.length);
        try {
            outputStream.write(dataToEnc);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void releaseResouce() {
        try {
            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
                outputStream = null;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
