/*
 * Copies the payload of a MediaCodec output buffer into a byte array and wraps byte arrays back
 * into buffers. Both methods lock on the instance, so calls on one instance from several threads
 * run one at a time.
 */
package com.example.a7invensun.aseeglasses.utils;

import android.media.MediaCodec;
import android.util.Log;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ByteBufferUtils {
    private final String TAG = "buffertobyte";
    /**
     * Copies bufferInfo.size bytes from the buffer's current position (the codec leaves it at
     * bufferInfo.offset) into a new array.
     */
    public synchronized byte[] bufferToByte(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo){
        byte[] bytes = null;
        try {
            // The array is allocated before the read, so if the read then fails a codec-config
            // buffer gets back this full-size array, still all zeros. A successful read also moves
            // the buffer's position forward by size.
            bytes = new byte[bufferInfo.size];
            byteBuffer.get(bytes, 0, bufferInfo.size);
        } catch (BufferOverflowException e) {
            e.printStackTrace();
            // flags is compared with !=, so only a value exactly equal to BUFFER_FLAG_CODEC_CONFIG
            // keeps the full-size array. Any other flags, including config combined with other
            // bits, get a one-byte placeholder.
            if(bufferInfo.flags != MediaCodec.BUFFER_FLAG_CODEC_CONFIG){
                bytes = new byte[1];
            }
            Log.e(TAG, "BufferOverflowException :"+e.getMessage());
        }catch (BufferUnderflowException e) {
            e.printStackTrace();
            Log.e(TAG, "BufferUnderflowException :"+e.getMessage());
            if(bufferInfo.flags != MediaCodec.BUFFER_FLAG_CODEC_CONFIG){
                bytes = new byte[1];
            }
        }
        return bytes;
    }

    public synchronized ByteBuffer byteToBuffer(byte[] data){
        // The returned buffer is backed by data itself, so writes through either one show in the
        // other. Its position starts at 0 and its limit at data.length.
        return ByteBuffer.wrap(data);
    }

}
