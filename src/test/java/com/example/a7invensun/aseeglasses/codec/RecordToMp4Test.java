/*
 * Checks the recording path end to end on the fake device from DeviceMedia: one MediaMuxerWrapper
 * is shared by an audio and a video MP4 encoder, which are registered on the singleton encoder
 * managers after the video format is set. Camera frames are fed until the file holds both a video
 * sample and an audio sample. Then both encoders are unregistered, and the test waits for the
 * managers to release before it reads the finished file. The bytes can be found by searching
 * because the fake codecs emit fixed marks and the frames contain no zero byte.
 */
package com.example.a7invensun.aseeglasses.codec;

import static com.example.a7invensun.aseeglasses.codec.DeviceMedia.AAC_MARK;
import static com.example.a7invensun.aseeglasses.codec.DeviceMedia.H;
import static com.example.a7invensun.aseeglasses.codec.DeviceMedia.IDR_START;
import static com.example.a7invensun.aseeglasses.codec.DeviceMedia.W;
import static com.example.a7invensun.aseeglasses.codec.DeviceMedia.indexOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.a7invensun.aseeglasses.codec.audio.AioToMP4Encoder;
import com.example.a7invensun.aseeglasses.codec.manager.AioEncoderManager;
import com.example.a7invensun.aseeglasses.codec.manager.AvcEncoderManager;
import com.example.a7invensun.aseeglasses.codec.video.AvcToMP4Encoder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Recording: the shared encoders feed one MediaMuxerWrapper, joined as RecordActivity.startRecord/stopRecord do. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceMedia.ShadowDeviceCodec.class)
public class RecordToMp4Test {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void device() {
        // Adds the fake H.264 and AAC encoders and the microphone source before each test, with
        // buffers sized for 64 x 48 frames.
        DeviceMedia.install();
    }

    @Test
    public void yuvFramesAndMicrophoneEndInOneMp4() throws Exception {
        File file = tmp.newFile("rec.mp4");
        // Both encoders write to this one muxer; the test expects it to be started while recording
        // and stopped only after both have been unregistered.
        MediaMuxerWrapper muxer = new MediaMuxerWrapper(file);
        AioToMP4Encoder aioToMP4Encoder = new AioToMP4Encoder(muxer);
        AvcToMP4Encoder avcToMP4Encoder = new AvcToMP4Encoder(muxer);
        AvcEncoderManager videoManager = AvcEncoderManager.getInstance();
        AioEncoderManager audioManager = AioEncoderManager.getInstance();
        // Passes the same W and H that the fake codec's buffers were sized for; it is called
        // before register.
        videoManager.setFormat(W, H, 15);
        audioManager.register(aioToMP4Encoder);
        videoManager.register(avcToMP4Encoder);

        // ShadowMediaMuxer writes each sample's bytes straight into the file
        byte[] mp4 = new byte[0];
        // Allows up to 150 frames 40 ms apart, about 6 s, and stops as soon as the file holds both
        // an IDR start and an AAC mark; each pass rereads the whole file.
        for (int i = 0; i < 150 && (indexOf(mp4, IDR_START) < 0 || indexOf(mp4, AAC_MARK) < 0); i++) {
            // Each byte of frame i is 0x20 + i % 16, and the frame index doubles as its timestamp.
            videoManager.enqueueYUVToBuffer(DeviceMedia.frame(i), W, H, i);
            Thread.sleep(40);
            mp4 = Files.readAllBytes(file.toPath());
        }
        assertTrue(muxer.isStarted());
        audioManager.unRegister(aioToMP4Encoder);
        videoManager.unRegister(avcToMP4Encoder);
        // Polls up to 100 times, 50 ms apart, then asserts that both shared managers report
        // released.
        DeviceMedia.awaitReleased();

        assertFalse("muxer stopped once both tracks stopped", muxer.isStarted());
        mp4 = Files.readAllBytes(file.toPath());
        int video = indexOf(mp4, IDR_START);
        assertTrue("a video sample", video >= 0);
        // Output buffers hold 4608 + 64 bytes, so the 5-byte IDR start and the whole 4608-byte
        // frame fit; a cut frame would be padded with zeros here and fail the check below.
        byte[] frame = Arrays.copyOfRange(mp4, video + IDR_START.length, video + IDR_START.length + DeviceMedia.FRAME);
        byte[] expected = new byte[DeviceMedia.FRAME];
        // The test does not know which frame arrived first, but every byte of a frame is the same,
        // so the first byte sets the expected value.
        Arrays.fill(expected, frame[0]);
        assertArrayEquals("a whole camera frame", expected, frame);
        int audio = indexOf(mp4, AAC_MARK);
        assertTrue("an audio sample", audio >= 0);
        // Microphone chunk k is filled with 0x40 + k % 16, so the first PCM byte after the AAC
        // mark must lie in 0x40..0x4F.
        assertTrue("PCM from the microphone", mp4[audio + AAC_MARK.length] >= 0x40 && mp4[audio + AAC_MARK.length] < 0x50);
    }
}
