/*
 * Checks the codec classes against DeviceMedia's device codec, which is installed before each
 * test, by feeding them buffers, frames and microphone chunks and inspecting what reaches their
 * consumers or files. Consumers are plugged into the singleton managers and encoders and removed
 * again in finally blocks, because those instances outlive a single test. The tests prove that a
 * thread has ended with threadsIn, which takes a snapshot of threads running a class's code before
 * the work starts and, after release, expects nothing new beyond that snapshot. atOffset and info
 * build buffers whose data starts at byte 5, so a consumer that ignored BufferInfo.offset would
 * get the wrong bytes.
 */
package com.example.a7invensun.aseeglasses.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;

import com.example.a7invensun.aseeglasses.codec.audio.AioToFileEncoder;
import com.example.a7invensun.aseeglasses.codec.audio.AudioComponent;
import com.example.a7invensun.aseeglasses.codec.audio.AudioRecordController;
import com.example.a7invensun.aseeglasses.codec.base.AioEncoderBase;
import com.example.a7invensun.aseeglasses.codec.base.AvcEncoderBase;
import com.example.a7invensun.aseeglasses.codec.impl.AvcBaseApiImpl;
import com.example.a7invensun.aseeglasses.codec.manager.AioEncoderManager;
import com.example.a7invensun.aseeglasses.codec.manager.AvcEncoderManager;
import com.example.a7invensun.aseeglasses.codec.video.AvcImplManagerBase;
import com.example.a7invensun.aseeglasses.codec.video.AvcTo264IoEncoder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceMedia.ShadowDeviceCodec.class)
public class CodecRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void device() {
        DeviceMedia.install();
    }

    /** A codec may put its output at a non-zero offset: the stored SPS/PPS and later frames reach a consumer intact. */
    @Test
    public void outputAtAnOffsetReachesConsumersIntact() throws Exception {
        List<byte[]> got = Collections.synchronizedList(new ArrayList<>());
        // Records a copy of each delivered buffer through bufferToByte and keeps the isContainPPs
        // flag inherited from AvcImplManagerBase, which the manager reads and sets.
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
            // A 4-byte start code followed by 0x65, which is NAL type 5 (an IDR slice).
            byte[] idr = {0, 0, 0, 1, 0x65, 0x11, 0x22};
            // The codec-config buffer comes first so the manager can store SPS/PPS before the key
            // frame. Both buffers carry 5 leading bytes that must be skipped.
            manager.dequeueH264Data(atOffset(DeviceMedia.SPS_PPS), info(DeviceMedia.SPS_PPS, MediaCodec.BUFFER_FLAG_CODEC_CONFIG), 1);
            manager.dequeueH264Data(atOffset(idr), info(idr, MediaCodec.BUFFER_FLAG_KEY_FRAME), 2);
            // Exactly two deliveries, each byte-for-byte equal to the data without the 5 leading
            // bytes.
            assertEquals(2, got.size());
            assertArrayEquals(DeviceMedia.SPS_PPS, got.get(0));
            assertArrayEquals(idr, got.get(1));
        } finally {
            // Unregistered in finally, so the singleton manager does not keep this consumer after
            // a failed assertion.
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
        // Stores the array references without copying. If the recorder reused one array for every
        // read, the earlier chunks would change and the first-byte check below would fail.
        recorder.setCallback((data, readBytes) -> chunks.add(data));
        recorder.start();
        // Waits up to 100 x 20 ms = 2 s for three chunks.
        for (int i = 0; i < 100 && chunks.size() < 3; i++) Thread.sleep(20);
        recorder.stop();
        recorder.release();
        assertTrue(chunks.size() >= 3);
        assertEquals(recorder.getAudioConfig().getBufferSize(), chunks.get(0).length);
        // Chunks 0, 1 and 2 must start with 0x40, 0x41 and 0x42 respectively.
        for (int i = 0; i < 3; i++) assertEquals("chunk " + i + " kept its samples", 0x40 + i, chunks.get(i)[0]);
    }

    /** Stopped and released by its caller, idle or busy, the video encoder's thread ends without an error. */
    @Test
    public void videoEncoderStoppedByItsCallerEndsItsThread() throws Exception {
        List<Throwable> errors = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Any uncaught exception on an encoder thread is collected here instead of being lost. The
        // previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
        List<Integer> outputs = Collections.synchronizedList(new ArrayList<>());
        AvcEncoderBase encoder = AvcEncoderBase.getInstance();
        // Threads already running AvcEncoderBase code before the test are left out of the checks
        // below.
        Set<Thread> before = threadsIn(AvcEncoderBase.class, Collections.emptySet());
        encoder.setParams(DeviceMedia.W, DeviceMedia.H, 15);
        // a consumer that takes a while over each buffer
        encoder.setAvcApiImpl((data, info, pts) -> {
            outputs.add(info.size);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // Feeds frame i every 5 ms until interrupted. It is started only for the second round, so
        // the first round stops an idle encoder.
        Thread camera = new Thread(() -> {
            for (int i = 0; !Thread.currentThread().isInterrupted(); i++) {
                encoder.putYuvFrameToEncoder(DeviceMedia.frame(i), i);
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        try {
            encoder.prepare();
            encoder.startRecording();
            Thread.sleep(300);
            encoder.stopRecording();
            encoder.releaseMedia();
            // First round: no frame was queued, yet after stop and release no new thread is left
            // in AvcEncoderBase code.
            assertEquals("no frame came: the thread ended", Collections.emptySet(), threadsIn(AvcEncoderBase.class, before));

            // The same singleton is prepared again after its release for the busy round.
            encoder.prepare();
            encoder.startRecording();
            camera.start();
            for (int i = 0; i < 100 && outputs.size() < 3; i++) Thread.sleep(20);
            assertTrue(outputs.size() >= 3);
            encoder.stopRecording();
            // The camera thread is stopped and joined before release, so no frame is queued into a
            // released encoder.
            camera.interrupt();
            camera.join();
            encoder.releaseMedia();
            assertEquals("frames came: the thread ended", Collections.emptySet(), threadsIn(AvcEncoderBase.class, before));
            assertEquals(Collections.emptyList(), errors);
        } finally {
            camera.interrupt();
            // Cleared because the encoder is a singleton that later tests reuse.
            encoder.setAvcApiImpl(null);
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    /** The end-of-stream marker drains the codec: the buffer flagged END_OF_STREAM reaches the consumer too. */
    @Test
    public void videoEncoderDeliversUpToTheCodecsEndOfStream() throws Exception {
        List<Integer> flags = Collections.synchronizedList(new ArrayList<>());
        AvcEncoderBase encoder = AvcEncoderBase.getInstance();
        encoder.setParams(DeviceMedia.W, DeviceMedia.H, 15);
        encoder.setAvcApiImpl((data, info, pts) -> flags.add(info.flags));
        try {
            encoder.prepare();
            encoder.startRecording();
            encoder.putYuvFrameToEncoder(DeviceMedia.frame(0), 0);
            // One frame is queued, then end-of-stream. The loop waits up to 100 x 50 ms = 5 s for
            // the encoder to release itself.
            encoder.queueEndOfStream(null, 0, 1);
            for (int i = 0; i < 100 && !encoder.isRelease(); i++) Thread.sleep(50);
            assertTrue(encoder.isRelease());
            // The last buffer the consumer received must have the END_OF_STREAM bit set in its
            // flags.
            assertTrue("delivered: " + flags, !flags.isEmpty()
                    && (flags.get(flags.size() - 1) & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0);
        } finally {
            encoder.setAvcApiImpl(null);
        }
    }

    /** An AAC file gets every frame behind its ADTS header; at the last unregistration the encoder's thread and codec end. */
    @Test
    public void aacFileGetsEveryFrameAndTheAudioEncoderEnds() throws Exception {
        File file = tmp.newFile("mic.aac");
        // Audio threads that already exist are left out of the check that the encode thread ended.
        Set<Thread> before = threadsIn(AudioComponent.class, Collections.emptySet());
        AioEncoderManager audioManager = AioEncoderManager.getInstance();
        AioToFileEncoder aacFile = new AioToFileEncoder(file);
        audioManager.register(aacFile);
        // Lets the encoder write for 500 ms before its only registration is removed.
        Thread.sleep(500);
        audioManager.unRegister(aacFile);
        // Removing that last registration must release the manager, null the shared encoder's
        // codec and end its thread.
        assertTrue(audioManager.isRelease());
        assertNull("codec released", AioEncoderBase.getInstance().mAudioEncoder);
        assertEquals("encode thread ended", Collections.emptySet(), threadsIn(AudioComponent.class, before));

        byte[] aac = Files.readAllBytes(file.toPath());
        // At least three frames, each a 7-byte ADTS header followed by AAC_FRAME bytes.
        assertTrue("frames written: " + aac.length, aac.length >= 3 * (7 + DeviceMedia.AAC_FRAME));
        for (int at = 0; at < aac.length; at += 7 + DeviceMedia.AAC_FRAME) {
            // 0xFF then 0xF9 is the 12-bit sync word 0xFFF, followed by ID 1, layer 00 and
            // protection_absent 1 (0xF9 = 1111 1001).
            assertEquals(0xFF, aac[at] & 0xFF);
            assertEquals(0xF9, aac[at + 1] & 0xFF);
            // The 13-bit frame length is built from the low 2 bits of byte 3, all of byte 4 and
            // the top 3 bits of byte 5. For example, bytes 0x00, 0x20, 0x00 give (0x20 << 3) =
            // 256.
            int adtsLength = ((aac[at + 3] & 0x03) << 11) | ((aac[at + 4] & 0xFF) << 3) | ((aac[at + 5] & 0xE0) >> 5);
            assertEquals(7 + DeviceMedia.AAC_FRAME, adtsLength);
            // Each frame's payload must begin with DeviceMedia.AAC_MARK.
            assertArrayEquals(DeviceMedia.AAC_MARK, Arrays.copyOfRange(aac, at + 7, at + 7 + DeviceMedia.AAC_MARK.length));
        }
    }

    /** A raw H.264 file that cannot be opened fails when the writer is made, not on the encoder thread. */
    @Test
    public void h264FileThatCannotBeOpenedFailsAtOnce() {
        // The parent folders do not exist, so the file cannot be opened for writing.
        File missing = new File(tmp.getRoot(), "no/such/folder/scene.h264");
        // The constructor must throw at once, with the FileNotFoundException as the cause.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> new AvcTo264IoEncoder(missing));
        assertTrue(e.getCause() instanceof FileNotFoundException);
    }

    /** The live threads, other than the known ones, that run code of the given class. */
    private static Set<Thread> threadsIn(Class<?> c, Set<Thread> known) {
        Set<Thread> threads = new HashSet<>();
        for (java.util.Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement element : entry.getValue()) {
                // A prefix match, so a thread running a nested or anonymous class of c, such as
                // one named c$1, also counts.
                if (element.getClassName().startsWith(c.getName())) threads.add(entry.getKey());
            }
        }
        threads.removeAll(known);
        return threads;
    }

    private static ByteBuffer atOffset(byte[] data) {
        // Writes 5 unused bytes and then the data, and leaves the position at 5 so the data starts
        // there and runs to the limit.
        ByteBuffer buffer = ByteBuffer.allocate(5 + data.length);
        buffer.position(5);
        buffer.put(data);
        buffer.position(5);
        return buffer;
    }

    private static MediaCodec.BufferInfo info(byte[] data, int flags) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Offset 5 and size data.length, matching the layout from atOffset, with a presentation
        // time of 0.
        info.set(5, data.length, 0, flags);
        return info;
    }
}
