package vas.master.vpn.vasmaster.proxy;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import vas.master.vpn.vasmaster.tunnel.Tunnel;
import vas.master.vpn.vasmaster.tunnel.TunnelFactory;

/**
 * The local TCP proxy the device's connections are turned to. A connection comes from its
 * destination's address and the app's own port; the port finds the destination in
 * {@link #sessions}, and the connection is relayed there through the configured server.
 */
public class TcpProxyServer implements Runnable {
    /**
     * The app's source port to the destination it asked for, filled by the packet path.
     */
    public static final Map<Integer, InetSocketAddress> sessions = new ConcurrentHashMap<>();
    public final int port;
    private final Selector selector;
    private final ServerSocketChannel server;
    private volatile boolean running = true;

    public TcpProxyServer() throws IOException {
        selector = Selector.open();
        server = ServerSocketChannel.open();
        server.configureBlocking(false);
        server.socket().bind(new InetSocketAddress(0));
        server.register(selector, SelectionKey.OP_ACCEPT);
        port = server.socket().getLocalPort();
        new Thread(this, "TcpProxyServer").start();
    }

    public void stop() {
        running = false;
        selector.wakeup();
    }

    @Override
    public void run() {
        try {
            while (running) {
                selector.select();
                Iterator<SelectionKey> keys = selector.selectedKeys().iterator();
                while (keys.hasNext()) {
                    SelectionKey key = keys.next();
                    keys.remove();
                    if (!key.isValid()) {
                        continue;
                    }
                    if (key.isAcceptable()) {
                        onAccepted();
                    } else {
                        ((Tunnel) key.attachment()).onSelected(key);
                    }
                }
            }
        } catch (IOException e) {
        } finally {
            for (SelectionKey key : selector.keys()) {
                try {
                    key.channel().close();
                } catch (IOException e) {
                }
            }
            try {
                selector.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Relays an accepted connection to its destination; one with none recorded is closed.
     */
    private void onAccepted() {
        Tunnel local = null;
        try {
            SocketChannel channel = server.accept();
            channel.configureBlocking(false);
            local = TunnelFactory.wrap(channel, selector);
            InetSocketAddress dest = sessions.get(channel.socket().getPort());
            Tunnel remote = TunnelFactory.createTunnelByConfig(dest, selector);
            local.setBrother(remote);
            remote.setBrother(local);
            remote.connect(dest);
        } catch (Exception e) {
            if (local != null) {
                local.close();
            }
        }
    }
}
