package vas.master.vpn.vasmaster.tunnel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.ShadowVpn;
import vas.master.vpn.vasmaster.TestServers;
import vas.master.vpn.vasmaster.service.ServiceVpn;

/**
 * The VPN's data path, from packets on the interface's device side to real servers on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class DataPathTest {
    private static final byte[] DEVICE = {10, 8, 0, 2}, LOOPBACK = {127, 0, 0, 1};
    private static int ssPort, echoPort;
    private final List<String> toasts = new ArrayList<>();
    private final ServiceVpn.onStatusChangedListener listener = new ServiceVpn.onStatusChangedListener() {
        public void onStatusChanged(String status) {
        }

        public void onLogReceived(String logString) {
        }

        public void onToast(String logString) {
            toasts.add(logString);
        }

        public void onTimeChange(float time) {
        }

        public void OnDisconect() {
        }

        public void onNetworkSpeed(String msg) {
        }
    };

    @BeforeClass
    public static void servers() throws Exception {
        ssPort = TestServers.startSsServer();
        echoPort = TestServers.startEcho();
    }

    private void start(String proxyUrl) {
        ServiceVpn.ProxyUrl = proxyUrl;
        ServiceVpn.addOnStatusChangedListener(listener);
        Robolectric.buildService(ServiceVpn.class).create().startCommand(0, 1);
    }

    @After
    public void stop() throws Exception {
        ServiceVpn.setIsRunning(false);
        ServiceVpn.removeOnStatusChangedListener(listener);
        ShadowVpn.device.close();
    }

    @Test
    public void shadowsocksCarriesTheConnection() throws Exception {
        start("ss://aes-256-cfb:" + TestServers.SS_PASSWORD + "@127.0.0.1:" + ssPort);
        assertEchoes(connectThroughVpn());
    }

    @Test
    public void httpConnectCarriesTheConnection() throws Exception {
        start("http://127.0.0.1:" + TestServers.startTinyproxy());
        assertEchoes(connectThroughVpn());
    }

    @Test
    public void wrongPasswordClosesAndUnknownMethodStops() throws Exception {
        start("ss://aes-256-cfb:wrong@127.0.0.1:" + ssPort);
        Socket app = connectThroughVpn();
        app.getOutputStream().write(new byte[300]);
        try {
            assertEquals(-1, app.getInputStream().read());
        } catch (SocketException reset) {
            // closed as well
        }
        ServiceVpn.setIsRunning(false);

        start("ss://no-such-cipher:x@127.0.0.1:" + ssPort);
        assertFalse(ServiceVpn.IsRunning);
        assertTrue(toasts.toString(), toasts.get(0).contains("no-such-cipher"));
    }

    @Test
    public void dnsQueryIsAnswered() throws Exception {
        start("ss://aes-256-cfb:" + TestServers.SS_PASSWORD + "@127.0.0.1:" + ssPort);
        InetSocketAddress dns = TestServers.startUdpResponder();
        byte[] query = "\1\2 query".getBytes();
        ByteBuffer answer = exchange(packet(17, DEVICE, 40000, dns.getAddress().getAddress(), 53, query));
        assertAddresses(answer, dns.getAddress().getAddress(), 53, DEVICE, 40000);
        assertEquals("answer:\1\2 query", new String(answer.array(), 28, answer.limit() - 28));
    }

    /**
     * Connects to the echo server as an app does through the VPN: its SYN, written into the
     * device side, comes out turned to the local proxy, and the proxy's answer is turned back.
     */
    private Socket connectThroughVpn() throws Exception {
        Socket app = new Socket();
        app.bind(new InetSocketAddress("127.0.0.1", 0));
        int port = app.getLocalPort();
        ByteBuffer toProxy = exchange(packet(6, DEVICE, port, LOOPBACK, echoPort, new byte[0]));
        int proxyPort = toProxy.getShort(22) & 0xffff;
        assertAddresses(toProxy, LOOPBACK, port, DEVICE, proxyPort);
        assertTrue(proxyPort != echoPort);
        ByteBuffer back = exchange(packet(6, DEVICE, proxyPort, LOOPBACK, port, new byte[0]));
        assertAddresses(back, LOOPBACK, echoPort, DEVICE, port);
        app.connect(new InetSocketAddress("127.0.0.1", proxyPort), 5000);
        app.setSoTimeout(10000);
        return app;
    }

    private static void assertEchoes(Socket app) throws Exception {
        byte[] data = "through the tunnel and back".getBytes();
        app.getOutputStream().write(data);
        assertArrayEquals(data, app.getInputStream().readNBytes(data.length));
        app.close();
    }

    private static void assertAddresses(ByteBuffer p, byte[] source, int sourcePort, byte[] dest, int destPort) {
        assertArrayEquals(source, Arrays.copyOfRange(p.array(), 12, 16));
        assertArrayEquals(dest, Arrays.copyOfRange(p.array(), 16, 20));
        assertEquals(sourcePort, p.getShort(20) & 0xffff);
        assertEquals(destPort, p.getShort(22) & 0xffff);
    }

    private static byte[] packet(int protocol, byte[] source, int sourcePort, byte[] dest, int destPort, byte[] data) {
        ByteBuffer p = ByteBuffer.allocate((protocol == 6 ? 40 : 28) + data.length);
        p.put((byte) 0x45).put((byte) 0).putShort((short) p.capacity()).putInt(0).put((byte) 64).put((byte) protocol)
                .putShort((short) 0).put(source).put(dest).putShort((short) sourcePort).putShort((short) destPort);
        if (protocol == 6) {
            p.putInt(1).putInt(0).put((byte) 0x50).put((byte) 2).putShort((short) 65535).putInt(0);
        } else {
            p.putShort((short) (8 + data.length)).putShort((short) 0);
        }
        return p.put(data).array();
    }

    /**
     * Writes a packet into the device side and reads the one that comes out, whose IP and TCP or
     * UDP checksums must hold.
     */
    private static ByteBuffer exchange(byte[] packet) throws Exception {
        ShadowVpn.device.configureBlocking(false);
        ShadowVpn.device.write(ByteBuffer.wrap(packet));
        ByteBuffer p = ByteBuffer.allocate(4096);
        for (int i = 0; i < 1000 && p.position() == 0; i++) {
            ShadowVpn.device.read(p);
            Thread.sleep(10);
        }
        p.flip();
        assertTrue("no packet came out", p.limit() >= 28);
        assertEquals(0xffff, sum(p, 0, 20, 0));
        assertEquals(0xffff, sum(p, 20, p.limit(), sum(p, 12, 20, p.get(9) + p.limit() - 20)));
        return p;
    }

    private static int sum(ByteBuffer p, int from, int to, int sum) {
        for (int i = from; i < to; i += 2) {
            sum += (p.get(i) & 0xff) << 8 | (i + 1 < to ? p.get(i + 1) & 0xff : 0);
        }
        return sum > 0xffff ? sum(ByteBuffer.allocate(0), 0, 0, (sum & 0xffff) + (sum >> 16)) : sum;
    }
}
