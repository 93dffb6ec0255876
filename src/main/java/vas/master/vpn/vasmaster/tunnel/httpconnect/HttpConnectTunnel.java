/*
 * Holds back the relay until the proxy accepts: onConnected sends CONNECT and starts reading, and
 * afterReceived swallows the reply up to its blank line, then opens both sides.
 */
package vas.master.vpn.vasmaster.tunnel.httpconnect;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

import vas.master.vpn.vasmaster.tunnel.Tunnel;

/**
 * Asks the HTTP proxy to CONNECT to the destination and relays once it answers 200.
 */
public class HttpConnectTunnel extends Tunnel {
    /**
     * Null once the reply has been accepted, after which every read passes through untouched.
     */
    private StringBuilder response = new StringBuilder();

    public HttpConnectTunnel(HttpConnectConfig config, Selector selector) throws IOException {
        super(config.ServerAddress, selector);
    }

    @Override
    protected void onConnected() throws Exception {
        String target = destAddress.getHostString() + ":" + destAddress.getPort();
        write(ByteBuffer.wrap(("CONNECT " + target + " HTTP/1.1\r\nHost: " + target + "\r\n\r\n").getBytes()));
        // Only this side reads for now; the brother waits until onTunnelEstablished runs on a 200.
        interest(SelectionKey.OP_READ);
    }

    /**
     * Until the proxy's answer has ended, its bytes are the handshake; what follows is relayed.
     */
    @Override
    protected ByteBuffer afterReceived(ByteBuffer buffer) throws Exception {
        if (response == null) {
            return buffer;
        }
        while (buffer.hasRemaining() && response.indexOf("\r\n\r\n") < 0) {
            // One char per byte, stopping at the blank line so any bytes after it stay in the
            // buffer for the brother.
            response.append((char) buffer.get());
        }
        if (response.indexOf("\r\n\r\n") >= 0) {
            if (!response.toString().matches("HTTP/1\\.[01] 200[\\s\\S]*")) {
                throw new IOException("Proxy refused: " + response);
            }
            response = null;
            onTunnelEstablished();
        }
        return buffer;
    }
}
