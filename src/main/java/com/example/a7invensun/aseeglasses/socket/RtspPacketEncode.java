/*
 * Each call to h264ToRtp splits one frame at its start codes and passes each resulting packet to
 * the listener given at construction, one packet at a time. sendNal sends each NAL either as one
 * packet or as FU-A fragments. addRtpHead writes the 12-byte header into the shared sendbuf before
 * each payload is copied in. seq_num carries across calls, so packet numbering continues from
 * frame to frame, while ts_current is reset at the start of every frame.
 */
package com.example.a7invensun.aseeglasses.socket;

/**
 * H.264 帧的 RTP 打包（RFC 6184）：
 * 一帧 Annex-B 数据按起始码拆成 NAL，不超过 1400 字节的 NAL 单包发送，更大的 NAL 按 FU-A 分片。
 * 负载类型 96，时钟 90kHz，同一帧的包共用一个时间戳，帧的最后一个包置 marker。
 * 起始码之外的字节原样放进负载（AvcToRTPEncoder 追加在帧尾的 8 字节时间戳随最后一个 NAL 发出）。
 */
public class RtspPacketEncode {

    private static final int PAYLOAD_TYPE = 96;
    private static final int MAX_PAYLOAD = 1400;   //单包最大负载
    /**
     * NAL type number for FU-A, written into the low five bits of the FU indicator.
     */
    private static final int FU_A = 28;

    private final H264ToRtpLinsener h264ToRtpLinsener;
    /**
     * Sized for the 12-byte header plus the largest payload, and each packet overwrites it.
     */
    private final byte[] sendbuf = new byte[12 + MAX_PAYLOAD];   //RTP数据包缓冲区
    private int seq_num = 0;      //序列号
    private int ts_current;       //当前帧时间戳

    public RtspPacketEncode(H264ToRtpLinsener h264ToRtpLinsener) {
        this.h264ToRtpLinsener = h264ToRtpLinsener;
    }

    /**
     * 把 frame 的前 h264len 个字节打包，每个 RTP 包经 h264ToRtpResponse 交出（缓冲区复用，回调里要发完）
     */
    public void h264ToRtp(byte[] frame, int h264len) {
        // Converts nanoseconds to 90 kHz ticks: 1,000,000,000 ns becomes 1,000,000 µs, and times
        // 90 divided by 1000 gives 90,000 ticks per second. It is computed once per frame, so
        // every packet of the frame shares it.
        ts_current = (int) (System.nanoTime() / 1000L * 90L / 1000L);
        // Bytes before the first start code are skipped, and a buffer with no start code sends
        // nothing.
        int start = findStartCode(frame, 0, h264len);
        while (start >= 0) {
            // The payload starts right after the three start-code bytes.
            int nalStart = start + 3;
            int next = findStartCode(frame, nalStart, h264len);
            int nalEnd = next < 0 ? h264len : next;
            // 4 字节起始码 00 00 00 01 的第一个 0 不属于前一个 NAL
            if (next >= 0 && nalEnd > nalStart && frame[nalEnd - 1] == 0) {
                nalEnd--;
            }
            if (nalEnd > nalStart) {
                // Empty NALs, such as two adjacent start codes, produce no packet. Only the NAL
                // with no start code after it may carry the marker.
                sendNal(frame, nalStart, nalEnd - nalStart, next < 0);
            }
            start = next;
        }
    }

    private void sendNal(byte[] frame, int nalStart, int nalLen, boolean lastNal) {
        if (nalLen <= MAX_PAYLOAD) {
            // 单一 NAL 单元包
            addRtpHead(lastNal);
            System.arraycopy(frame, nalStart, sendbuf, 12, nalLen);
            h264ToRtpLinsener.h264ToRtpResponse(sendbuf, 12 + nalLen);
            return;
        }
        // FU-A 分片：NAL 头拆成 FU indicator 和 FU header，分片里不再带 NAL 头
        byte nalHeader = frame[nalStart];
        int pos = nalStart + 1;
        int remain = nalLen - 1;
        boolean first = true;
        while (remain > 0) {
            // Two bytes go to the FU indicator and FU header, so each fragment carries at most
            // 1398 NAL bytes. A 3000-byte NAL has 2999 bytes after its header and splits into
            // fragments of 1398, 1398 and 203.
            int size = Math.min(remain, MAX_PAYLOAD - 2);
            boolean last = size == remain;
            addRtpHead(lastNal && last);
            // Keeps the F and NRI bits of the original NAL header and replaces its type with 28.
            sendbuf[12] = (byte) ((nalHeader & 0xE0) | FU_A);
            // S bit on the first fragment, E bit on the last, and the original NAL type in the low
            // five bits.
            sendbuf[13] = (byte) ((first ? 0x80 : 0) | (last ? 0x40 : 0) | (nalHeader & 0x1F));
            System.arraycopy(frame, pos, sendbuf, 14, size);
            h264ToRtpLinsener.h264ToRtpResponse(sendbuf, 14 + size);
            pos += size;
            remain -= size;
            first = false;
        }
    }

    /**
     * RTP 头部（大端）：V=2，marker，PT，序列号每包加 1，时间戳，SSRC
     */
    private void addRtpHead(boolean marker) {
        sendbuf[0] = (byte) 0x80;
        sendbuf[1] = (byte) ((marker ? 0x80 : 0) | PAYLOAD_TYPE);
        sendbuf[2] = (byte) (seq_num >> 8);
        sendbuf[3] = (byte) seq_num;
        // Wraps from 65535 back to 0 to fit the 16-bit field.
        seq_num = (seq_num + 1) & 0xFFFF;
        sendbuf[4] = (byte) (ts_current >> 24);
        sendbuf[5] = (byte) (ts_current >> 16);
        sendbuf[6] = (byte) (ts_current >> 8);
        sendbuf[7] = (byte) ts_current;
        sendbuf[8] = 0;
        sendbuf[9] = 0;
        sendbuf[10] = 0;
        sendbuf[11] = (byte) 0x0A;   //ssrc
    }

    /**
     * 从 from 起找起始码 00 00 01，返回它的下标，找不到返回 -1
     */
    private int findStartCode(byte[] frame, int from, int len) {
        // The test i + 2 < len keeps all three compared bytes inside the first len bytes; with
        // fewer than three bytes left the result is -1.
        for (int i = from; i + 2 < len; i++) {
            if (frame[i] == 0 && frame[i + 1] == 0 && frame[i + 2] == 1) {
                return i;
            }
        }
        return -1;
    }

    public interface H264ToRtpLinsener {
        void h264ToRtpResponse(byte[] data, int sizes);
    }
}
