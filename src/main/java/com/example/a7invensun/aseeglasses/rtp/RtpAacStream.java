package com.example.a7invensun.aseeglasses.rtp;

import android.util.Log;

import com.example.a7invensun.aseeglasses.socket.CalculateUtil;
import com.example.a7invensun.aseeglasses.utils.BinaryConvertUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *       AAC 音频的 RTP 打包发送
 */
public class RtpAacStream extends RtpStream {
    private final String TAG = "Asapp_RtpAacStream";
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    private int size;
    private byte[] sendbuf;//RTP数据包传输缓冲区
    private int seq_num; //序列号
    private int ts_current; //当前时间戳
    private int timestamp_increse;
    private int packageSize;
    private final AtomicInteger count = new AtomicInteger();


    public RtpAacStream(int sampleRate, RtpSocket socket) {
        super(97, sampleRate, socket, false);
        packageSize = 1400;
        sendbuf = new byte[1500];
        seq_num = 0;
        timestamp_increse = 1024; // 一帧 AAC 为 1024 个采样
        ts_current = 0;
        seq_num = 0;
    }

    public void packageRTP(final byte[] data, final int len, final long seq_L_num) {

        // At most five frames may be queued or in work at once; later frames are dropped and
        // logged until a task finishes.
        if (count.get() < 5){ //限制5帧,超过五帧丢包
            count.incrementAndGet();
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    // 8 字节序号 + 7 字节 ADTS 头 + AAC 数据
                    byte[] aacBuff = new byte[len + 7 + 8];
                    // The 64-bit sequence number goes in the first 8 bytes, ahead of the ADTS
                    // header.
                    byte[] seqNumBytes = BinaryConvertUtil.convetToByte(seq_L_num);
                    System.arraycopy(seqNumBytes, 0, aacBuff, 0, 8);
                    // The ADTS frame length passed here excludes the 8-byte prefix: header 7 bytes
                    // plus len AAC bytes.
                    addADTStoPacket(aacBuff, aacBuff.length - 8, 8);
                    System.arraycopy(data, 0, aacBuff, 7+8, len);
                    addAACRtpHead(aacBuff, aacBuff.length);
                    count.decrementAndGet();
                }
            });
        }else {
            Log.e(TAG, "跳过该aac帧");
        }
    }

    /**
     * 添加RTP头部
     */
    public void addAACRtpHead(final byte[] aacbuff, int buflen) {
        // The shared buffer is cleared for every packet, so all header bits are rebuilt from zero.
        CalculateUtil.memset(sendbuf, 0, 1500);
        // Payload type 97 (0x61); the marker bit is set below.
        sendbuf[1] |= 0x61;
/*--------------RTP头部-----------------*/
        sendbuf[0] |= 0x80;                 /* RTP version */
        sendbuf[11] = (byte)0x0A;            /*   ssrc set   */

        // Only buffers that fit in one packet are sent; larger ones are silently dropped.
        if (buflen <= packageSize) {
            sendbuf[1] |= 0x80;
            // The sequence counter advances by one per packet, in the copy below.
            sendbuf[3] = (byte)(seq_num);//序列号
            System.arraycopy(CalculateUtil.intToByte(seq_num++), 0, sendbuf, 2,2);

            // 交换字节顺序
            byte tem = sendbuf[3];
            sendbuf[3] = sendbuf[2];
            sendbuf[2] = tem;

            System.arraycopy(aacbuff, 0, sendbuf, 12, buflen);

            // Each packet (one AAC frame) adds 1024 samples to the timestamp.
            ts_current = ts_current + timestamp_increse;
            System.arraycopy(CalculateUtil.intToByte(ts_current), 0, sendbuf, 4, 4);

            // 交换时间戳字节顺序
            tem = sendbuf[4];
            sendbuf[4]=sendbuf[7];
            sendbuf[7]=tem;

            tem =sendbuf[5];
            sendbuf[5]=sendbuf[6];
            sendbuf[6]=tem;

            size = buflen + 12;

           //封装成rtp包
             sendRtp(sendbuf, size);
        }
    }

    private void addADTStoPacket(byte[] packet, int packetLen, int p) {
        int audioObjectType = 2;//AAC LC=2
        int channels =2;  	       //声道
        int sampleFreq=4;             //44.1k

        packet[ p+ 0] = (byte) 0xFF;  //sync    12      syncword 同步信息 所有位1  (2字节的内存空间)
        packet[ p+ 1] = (byte) 0xF9;  //id      1       ID MPEG的id，0表示MPEG-4,1表示MPEG-2
        //layer	  2				   layer	固定为00
        //pro     1				   protection absent  是否进行误码校验
        //**********************************************
        //audioObjProfile 	2		MPEG-4 profile                        2                          AAC LC (profile    ……00：main profile，01：LC，10：SSR，11：保留）
        //sampleFreqIdx      44.1K				采样频率                4
        //pri   0					私有位						        1
        //channels         2				声道配置                    3
        //home  0                    编码模式（保留）
        //**********************************************
        int aot = audioObjectType;	 		 								//audioObjectType 音频对象类型
        // With AAC LC, index 4 and 2 channels this byte is (1<<6)+(4<<2)+0 = 0x50.
        packet[ p+ 2] = (byte) (((aot - 1) << 6) + (sampleFreq << 2) 					+ (channels >> 2));
        // The 13-bit frame length is split across bytes 3, 4 and 5: its top 2 bits here.
        packet[ p+ 3] = (byte) (((channels & 3) << 6) + (packetLen >> 11));
        packet[ p+ 4] = (byte) ((packetLen & 0x7FF) >> 3);
        // 0x1F and the next 0xFC together set the buffer fullness to all ones.
        packet[ p+ 5] = (byte) (((packetLen & 7) << 5) + 0x1F);
        packet[ p+ 6] = (byte) 0xFC;
    }
}
