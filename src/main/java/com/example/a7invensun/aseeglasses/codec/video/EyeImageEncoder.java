/*
 * Sends H.264 frames over RTP to RtpUdp.pc_ip on port pc_port_eye_img. It copies each buffer's
 * bytes itself rather than using bufferToByte, and it appends no timestamp. It passes true to the
 * sender only for key frames. releaseResouce closes the sender.
 */
package com.example.a7invensun.aseeglasses.codec.video;

import android.media.MediaCodec;
import android.util.Log;

import com.example.a7invensun.aseeglasses.codec.impl.AvcBaseApiImpl;
import com.example.a7invensun.aseeglasses.rtp.RtpSenderWrapper;
import com.example.a7invensun.aseeglasses.rtp.RtpUdp;

import java.nio.ByteBuffer;

public class EyeImageEncoder extends AvcImplManagerBase implements AvcBaseApiImpl {

    private final String TAG = EyeImageEncoder.class.getSimpleName();
    private final RtpSenderWrapper mRtpSenderWrapper;

    public EyeImageEncoder() {
        Log.e(TAG, "ip:"+RtpUdp.pc_ip+" ,port:"+RtpUdp.pc_port_eye_img);
        mRtpSenderWrapper = new RtpSenderWrapper(RtpUdp.pc_ip, RtpUdp.pc_port_eye_img, false, true);
    }

    @Override
    public void dequeueH264Data(ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo, long presentationTimeUs) {
        // Exactly bufferInfo.size bytes are read from the current position, e.g. size 3000 fills a
        // 3000-byte array and advances the buffer's position by 3000.
        byte[] dst = new byte[bufferInfo.size];
        // The buffer's position is already at bufferInfo.offset.
        encodedData.get(dst,0,bufferInfo.size);

        // Unlike AvcToRTPEncoder, config frames are sent with false here.
        if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
            mRtpSenderWrapper.H264ToRtp(dst, dst.length, false);
        } else if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
            mRtpSenderWrapper.H264ToRtp(dst, dst.length, true);
        } else {
            mRtpSenderWrapper.H264ToRtp(dst, dst.length, false);
        }

    }

    @Override
    public void releaseResouce() {
        mRtpSenderWrapper.close();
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
