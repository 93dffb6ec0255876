package vas.master.vpn.vasmaster.tunnel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

import vas.master.vpn.vasmaster.service.ServiceVpn;

/**
 * One side of a relayed connection: a non-blocking channel on the proxy's selector, paired with
 * its brother, the other side. What one reads the other writes; while a write waits, its brother
 * stops reading. Closing one closes both. All calls come from the selector's thread.
 */
public abstract class Tunnel {
    private final SocketChannel channel;
    private final Selector selector;
    private InetSocketAddress serverAddress;
    /**
     * Where the far side of the connection leads; the handshake names it to the server.
     */
    protected InetSocketAddress destAddress;
    private Tunnel brother;
    private ByteBuffer pending;
    private boolean closeAfterWrite;

    /**
     * A tunnel that {@link #connect connects} out to the server, past the VPN.
     */
    public Tunnel(InetSocketAddress serverAddress, Selector selector) throws IOException {
        this(SocketChannel.open(), selector);
        this.serverAddress = serverAddress;
        channel.configureBlocking(false);
        ServiceVpn service = ServiceVpn.Instance;
        if (service == null || !service.protect(channel.socket())) {
            channel.close();
            throw new IOException("Can't protect the socket");
        }
    }

    /**
     * A tunnel over an accepted channel, already non-blocking.
     */
    public Tunnel(SocketChannel channel, Selector selector) {
        this.channel = channel;
        this.selector = selector;
    }

    public void setBrother(Tunnel brother) {
        this.brother = brother;
    }

    public void connect(InetSocketAddress destAddress) throws IOException {
        this.destAddress = destAddress;
        interest(SelectionKey.OP_CONNECT);
        channel.connect(new InetSocketAddress(serverAddress.getHostString(), serverAddress.getPort()));
    }

    /**
     * Handshake hook, run once connected: by default the relay starts at once.
     */
    protected void onConnected() throws Exception {
        onTunnelEstablished();
    }

    /**
     * Both sides start reading.
     */
    protected void onTunnelEstablished() throws IOException {
        interest(SelectionKey.OP_READ);
        brother.interest(SelectionKey.OP_READ);
    }

    /**
     * Turns bytes read from this channel into bytes for the brother.
     */
    protected ByteBuffer afterReceived(ByteBuffer buffer) throws Exception {
        return buffer;
    }

    /**
     * Turns bytes for this channel into bytes on the wire.
     */
    protected ByteBuffer beforeSend(ByteBuffer buffer) throws Exception {
        return buffer;
    }

    protected void interest(int ops) throws IOException {
        channel.register(selector, ops, this);
    }

    /**
     * Writes what fits now; the rest waits for the channel to take it.
     */
    protected void write(ByteBuffer buffer) throws Exception {
        buffer = beforeSend(buffer);
        channel.write(buffer);
        if (buffer.hasRemaining()) {
            pending = buffer;
            interest(SelectionKey.OP_WRITE);
            brother.interest(0);
        }
    }

    /**
     * Handles the selector's readiness for this tunnel; any failure closes both sides.
     */
    public void onSelected(SelectionKey key) {
        try {
            if (key.isConnectable()) {
                if (channel.finishConnect()) {
                    onConnected();
                }
            } else if (key.isReadable()) {
                ByteBuffer buffer = ByteBuffer.allocate(16 * 1024);
                if (channel.read(buffer) < 0) {
                    interest(0);
                    brother.closeAfterWrite = true;
                    if (brother.pending == null) {
                        close();
                    }
                    return;
                }
                buffer.flip();
                buffer = afterReceived(buffer);
                if (buffer.hasRemaining()) {
                    brother.write(buffer);
                }
            } else if (key.isWritable()) {
                channel.write(pending);
                if (!pending.hasRemaining()) {
                    pending = null;
                    if (closeAfterWrite) {
                        close();
                        return;
                    }
                    interest(SelectionKey.OP_READ);
                    brother.interest(SelectionKey.OP_READ);
                }
            }
        } catch (Exception e) {
            close();
        }
    }

    public void close() {
        if (channel.isOpen()) {
            try {
                channel.close();
            } catch (IOException e) {
            }
            if (brother != null) {
                brother.close();
            }
        }
    }
}
