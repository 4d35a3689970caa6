package com.example.a7invensun.aseeglasses.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** PC commands: the servers SocketManage runs for RecordActivity/RemoteControlActivity, with a PC on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class SocketManageTest {
    private static final InetAddress PC;

    static {
        // getByName throws a checked exception, which a static initializer cannot declare, so it
        // is wrapped as an AssertionError.
        try {
            PC = InetAddress.getByName("127.0.0.1");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void udpCommandReachesTheListenerAndTheReplyReachesThePc() throws Exception {
        BlockingQueue<String> commands = new LinkedBlockingQueue<>();
        SocketManage.getInstance().startUDPServer(commands::add);
        try (DatagramSocket pc = new DatagramSocket(0, PC)) {
            // the PC pads its JSON with zeros; the server reads up to the first zero
            String req = "{\"msg_type\":\"cmd\",\"msg_id\":\"req_query\",\"arguments\":{\"pc_ip\":\"127.0.0.1\"}}";
            // The datagram is padded with zeros to 1024 bytes, and the test expects the listener
            // to receive only the JSON text.
            byte[] datagram = Arrays.copyOf(req.getBytes(StandardCharsets.UTF_8), 1024);
            String got = null;
            // Resends up to 50 times, waiting 100 ms each, because datagrams sent before the
            // server has bound port 6000 are lost.
            for (int i = 0; i < 50 && got == null; i++) {
                pc.send(new DatagramPacket(datagram, datagram.length, PC, 6000));
                got = commands.poll(100, TimeUnit.MILLISECONDS);
            }
            assertEquals(req, got);

            String rsp = "{\"msg_type\":\"cmd\",\"msg_id\":\"rsp_query\",\"arguments\":{\"state\":\"401\"}}";
            // The test expects this reply at the PC's socket, padded with zeros to exactly 1024
            // bytes.
            SocketManage.getInstance().sendUDPCmd(rsp);
            pc.setSoTimeout(3000);
            DatagramPacket reply = new DatagramPacket(new byte[2048], 2048);
            pc.receive(reply);
            assertEquals(1024, reply.getLength());
            assertArrayEquals(Arrays.copyOf(rsp.getBytes(StandardCharsets.UTF_8), 1024),
                    Arrays.copyOf(reply.getData(), 1024));
        } finally {
            SocketManage.getInstance().stopUDPService();
        }
    }

    @Test
    public void tcpEyeDataServerAcceptsThePcAndSendsFramedMessages() throws Exception {
        BlockingQueue<InetAddress> connects = new LinkedBlockingQueue<>();
        // The listener is set before the server starts, so the first connection is reported.
        SocketManage.getInstance().setTcpListener(new TCPServer.OnConnectListener() {
            @Override
            public void onConnect(InetAddress address) {
                connects.add(address);
            }

            @Override
            public void onDisconnect() {
            }

            @Override
            public void receiver(String key, byte[] message, int length) {
            }
        });
        SocketManage.getInstance().startTCPServer();
        try (Socket pc = new Socket()) {
            pc.connect(new InetSocketAddress(PC, TCPServer.SERVER_PORT_EYE_INFO), 3000);
            pc.setSoTimeout(3000);
            assertEquals(PC, connects.poll(3, TimeUnit.SECONDS));
            SocketManage.getInstance().sendProjectInfo("{\"project_name\":\"p1\"}".getBytes());
            SocketManage.getInstance().sendTCPEyeInfo("{\"timestamp\":7}".getBytes());
            DataInputStream in = new DataInputStream(pc.getInputStream());
            // Each message is a 16-byte zero-padded tag, a 16-byte decimal ASCII length and the
            // body, here 21 and 15 bytes, arriving in the order they were sent.
            assertArrayEquals(frame("project_info", "{\"project_name\":\"p1\"}"), read(in, 32 + 21));
            assertArrayEquals(frame("eye_info", "{\"timestamp\":7}"), read(in, 32 + 15));
        } finally {
            // Both calls are made, so the listening socket is closed along with the accepted
            // connection.
            SocketManage.getInstance().stopTCPServer();
            SocketManage.getInstance().closeTcpServer();
        }
    }

    @Test
    public void heartbeatIsEchoedAndSilenceIsReported() throws Exception {
        BlockingQueue<Boolean> reports = new LinkedBlockingQueue<>();
        SocketManage.getInstance().startUDPHeartServer(reports::add, PC);
        try (DatagramSocket pc = new DatagramSocket(0, PC)) {
            byte[] beat = "heart".getBytes();
            // Confirms the heartbeat is bound and echoes the beat back unchanged.
            assertArrayEquals(beat, beatUntilEchoed(pc));
            // beating every 200 ms keeps the link; then silence is reported within the next two ticks
            reports.clear();
            // Eight beats 200 ms apart keep the link up for about 1.6 s.
            for (int i = 0; i < 8; i++) {
                pc.send(new DatagramPacket(beat, beat.length, PC, HeartService.PORT));
                Thread.sleep(200);
            }
            // poll() does not wait: any report during the beating fails here.
            assertNull(reports.poll());
            // After the beats stop, a FALSE report must arrive within 2.5 s.
            assertEquals(Boolean.FALSE, reports.poll(2500, TimeUnit.MILLISECONDS));
        } finally {
            SocketManage.getInstance().stopUDPHeartServer();
        }
    }

    @Test
    public void pcClosingTheEyeDataConnectionIsReportedAsADisconnect() throws Exception {
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        listen(events);
        SocketManage.getInstance().startTCPServer();
        try (Socket pc = connect()) {
            assertEquals("connect", events.poll(3, TimeUnit.SECONDS));
            // The server's link state follows the connection: true here and false once the PC
            // closes.
            assertTrue(TCPServer.getInstance().IsLinked());
            pc.close();
            assertEquals("disconnect", events.poll(3, TimeUnit.SECONDS));
            assertEquals(false, TCPServer.getInstance().IsLinked());
        } finally {
            SocketManage.getInstance().stopTCPServer();
            SocketManage.getInstance().closeTcpServer();
        }
    }

    @Test
    public void connectionCheckKeepsTheEyeDataStreamFramed() throws Exception {
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        listen(events);
        SocketManage.getInstance().startTCPServer();
        try (Socket pc = connect()) {
            DataInputStream in = new DataInputStream(pc.getInputStream());
            assertEquals("connect", events.poll(3, TimeUnit.SECONDS));
            // the screens' detection poll, while the PC is connected
            assertTrue(TCPServer.getInstance().detectionConnect());
            SocketManage.getInstance().sendProjectInfo("{\"project_name\":\"p1\"}".getBytes());
            assertArrayEquals(frame("project_info", "{\"project_name\":\"p1\"}"), read(in, 32 + 21));
        } finally {
            SocketManage.getInstance().stopTCPServer();
            SocketManage.getInstance().closeTcpServer();
        }
    }

    @Test
    public void eyeDataServerOnABusyPortReturnsAndStartsOnceThePortIsFree() throws Exception {
        // Holds the port with another socket while the server is started directly; the call must
        // return, and closing the socket frees the port before SocketManage starts the server
        // again.
        try (ServerSocket other = new ServerSocket(TCPServer.SERVER_PORT_EYE_INFO)) {
            TCPServer.getInstance().startTCPServer();
        }
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        listen(events);
        SocketManage.getInstance().startTCPServer();
        try (Socket pc = connect()) {
            assertEquals("connect", events.poll(3, TimeUnit.SECONDS));
        } finally {
            SocketManage.getInstance().stopTCPServer();
            SocketManage.getInstance().closeTcpServer();
        }
    }

    @Test
    public void aSecondHeartbeatTakesOverTheLink() throws Exception {
        BlockingQueue<Boolean> first = new LinkedBlockingQueue<>(), second = new LinkedBlockingQueue<>();
        SocketManage.getInstance().startUDPHeartServer(first::add, PC);
        try (DatagramSocket pc = new DatagramSocket(0, PC)) {
            assertArrayEquals("heart".getBytes(), beatUntilEchoed(pc));
            // the PC connects again: a new heartbeat with no stop in between
            SocketManage.getInstance().startUDPHeartServer(second::add, PC);
            byte[] beat = "heart".getBytes();
            // Twelve beats 200 ms apart cover about 2.4 s, longer than the silence window checked
            // in the earlier heartbeat test.
            for (int i = 0; i < 12; i++) {
                pc.send(new DatagramPacket(beat, beat.length, PC, HeartService.PORT));
                Thread.sleep(200);
            }
            assertNull(second.poll());
        } finally {
            SocketManage.getInstance().stopUDPHeartServer();
        }
    }

    @Test
    public void heartbeatStoppedBeforeItRunsFreesItsPort() throws Exception {
        // No-op listeners; only the binding of the port matters here.
        SocketManage.getInstance().startUDPHeartServer(b -> { }, PC);
        try (DatagramSocket pc = new DatagramSocket(0, PC)) {
            assertArrayEquals("heart".getBytes(), beatUntilEchoed(pc));
            // the next heartbeat is queued behind the running one and stopped before it runs
            SocketManage.getInstance().startUDPHeartServer(b -> { }, PC);
            SocketManage.getInstance().stopUDPHeartServer();
            Thread.sleep(500);
            // Binding HeartService.PORT throws, and fails the test, unless the stopped heartbeats
            // have released the port within 500 ms.
            new DatagramSocket(HeartService.PORT, PC).close();
        } finally {
            // Runs even when the bind above throws, so the port is freed for later tests.
            SocketManage.getInstance().stopUDPHeartServer();
        }
    }

    @Test
    public void repliesToThePcLeaveNoSocketsOpen() throws Exception {
        BlockingQueue<String> commands = new LinkedBlockingQueue<>();
        SocketManage.getInstance().startUDPServer(commands::add);
        try (DatagramSocket pc = new DatagramSocket(0, PC)) {
            byte[] req = "{\"msg_id\":\"req_query\"}".getBytes();
            // The condition polls before each send, so sending stops as soon as one request has
            // been delivered.
            for (int i = 0; i < 50 && commands.poll(100, TimeUnit.MILLISECONDS) == null; i++) {
                pc.send(new DatagramPacket(req, req.length, PC, 6000));
            }
            pc.setSoTimeout(3000);
            // The counts bracket 30 replies; fewer than 10 new descriptors means the replies do
            // not keep a socket each.
            long before = openFiles();
            for (int i = 0; i < 30; i++) {
                SocketManage.getInstance().sendUDPCmd("{\"msg_id\":\"rsp_query\"}");
                pc.receive(new DatagramPacket(new byte[2048], 2048));
            }
            // The cast in openFiles needs a Unix JVM, where the management bean implements
            // UnixOperatingSystemMXBean.
            assertTrue(openFiles() - before < 10);
        } finally {
            SocketManage.getInstance().stopUDPService();
        }
    }

    @Test
    public void fileGoesWholeToTheConfiguredServer() throws Exception {
        // UDPClient.sendFile is given the file name and this directory name, with the file written
        // under external storage.
        File dir = new File(Environment.getExternalStorageDirectory(), "gaze");
        dir.mkdirs();
        byte[] content = new byte[1500];
        // Bytes run 1..100 and repeat, so none is zero and a chunk in the wrong place would not
        // match.
        for (int i = 0; i < content.length; i++) content[i] = (byte) (1 + i % 100);
        Files.write(new File(dir, "g.json").toPath(), content);
        UDPClient.serverIP = "127.0.0.1";
        // Binds port 4000 on loopback as the configured server, with a 3 s timeout so a missing
        // datagram fails the test.
        try (DatagramSocket server = new DatagramSocket(4000, PC)) {
            server.setSoTimeout(3000);
            long before = openFiles();
            for (int i = 0; i < 30; i++) {
                assertTrue(new UDPClient().sendFile("g.json", "gaze"));
                // Each send is expected as three datagrams: "name:length", the first 1024 bytes,
                // then the remaining 476.
                assertEquals("g.json:1500", new String(receive(server), StandardCharsets.UTF_8));
                assertArrayEquals(Arrays.copyOf(content, 1024), receive(server));
                assertArrayEquals(Arrays.copyOfRange(content, 1024, 1500), receive(server));
            }
            assertTrue(openFiles() - before < 10);
        }
    }

    /**
     * Records connect and disconnect as strings so tests can check their order with timed polls.
     */
    private static void listen(BlockingQueue<String> events) {
        SocketManage.getInstance().setTcpListener(new TCPServer.OnConnectListener() {
            @Override
            public void onConnect(InetAddress address) {
                events.add("connect");
            }

            @Override
            public void onDisconnect() {
                events.add("disconnect");
            }

            @Override
            public void receiver(String key, byte[] message, int length) {
            }
        });
    }

    /**
     * Connects to the eye-data port with a 3 s connect timeout and a 3 s read timeout.
     */
    private static Socket connect() throws Exception {
        Socket pc = new Socket();
        pc.connect(new InetSocketAddress(PC, TCPServer.SERVER_PORT_EYE_INFO), 3000);
        pc.setSoTimeout(3000);
        return pc;
    }

    /** Beats until the heartbeat answers; returns its echo, or null if it never does. */
    private static byte[] beatUntilEchoed(DatagramSocket pc) throws Exception {
        // 50 tries with a 100 ms wait each give the heartbeat about 5 s to bind.
        pc.setSoTimeout(100);
        byte[] beat = "heart".getBytes();
        DatagramPacket echo = new DatagramPacket(new byte[64], 64);
        for (int i = 0; i < 50; i++) {
            pc.send(new DatagramPacket(beat, beat.length, PC, HeartService.PORT));
            try {
                pc.receive(echo);
                return Arrays.copyOf(echo.getData(), echo.getLength());
            } catch (SocketTimeoutException e) {
                // not bound yet
            }
        }
        return null;
    }

    /**
     * Counts this JVM's open file descriptors.
     */
    private static long openFiles() {
        return ((com.sun.management.UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean())
                .getOpenFileDescriptorCount();
    }

    private static byte[] receive(DatagramSocket socket) throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
        socket.receive(packet);
        return Arrays.copyOf(packet.getData(), packet.getLength());
    }

    /**
     * Builds the expected message: tag at 0, decimal body length at 16, body at 32, zeros
     * elsewhere; for "eye_info" with a 15-byte body that is "15" at bytes 16 and 17. body.length()
     * is used as the byte count, which holds only for ASCII bodies.
     */
    private static byte[] frame(String tag, String body) {
        byte[] frame = new byte[32 + body.length()];
        System.arraycopy(tag.getBytes(), 0, frame, 0, tag.length());
        byte[] length = String.valueOf(body.length()).getBytes();
        System.arraycopy(length, 0, frame, 16, length.length);
        System.arraycopy(body.getBytes(), 0, frame, 32, body.length());
        return frame;
    }

    /**
     * readFully blocks until all n bytes arrive, or fails on end of stream or on the socket's 3 s
     * timeout.
     */
    private static byte[] read(DataInputStream in, int n) throws Exception {
        byte[] b = new byte[n];
        in.readFully(b);
        return b;
    }
}
