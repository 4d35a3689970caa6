/*
 * Sends H.264 frames over RTP to RtpUdp.pc_ip on port pc_port_scene_img. Each buffer is converted
 * by bufferToByte and the presentation timestamp bytes are appended. The result goes to
 * RtpSenderWrapper with true for config and key frames and false otherwise. releaseResouce closes
 * the sender.
 */
package com.example.a7invensun.aseeglasses.codec.video;

import android.media.MediaCodec;
import android.util.Log;

import com.example.a7invensun.aseeglasses.codec.impl.AvcBaseApiImpl;
import com.example.a7invensun.aseeglasses.rtp.RtpSenderWrapper;
import com.example.a7invensun.aseeglasses.rtp.RtpUdp;
import com.example.a7invensun.aseeglasses.utils.BinaryConvertUtil;
import com.example.a7invensun.aseeglasses.utils.ByteUtils;

import java.nio.ByteBuffer;

public class AvcToRTPEncoder extends AvcImplManagerBase implements AvcBaseApiImpl {

    private final String TAG = AvcToRTPEncoder.class.getSimpleName();
    private final RtpSenderWrapper mRtpSenderWrapper;

    public AvcToRTPEncoder() {
        Log.e(TAG, "ip:"+RtpUdp.pc_ip+" ,port:"+RtpUdp.pc_port_scene_img);
        mRtpSenderWrapper = new RtpSenderWrapper(RtpUdp.pc_ip, RtpUdp.pc_port_scene_img, false, true);
        // Setting itself as the base callback lets a failed conversion clear its SPS/PPS flag, so
        // the manager resends the config frame.
        super.setCallback(this);
    }


    @Override
    public void dequeueH264Data(ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo, long presentationTimeUs) {
        byte[] dst = bufferToByte(encodedData, bufferInfo);
        if (dst == null) {
            return;
        }
        // The timestamp is appended after the frame data
        byte[] timeBytes = BinaryConvertUtil.convetToByte(presentationTimeUs);
        byte[] finalDst = ByteUtils.byteMerger(dst, timeBytes);

        // Flags are compared with ==, so a buffer that carries several flags at once falls through
        // to the last branch and is sent with false.
        if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
            mRtpSenderWrapper.H264ToRtp(finalDst, finalDst.length, true);
        } else if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
            mRtpSenderWrapper.H264ToRtp(finalDst, finalDst.length, true);
        } else {
            mRtpSenderWrapper.H264ToRtp(finalDst, finalDst.length, false);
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
