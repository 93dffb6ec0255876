/*
 * Reads raw IPv4 packets from the VPN interface on one thread and writes rewritten packets back
 * into it. TCP is redirected to the local proxy: the destination port becomes the proxy port, the
 * addresses are swapped, and the app's source port is stored in TcpProxyServer.sessions so that
 * the proxy can find the real destination. The proxy's replies are matched by port and given the
 * original port back. Each DNS query is answered by its own thread over a protected UDP socket, so
 * writes to the interface are synchronized.
 */
package vas.master.vpn.vasmaster.service;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

import vas.master.vpn.vasmaster.proxy.TcpProxyServer;

/**
 * The packet side of the VPN interface, on its own thread. IPv4 TCP from the device is written
 * back turned to the local proxy: addresses swapped and the destination port made the proxy's,
 * its source port recorded with the destination it asked for. The proxy's replies are turned
 * back the same way. UDP to port 53 is asked of its server through a protected socket and the
 * answer written back. All else is dropped.
 */
class PacketRouter implements Runnable {
    private final VpnService service;
    private final FileChannel in;
    private final FileOutputStream out;
    private final int proxyPort;

    /**
     * Takes the interface already established by ServiceVpn, and the proxy's port, which must be
     * the port TcpProxyServer listens on.
     */
    PacketRouter(VpnService service, ParcelFileDescriptor tun, int proxyPort) {
        this.service = service;
        this.proxyPort = proxyPort;
        in = new FileInputStream(tun.getFileDescriptor()).getChannel();
        // The same descriptor is used for reading and writing; the interface is closed by its
        // owner, not here.
        out = new FileOutputStream(tun.getFileDescriptor());
        // The reading thread starts as soon as the object is built.
        new Thread(this, "PacketRouter").start();
    }

    /**
     * Ends the reading thread; the interface itself is closed by its owner.
     */
    void stop() {
        try {
            // Closing the channel makes the blocked or next read throw, and run() then exits
            // through its outer catch.
            in.close();
        } catch (IOException e) {
        }
    }

