package com.example.a7invensun.aseeglasses.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;

import com.example.a7invensun.aseeglasses.codec.audio.AudioRecordController;
import com.example.a7invensun.aseeglasses.codec.impl.AvcBaseApiImpl;
import com.example.a7invensun.aseeglasses.codec.manager.AvcEncoderManager;
import com.example.a7invensun.aseeglasses.codec.video.AvcImplManagerBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceMedia.ShadowDeviceCodec.class)
public class CodecRulesTest {

    @Before
    public void device() {
        DeviceMedia.install();
    }

    /** A codec may put its output at a non-zero offset: the stored SPS/PPS and later frames reach a consumer intact. */
    @Test
    public void outputAtAnOffsetReachesConsumersIntact() throws Exception {
        List<byte[]> got = Collections.synchronizedList(new ArrayList<>());
        class Consumer extends AvcImplManagerBase implements AvcBaseApiImpl {
            @Override
            public void dequeueH264Data(ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo, long pts) {
                got.add(bufferToByte(encodedData, bufferInfo));
            }

            @Override
            public void releaseResouce() {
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
        Consumer consumer = new Consumer();
        AvcEncoderManager manager = AvcEncoderManager.getInstance();
        manager.setFormat(DeviceMedia.W, DeviceMedia.H, 15);
        manager.register(consumer);
        try {
            byte[] idr = {0, 0, 0, 1, 0x65, 0x11, 0x22};
            manager.dequeueH264Data(atOffset(DeviceMedia.SPS_PPS), info(DeviceMedia.SPS_PPS, MediaCodec.BUFFER_FLAG_CODEC_CONFIG), 1);
            manager.dequeueH264Data(atOffset(idr), info(idr, MediaCodec.BUFFER_FLAG_KEY_FRAME), 2);
            assertEquals(2, got.size());
            assertArrayEquals(DeviceMedia.SPS_PPS, got.get(0));
            assertArrayEquals(idr, got.get(1));
        } finally {
            manager.unRegister(consumer);
            DeviceMedia.awaitReleased();
        }
    }

    /** AudioComponent queues the arrays it is handed, so each PCM chunk must come in an array of its own. */
    @Test
    public void eachPcmChunkComesInItsOwnArray() throws Exception {
        List<byte[]> chunks = Collections.synchronizedList(new ArrayList<>());
        AudioRecordController recorder = AudioRecordController.getInstance();
        recorder.init();
        recorder.setCallback((data, readBytes) -> chunks.add(data));
        recorder.start();
        for (int i = 0; i < 100 && chunks.size() < 3; i++) Thread.sleep(20);
        recorder.stop();
        recorder.release();
        assertTrue(chunks.size() >= 3);
        assertEquals(recorder.getAudioConfig().getBufferSize(), chunks.get(0).length);
        for (int i = 0; i < 3; i++) assertEquals("chunk " + i + " kept its samples", 0x40 + i, chunks.get(i)[0]);
    }

    private static ByteBuffer atOffset(byte[] data) {
        ByteBuffer buffer = ByteBuffer.allocate(5 + data.length);
        buffer.position(5);
        buffer.put(data);
        buffer.position(5);
        return buffer;
    }

    private static MediaCodec.BufferInfo info(byte[] data, int flags) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(5, data.length, 0, flags);
        return info;
    }
}
