/*
 * Checks how RtspPacketEncode packetizes one H.264 access unit. The unit holds an SPS after a
 * 3-byte start code, and a PPS and an IDR each after 4-byte ones. The NAL sizes 5, 1400 and 1401
 * sit on either side of the 1400-byte limit. The callback collects a copy of each packet, and the
 * test then checks the packet count, the payloads, the FU-A headers, the marker, the sequence
 * numbers and the shared header fields.
 */
package com.example.a7invensun.aseeglasses.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RtspPacketEncodeTest {

    /** NALs of up to 1400 bytes go whole, longer ones in FU-A; 3- and 4-byte start codes; one marker per access unit. */
    @Test
    public void accessUnitIsSplitAtStartCodesAndAt1400Bytes() throws Exception {
        List<byte[]> packets = new ArrayList<>();
        // Copies only size bytes of each array handed to the callback.
        RtspPacketEncode encode = new RtspPacketEncode((data, size) -> packets.add(Arrays.copyOf(data, size)));
        byte[] sps = nal(0x67, 5), pps = nal(0x68, 1400), idr = nal(0x65, 1401);
        ByteArrayOutputStream au = new ByteArrayOutputStream();
        au.write(new byte[]{0, 0, 1});
        au.write(sps);
        au.write(new byte[]{0, 0, 0, 1});
        au.write(pps);
        au.write(new byte[]{0, 0, 0, 1});
        au.write(idr);
        encode.h264ToRtp(au.toByteArray(), au.size());

        assertEquals(4, packets.size());
        assertArrayEquals(sps, Arrays.copyOfRange(packets.get(0), 12, packets.get(0).length));
        assertArrayEquals(pps, Arrays.copyOfRange(packets.get(1), 12, packets.get(1).length));
        byte[] first = packets.get(2), last = packets.get(3);
        // Dropping the IDR's header byte leaves 1400 body bytes: 1398 go in the first fragment and
        // 2 in the last, each fragment carrying 2 FU bytes after the 12-byte header.
        assertEquals(12 + 2 + 1398, first.length);
        assertEquals(12 + 2 + 2, last.length);
        // The FU indicator keeps the NRI bits 0x60 of the 0x65 header and sets type 28.
        assertEquals(0x60 | 28, first[12] & 0xFF);
        assertEquals(0x80 | 5, first[13] & 0xFF);
        assertEquals(0x40 | 5, last[13] & 0xFF);
        for (int i = 0; i < 4; i++) {
            byte[] p = packets.get(i);
            assertEquals(0x80, p[0] & 0xFF);
            // Only the fourth packet, the last of the access unit, carries the marker bit 0x80.
            assertEquals((i == 3 ? 0x80 : 0) | 96, p[1] & 0xFF);
            assertEquals(i, ((p[2] & 0xFF) << 8) | (p[3] & 0xFF));
            // Timestamp and SSRC, bytes 4 to 11, must match the first packet in every packet.
            assertArrayEquals(Arrays.copyOfRange(packets.get(0), 4, 12), Arrays.copyOfRange(p, 4, 12));
        }
    }

    /**
     * Builds a NAL of the given length whose first byte is the header and whose other bytes are
     * 0x11, so it contains no zero byte and no start code.
     */
    private static byte[] nal(int header, int length) {
        byte[] nal = new byte[length];
        Arrays.fill(nal, (byte) 0x11);
        nal[0] = (byte) header;
        return nal;
    }
}
