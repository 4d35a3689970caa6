package com.example.a7invensun.aseeglasses.codec;

import static com.example.a7invensun.aseeglasses.codec.DeviceMedia.AAC_FRAME;
import static com.example.a7invensun.aseeglasses.codec.DeviceMedia.H;
import static com.example.a7invensun.aseeglasses.codec.DeviceMedia.W;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;

import com.example.a7invensun.aseeglasses.codec.audio.AioToRTPEncoder;
import com.example.a7invensun.aseeglasses.codec.manager.AioEncoderManager;
import com.example.a7invensun.aseeglasses.codec.manager.AvcEncoderManager;
import com.example.a7invensun.aseeglasses.codec.video.AvcToRTPEncoder;
import com.example.a7invensun.aseeglasses.codec.video.EyeImageEncoder;
import com.example.a7invensun.aseeglasses.rtp.RtpUdp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/** Streaming: the RTP encoders, registered as RecordActivity's req_start does, send to the PC set in RtpUdp. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceMedia.ShadowDeviceCodec.class)
public class RtpStreamingTest {

    @Before
    public void device() {
        DeviceMedia.install();
    }

    @Test
    public void videoAndAudioArriveAsRtpAtThePc() throws Exception {
        InetAddress pc = InetAddress.getByName("127.0.0.1");
        // Port 0 lets the system pick free ports, both bound to loopback.
        try (DatagramSocket videoPc = new DatagramSocket(0, pc); DatagramSocket audioPc = new DatagramSocket(0, pc)) {
            // A 5 s timeout makes a missing packet fail the test instead of hanging it.
            videoPc.setSoTimeout(5000);
            audioPc.setSoTimeout(5000);
            RtpUdp.pc_ip = "127.0.0.1";
            RtpUdp.pc_port_scene_img = videoPc.getLocalPort();
            RtpUdp.pc_port_audio = audioPc.getLocalPort();
            AvcEncoderManager videoManager = AvcEncoderManager.getInstance();
            AioEncoderManager audioManager = AioEncoderManager.getInstance();
            videoManager.setFormat(W, H, 15);
            AvcToRTPEncoder rtpEncoder = new AvcToRTPEncoder();
            AioToRTPEncoder aioToRTPEncoder = new AioToRTPEncoder();
            audioManager.register(aioToRTPEncoder);
            videoManager.register(rtpEncoder);
            Thread camera = new Thread(() -> {
                for (int i = 0; !Thread.currentThread().isInterrupted(); i++) {
                    // Capture times start at 1,000,000, so the appended timestamp checked below
                    // can be told apart from zero or unset bytes.
                    videoManager.enqueueYUVToBuffer(DeviceMedia.frame(i), W, H, 1_000_000 + i);
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            });
            camera.start();
            try {
                // video: SPS and PPS as single NAL packets, then each frame's IDR NAL in FU-A fragments
                byte[] p = receive(videoPc);
                // The first packet must be version 2 (0x80), payload type 96, and carry NAL type 7
                // (SPS) in the byte after the 12-byte header.
                int seq = u16(p, 2);
                assertEquals(0x80, p[0] & 0xFF);
                assertEquals(96, p[1] & 0x7F);
                assertEquals(7, p[12] & 0x1F);
                ByteArrayOutputStream nal = null;
                long ts = -1;
                for (int n = 0; n < 100; n++) {
                    p = receive(videoPc);
                    // The 16-bit sequence wraps, hence the mask: 65535 is followed by 0.
                    assertEquals("sequence steps by one", ++seq & 0xFFFF, u16(p, 2));
                    assertEquals(96, p[1] & 0x7F);
                    // Type 28 is FU-A; single-NAL packets such as PPS are skipped but still count
                    // toward the sequence.
                    if ((p[12] & 0x1F) != 28) continue;
                    int fuHeader = p[13] & 0xFF;
                    // The low 5 bits of the FU header carry the fragmented NAL's own type, 5 for
                    // IDR.
                    assertEquals(5, fuHeader & 0x1F);
                    // The start bit 0x80 begins a new NAL and fixes the timestamp that every
                    // fragment of this frame must share.
                    if ((fuHeader & 0x80) != 0) {
                        nal = new ByteArrayOutputStream();
                        ts = u32(p, 4);
                    }
                    // Fragments that arrive before any start bit belong to a frame whose beginning
                    // was missed.
                    if (nal == null) continue;
                    assertEquals("one timestamp per frame", ts, u32(p, 4));
                    // Skips the 12-byte RTP header plus the FU indicator and FU header, leaving
                    // the NAL body without its header byte.
                    nal.write(p, 14, p.length - 14);
                    boolean end = (fuHeader & 0x40) != 0;
                    assertEquals("marker on the frame's last packet", end, (p[1] & 0x80) != 0);
                    if (end) break;
                    // Each non-final fragment is 12 + 1400 bytes; for the 4616-byte body that
                    // gives three full fragments and a short last one.
                    assertEquals("full fragments", 12 + 1400, p.length);
                }
                // the frame's bytes, then the 8-byte capture timestamp AvcToRTPEncoder appends
                byte[] body = nal.toByteArray();
                assertEquals(DeviceMedia.FRAME + 8, body.length);
                // All bytes equal 0x20 + i % 16, so body[0] - 0x20 gives i % 16, and frame(i % 16)
                // equals frame(i): a body starting 0x23 matches frame(3) for frame 19.
                byte[] frame = DeviceMedia.frame(body[0] - 0x20);
                assertArrayEquals(frame, Arrays.copyOf(body, DeviceMedia.FRAME));
                // The 8 bytes after the frame are read as a little-endian long.
                long captured = ByteBuffer.wrap(body, DeviceMedia.FRAME, 8).order(ByteOrder.LITTLE_ENDIAN).getLong();
                assertTrue(captured >= 1_000_000);

                // audio: [RTP header][8-byte LE sequence][7-byte ADTS header][AAC frame]
                byte[] a1 = receive(audioPc);
                byte[] a2 = receive(audioPc);
                assertEquals(0x80, a1[0] & 0xFF);
                // Every audio packet is expected to carry the marker bit with payload type 97.
                assertEquals(0x80 | 97, a1[1] & 0xFF);
                // Bytes 8 to 11 are the SSRC.
                assertEquals(0x0A, u32(a1, 8));
                assertEquals(u16(a1, 2) + 1, u16(a2, 2));
                // The RTP timestamp steps by 1024, the number of samples in one AAC frame.
                assertEquals(u32(a1, 4) + 1024, u32(a2, 4));
                ByteBuffer le = ByteBuffer.wrap(a1).order(ByteOrder.LITTLE_ENDIAN);
                // The 8-byte little-endian counter that follows the RTP header also steps by one.
                assertEquals(le.getLong(12) + 1, ByteBuffer.wrap(a2).order(ByteOrder.LITTLE_ENDIAN).getLong(12));
                // At offset 12 + 8, 0xFFF9 is the 12-bit ADTS sync word followed by ID 1, layer 0
                // and protection absent, so the header is 7 bytes with no CRC.
                assertEquals(0xFFF9, u16(a1, 20));
                // The ADTS frame length is 13 bits: the low 2 bits of header byte 3, all of byte 4
                // and the top 3 bits of byte 5; here it is 7 + 100 = 107.
                int adtsLength = ((a1[23] & 0x03) << 11) | ((a1[24] & 0xFF) << 3) | ((a1[25] & 0xE0) >> 5);
                assertEquals(7 + AAC_FRAME, adtsLength);
                assertEquals(12 + 8 + 7 + AAC_FRAME, a1.length);
            } finally {
                // Stops and waits for the camera thread before unregistering, so
                // enqueueYUVToBuffer is no longer called while the encoders are released.
                camera.interrupt();
                camera.join();
                // as closeRTPChannel does
                videoManager.unRegister(rtpEncoder);
                audioManager.unRegister(aioToRTPEncoder);
                DeviceMedia.awaitReleased();
            }
        }
    }

    /** The eye-image sender copies a codec buffer from its info's offset: the NAL reaches the PC whole. */
    @Test
    public void eyeImageAtAnOffsetArrivesWhole() throws Exception {
        InetAddress pc = InetAddress.getByName("127.0.0.1");
        try (DatagramSocket eyePc = new DatagramSocket(0, pc)) {
            eyePc.setSoTimeout(5000);
            RtpUdp.pc_ip = "127.0.0.1";
            RtpUdp.pc_port_eye_img = eyePc.getLocalPort();
            EyeImageEncoder eyeImageEncoder = new EyeImageEncoder();
            try {
                byte[] idr = {0, 0, 0, 1, 0x65, 0x11, 0x22};
                // Five leading bytes are left unused, so the NAL starts at offset 5 and the
                // buffer's position is set back to 5.
                ByteBuffer buffer = ByteBuffer.allocate(5 + idr.length);
                buffer.position(5);
                buffer.put(idr).position(5);
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                // Offset 5 and size 7 describe exactly the bytes written after the gap.
                info.set(5, idr.length, 0, MediaCodec.BUFFER_FLAG_KEY_FRAME);
                eyeImageEncoder.dequeueH264Data(buffer, info, 1);
                byte[] p = receive(eyePc);
                // The payload after the 12-byte header must be the NAL without its 4-byte start
                // code, that is 0x65 0x11 0x22.
                assertArrayEquals(Arrays.copyOfRange(idr, 4, idr.length), Arrays.copyOfRange(p, 12, p.length));
            } finally {
                eyeImageEncoder.releaseResouce();
            }
        }
    }

    /**
     * Copies only the received length out of the 2048-byte buffer.
     */
    private static byte[] receive(DatagramSocket socket) throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
        socket.receive(packet);
        return Arrays.copyOf(packet.getData(), packet.getLength());
    }

    /**
     * Reads a big-endian unsigned 16-bit value; u32 joins two of these.
     */
    private static int u16(byte[] b, int off) {
        return ((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF);
    }

    private static long u32(byte[] b, int off) {
        return ((long) u16(b, off) << 16) | u16(b, off + 2);
    }
}
