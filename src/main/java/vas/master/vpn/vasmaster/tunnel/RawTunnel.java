/*
 * Adds nothing to Tunnel: its default hooks pass buffers through, so one constructor connects out
 * plainly and the other wraps an accepted channel.
 */
package vas.master.vpn.vasmaster.tunnel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 * Relays bytes as they are.
 */
public class RawTunnel extends Tunnel {
    public RawTunnel(InetSocketAddress serverAddress, Selector selector) throws IOException {
        super(serverAddress, selector);
    }

    public RawTunnel(SocketChannel channel, Selector selector) {
        super(channel, selector);
    }
}