    @Override
    public void run() {
        // One buffer is reused for every packet; a read returns at most one packet.
        ByteBuffer buffer = ByteBuffer.allocate(32767);
        try {
            while (true) {
                buffer.clear();
                int length = in.read(buffer);
                if (length < 0) {
                    return;
                } else if (length == 0) {
                    // A zero-length read happens when the interface does not block; the short
                    // sleep keeps the loop from spinning.
                    Thread.sleep(10);
                } else if (length >= 28 && (buffer.get(0) >> 4) == 4 && get16(buffer.array(), 2) <= length) {
                    try {
                        // Copied to exactly the IP total length, so any bytes past it are dropped,
                        // and the copy is free to travel to a DNS thread.
                        onPacket(Arrays.copyOf(buffer.array(), get16(buffer.array(), 2)));
                    } catch (RuntimeException e) {
                        // a malformed packet is dropped
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private void onPacket(byte[] p) throws IOException {
        // The header length is the low nibble in 32-bit words; 0x45 gives 5 × 4 = 20 bytes.
        int ihl = (p[0] & 15) * 4;
        // Protocol 6 is TCP.
        if (p[9] == 6) {
            int sourcePort = get16(p, ihl), destPort = get16(p, ihl + 2);
            // A packet from the proxy is a reply. Its destination port is the app's source port,
            // so the original destination's port can be looked up and restored as the source port.
            if (sourcePort == proxyPort) {
                InetSocketAddress dest = TcpProxyServer.sessions.get(destPort);
                if (dest == null) {
                    // Replies for ports with no recorded session are dropped.
                    return;
                }
                put16(p, ihl, dest.getPort());
            } else {
                String host = InetAddress.getByAddress(Arrays.copyOfRange(p, 16, 20)).getHostAddress();
                // Recorded before the SYN reaches the proxy, so the entry is in place when the
                // proxy accepts the connection and looks it up.
                TcpProxyServer.sessions.put(sourcePort, InetSocketAddress.createUnresolved(host, destPort));
                put16(p, ihl + 2, proxyPort);
            }
            // For example, app A:40000 → B:443 is stored as 40000 → B:443 and becomes B:40000 →
            // A:P, where P is the proxy port. The proxy's reply A:P → B:40000 turns back into
            // B:443 → A:40000.
            writeBack(p, ihl, false);
        } else if (p[9] == 17 && get16(p, ihl + 2) == 53) {
            askDns(p, ihl);
        }
    }

    /**
     * One thread per query, so a slow server does not stall the reading loop.
     */
    private void askDns(final byte[] query, final int ihl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (DatagramSocket socket = new DatagramSocket()) {
                    // Protected so that the query leaves through the real network instead of
                    // looping back into this interface.
                    service.protect(socket);
                    // After 10 seconds without an answer, receive throws an IOException, and the
                    // query is dropped unanswered.
                    socket.setSoTimeout(10000);
                    // The query goes to whatever server the app addressed, read from the packet's
                    // destination address.
                    InetAddress server = InetAddress.getByAddress(Arrays.copyOfRange(query, 16, 20));
                    // Only the UDP payload is sent, starting after the IP header and the 8-byte
                    // UDP header.
                    socket.send(new DatagramPacket(query, ihl + 8, query.length - ihl - 8, server, 53));
                    DatagramPacket answer = new DatagramPacket(new byte[4096], 4096);
                    socket.receive(answer);
                    // Keeps the query's IP and UDP headers and appends the answer. With ihl 20 and
                    // a 100-byte answer, the packet is 128 bytes long.
                    byte[] p = Arrays.copyOf(query, ihl + 8 + answer.getLength());
                    System.arraycopy(answer.getData(), 0, p, ihl + 8, answer.getLength());
                    put16(p, 2, p.length);
                    // The UDP length covers its header and payload: 128 − 20 = 108 in that
                    // example.
                    put16(p, ihl + 4, p.length - ihl);
                    // Ports are swapped as well, so the answer comes from port 53 to the app's
                    // port.
                    writeBack(p, ihl, true);
                } catch (IOException e) {
                }
            }
        }).start();
    }

    /**
     * Swaps the packet's addresses (and its ports if asked), fixes the IP and the TCP or UDP
     * checksum, and writes it to the interface.
     */
    private void writeBack(byte[] p, int ihl, boolean swapPorts) throws IOException {
        // Swapping the source and destination addresses turns the packet around, so the kernel
        // receives it as incoming.
        for (int i = 0; i < 4; i++) {
            swap(p, 12 + i, 16 + i);
            if (swapPorts && i < 2) {
                swap(p, ihl + i, ihl + 2 + i);
            }
        }
        // The transport checksum sits at offset 16 of a TCP header and at offset 6 of a UDP
        // header.
        int length = get16(p, 2), checksum = ihl + (p[9] == 6 ? 16 : 6);
        // The field is zeroed first because it lies inside the range being summed.
        put16(p, 10, 0);
        put16(p, 10, ~sum(p, 0, ihl, 0));
        put16(p, checksum, 0);
        // The pseudo-header is the two addresses (8 bytes from offset 12) plus the protocol number
        // and the transport length; only the low 16 bits of the complement are stored by put16.
        put16(p, checksum, ~sum(p, ihl, length - ihl, sum(p, 12, 8, p[9] + length - ihl)));
        // Synchronized because the router thread and the DNS threads write to the same stream.
        synchronized (out) {
            out.write(p, 0, length);
        }
    }

    /**
     * The ones' complement sum of 16-bit words, folded to 16 bits.
     */
    static int sum(byte[] p, int offset, int length, int sum) {
        // An odd length is padded with a zero byte for the last word.
        for (int i = 0; i < length; i += 2) {
            sum += (p[offset + i] & 0xff) << 8 | (i + 1 < length ? p[offset + i + 1] & 0xff : 0);
        }
        // Folding adds the carries back, so 0x1FFFE becomes 0xFFFE + 1 = 0xFFFF. A 32767-byte
        // buffer has at most about 16,400 words, which keeps the int sum below 2^31.
        while (sum >> 16 != 0) {
            sum = (sum & 0xffff) + (sum >> 16);
        }
        return sum;
    }

    private static void swap(byte[] p, int i, int j) {
        byte b = p[i];
        p[i] = p[j];
        p[j] = b;
    }

    private static int get16(byte[] p, int offset) {
        return (p[offset] & 0xff) << 8 | p[offset + 1] & 0xff;
    }

    private static void put16(byte[] p, int offset, int value) {
        p[offset] = (byte) (value >> 8);
        p[offset + 1] = (byte) value;
    }
}
