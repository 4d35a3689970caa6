package com.example.a7invensun.aseeglasses.codec;

import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import com.example.a7invensun.aseeglasses.codec.manager.AioEncoderManager;
import com.example.a7invensun.aseeglasses.codec.manager.AvcEncoderManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The phone's part under Robolectric: an H.264 and an AAC encoder (through ShadowMediaCodec) and a
 * microphone (through ShadowAudioRecord). Tests install it with @Config(shadows = ShadowDeviceCodec.class).
 */
public final class DeviceMedia {
    public static final int W = 64, H = 48, FRAME = W * H * 3 / 2;
    /** What the H.264 encoder writes first: SPS and PPS. */
    public static final byte[] SPS_PPS = {0, 0, 0, 1, 0x67, 0x42, 0x00, 0x1e, 0x11, 0, 0, 0, 1, 0x68, 0x22, 0x33};
    /** Each later frame comes out as one IDR NAL carrying the frame's bytes (none zero). */
    public static final byte[] IDR_START = {0, 0, 0, 1, 0x65};
    /** Each AAC frame starts with this mark, then 96 PCM bytes. */
    public static final byte[] AAC_MARK = {'A', 'A', 'C', '!'};
    public static final int AAC_FRAME = 100;

    public static void install() {
        install(W, H);
    }

    /** The same device, with the H.264 encoder's buffers sized for frames of w x h. */
    public static void install(int w, int h) {
        int frame = w * h * 3 / 2;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("device.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, w, h))
                        .setIsEncoder(true)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                        .build())
                .build());
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(frame, Math.min(frame, FRAME) + 64, new ShadowMediaCodec.CodecConfig.Codec() {
                    private boolean first;

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        first = true;
                    }

                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        if (!in.hasRemaining()) return;
                        if (first) {
                            first = false;
                            out.put(SPS_PPS);
                        } else {
                            // a frame larger than W x H comes out compressed: as much of it as fits
                            ByteBuffer part = in.slice();
                            part.limit(Math.min(part.remaining(), out.remaining() - IDR_START.length));
                            out.put(IDR_START).put(part);
                        }
                    }
                }));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> {
                    if (in.remaining() < AAC_FRAME) return;
                    out.put(AAC_MARK);
                    for (int i = AAC_MARK.length; i < AAC_FRAME; i++) out.put(in.get());
                }));
        // The microphone: a read blocks for the chunk's play time; chunk k is filled with 0x40 + k % 16.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int reads;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                Arrays.fill(data, offset, offset + size, (byte) (0x40 + reads++ % 16));
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
    }

    /** Camera frame i, every byte 0x20 + i % 16: no zero byte, so no start code inside it. */
    public static byte[] frame(int i) {
        byte[] f = new byte[FRAME];
        Arrays.fill(f, (byte) (0x20 + i % 16));
        return f;
    }

    public static void awaitReleased() throws InterruptedException {
        for (int i = 0; i < 100 && !(AvcEncoderManager.getInstance().isRelease()
                && AioEncoderManager.getInstance().isRelease()); i++) {
            Thread.sleep(50);
        }
        assertTrue("shared encoders released", AvcEncoderManager.getInstance().isRelease()
                && AioEncoderManager.getInstance().isRelease());
    }

    public static int indexOf(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** A device encoder hands out its codec config as its first output, flagged BUFFER_FLAG_CODEC_CONFIG. */
    @Implements(MediaCodec.class)
    public static class ShadowDeviceCodec extends ShadowMediaCodec {
        private boolean configSent;

        @Override
        @Implementation
        protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
            int index = super.native_dequeueOutputBuffer(info, timeoutUs);
            if (index >= 0 && !configSent) {
                configSent = true;
                info.flags |= MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
            }
            return index;
        }
    }
}
