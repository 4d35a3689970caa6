package com.example.a7invensun.aseeglasses;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selreno.sdk.Tracker;
import com.selreno.sdk.TrackerTest;
import com.selreno.sdk.tools.EncryptionCheckNative;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The PC of remote control: a real peer on 127.0.0.1. It sends commands to the device's UDP port
 * 6000 and takes the answers sent back to its own address, reads the framed eye-data stream of
 * TCP 5020 and beats on UDP 5001. While it waits it runs the app's main looper.
 */
final class PcPeer implements AutoCloseable {
    static final InetAddress LOCAL = InetAddress.getLoopbackAddress();
    private final DatagramSocket udp;
    /** Where the PC takes the scene video and the sound (RTP). */
    final DatagramSocket video = new DatagramSocket(0, LOCAL), audio = new DatagramSocket(0, LOCAL);
    private final List<JsonObject> unclaimed = new ArrayList<>();
    private Socket tcp;
    private DataInputStream eyeData;
    private volatile boolean beating;

    PcPeer() throws IOException {
        udp = new DatagramSocket(0, LOCAL);
        udp.setSoTimeout(50);
        video.setSoTimeout(5000);
        audio.setSoTimeout(5000);
    }

    /** The glasses (scene and eye cameras on USB) and the phone's storage, as the device gives them. */
    static void glasses(Application app) {
        TrackerTest.attach(app, "/dev/bus/usb/001/002", 9312);
        TrackerTest.attach(app, "/dev/bus/usb/001/003", 9232);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    /** Starts behind the dongle check: calls the step a passed check calls, with code 0. */
    static void passedDongleCheck(Tracker tracker) {
        EncryptionCheckNative.OnEncryptionDogVerify verify = ReflectionHelpers.getField(tracker, "verifyCallBack");
        verify.onVerifyCompleted(0);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    static void until(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** req_query, repeated until the device's command server is bound; the answer's arguments. */
    JsonObject query() throws Exception {
        for (int i = 0; i < 50; i++) {
            send("req_query", "pc_ip", "127.0.0.1", "pc_port_eye_img", "" + video.getLocalPort(),
                    "pc_port_scene_img", "" + video.getLocalPort(), "pc_port_scene_audio", "" + audio.getLocalPort());
            JsonObject rsp = await("rsp_query", 200);
            if (rsp != null) return rsp;
        }
        throw new AssertionError("no rsp_query");
    }

    /** Sends one command and returns the state of its rsp_ answer. */
    String command(String id, String... args) throws Exception {
        send(id, args);
        return state("rsp_" + id.substring(4));
    }

    /** The state of the next message with this id (an answer or a notification). */
    String state(String msgId) throws Exception {
        JsonObject args = await(msgId, 10000);
        if (args == null) throw new AssertionError("no " + msgId);
        return args.get("state").getAsString();
    }

    void send(String id, String... args) throws IOException {
        JsonObject arguments = new JsonObject();
        for (int i = 0; i < args.length; i += 2) arguments.addProperty(args[i], args[i + 1]);
        JsonObject cmd = new JsonObject();
        cmd.addProperty("msg_type", "cmd");
        cmd.addProperty("msg_id", id);
        cmd.add("arguments", arguments);
        byte[] datagram = Arrays.copyOf(cmd.toString().getBytes(StandardCharsets.UTF_8), 1024);
        udp.send(new DatagramPacket(datagram, datagram.length, LOCAL, 6000));
    }

    /** The arguments of the next message with this id, or null after timeoutMs. */
    JsonObject await(String msgId, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        byte[] buf = new byte[2048];
        while (true) {
            for (Iterator<JsonObject> it = unclaimed.iterator(); it.hasNext(); ) {
                JsonObject msg = it.next();
                if (msgId.equals(msg.get("msg_id").getAsString())) {
                    it.remove();
                    return msg.getAsJsonObject("arguments");
                }
            }
            if (System.currentTimeMillis() > end) return null;
            shadowOf(Looper.getMainLooper()).idle();
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(packet);
            } catch (SocketTimeoutException e) {
                continue;
            }
            int n = 0;
            while (n < packet.getLength() && buf[n] != 0) n++;
            unclaimed.add(JsonParser.parseString(new String(buf, 0, n, StandardCharsets.UTF_8)).getAsJsonObject());
        }
    }

    /** Connects to the eye-data server and beats on the heartbeat port every 200 ms from then on. */
    void connectEyeData() throws Exception {
        tcp = new Socket();
        tcp.connect(new InetSocketAddress(LOCAL, 5020), 3000);
        eyeData = new DataInputStream(tcp.getInputStream());
        beating = true;
        Thread heart = new Thread(() -> {
            byte[] beat = "heart".getBytes();
            try (DatagramSocket socket = new DatagramSocket(0, LOCAL)) {
                while (beating) {
                    socket.send(new DatagramPacket(beat, beat.length, LOCAL, 5001));
                    Thread.sleep(200);
                }
            } catch (Exception e) {
                // the test ended
            }
        });
        heart.setDaemon(true);
        heart.start();
    }

    void stopBeating() {
        beating = false;
    }

    /** One frame of the eye-data stream: {tag, JSON body}, or null once the device closed it. */
    String[] frame() throws Exception {
        byte[] head = new byte[32];
        tcp.setSoTimeout(20);
        for (int i = 0; ; i++) {
            try {
                int first = eyeData.read();
                if (first < 0) return null;
                head[0] = (byte) first;
                break;
            } catch (SocketTimeoutException e) {
                if (i > 500) throw new AssertionError("no eye-data frame");
                shadowOf(Looper.getMainLooper()).idle(); // the app's main thread runs while the PC waits
            } catch (IOException e) {
                return null;
            }
        }
        tcp.setSoTimeout(5000);
        eyeData.readFully(head, 1, 31);
        byte[] body = new byte[Integer.parseInt(zeroPadded(head, 16))];
        eyeData.readFully(body);
        return new String[]{zeroPadded(head, 0), new String(body, StandardCharsets.UTF_8)};
    }

    /** The body of the next frame with this tag. */
    String frame(String tag) throws Exception {
        for (int i = 0; i < 2000; i++) {
            String[] frame = frame();
            assertTrue("eye-data stream open", frame != null);
            if (tag.equals(frame[0])) return frame[1];
        }
        throw new AssertionError("no " + tag);
    }

    private static String zeroPadded(byte[] head, int from) {
        int end = from;
        while (end < from + 16 && head[end] != 0) end++;
        return new String(head, from, end - from, StandardCharsets.US_ASCII);
    }

    static byte[] receive(DatagramSocket socket) throws IOException {
        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
        socket.receive(packet);
        return Arrays.copyOf(packet.getData(), packet.getLength());
    }

    @Override
    public void close() throws IOException {
        beating = false;
        udp.close();
        video.close();
        audio.close();
        if (tcp != null) tcp.close();
    }
}
