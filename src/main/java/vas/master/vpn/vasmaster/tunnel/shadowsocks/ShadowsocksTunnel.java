/*
 * Every byte each way goes through one ICrypt, encrypted in beforeSend and decrypted in
 * afterReceived. The relay starts right after the address header is written, without waiting for
 * any reply.
 */
package vas.master.vpn.vasmaster.tunnel.shadowsocks;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Selector;

import vas.master.vpn.vasmaster.tunnel.Tunnel;
import vas.master.vpn.vasmaster.tunnel.crypt.CryptFactory;
import vas.master.vpn.vasmaster.tunnel.crypt.ICrypt;

/**
 * Sends the destination to the shadowsocks server (type 1 and an IPv4 address, or type 3 and a
 * host name, then the port), everything encrypted with the method's cipher.
 */
public class ShadowsocksTunnel extends Tunnel {
    private final ICrypt crypt;

    public ShadowsocksTunnel(ShadowsocksConfig config, Selector selector) throws Exception {
        super(config.ServerAddress, selector);
        crypt = CryptFactory.get(config.EncryptMethod, config.Password);
    }

    @Override
    protected void onConnected() throws Exception {
        String host = destAddress.getHostString();
        byte[] name = host.getBytes();
        // Sized for a name (type, length, name, two port bytes); a seven-byte IPv4 header fits
        // too, since a dotted address is at least seven characters.
        ByteBuffer header = ByteBuffer.allocate(name.length + 4);
        if (host.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            header.put((byte) 1).put(InetAddress.getByName(host).getAddress());
        } else {
            header.put((byte) 3).put((byte) name.length).put(name);
        }
        // The port goes as two big-endian bytes, e.g. 443 as 0x01 0xBB; flip readies the header to
        // be read from its start.
        header.putShort((short) destAddress.getPort()).flip();
        write(header);
        onTunnelEstablished();
    }

    @Override
    protected ByteBuffer beforeSend(ByteBuffer buffer) {
        // Encrypting here means pending holds ciphertext, and the cipher's first output also
        // carries its IV.
        return ByteBuffer.wrap(crypt.encrypt(bytes(buffer)));
    }

    @Override
    protected ByteBuffer afterReceived(ByteBuffer buffer) {
        return ByteBuffer.wrap(crypt.decrypt(bytes(buffer)));
    }

    private static byte[] bytes(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return bytes;
    }
}
