/*
 * Chooses how a connection is carried. Channels that are already open are wrapped as raw tunnels.
 * For outgoing destinations, a resolved address gets a direct raw tunnel, while an unresolved one
 * goes through a proxy tunnel whose class is chosen by the runtime type of the default tunnel
 * config.
 */
package vas.master.vpn.vasmaster.tunnel;

import java.net.InetSocketAddress;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

import vas.master.vpn.vasmaster.proxy.Config;
import vas.master.vpn.vasmaster.proxy.ProxyConfig;
import vas.master.vpn.vasmaster.tunnel.httpconnect.HttpConnectConfig;
import vas.master.vpn.vasmaster.tunnel.httpconnect.HttpConnectTunnel;
import vas.master.vpn.vasmaster.tunnel.shadowsocks.ShadowsocksConfig;
import vas.master.vpn.vasmaster.tunnel.shadowsocks.ShadowsocksTunnel;

public class TunnelFactory {
    public static Tunnel wrap(SocketChannel channel, Selector selector) {
        return new RawTunnel(channel, selector);
    }

    public static Tunnel createTunnelByConfig(InetSocketAddress destAddress, Selector selector) throws Exception {
        // Only unresolved addresses consult the proxy config; a null config or any other Config
        // subtype ends in the exception below.
        if (destAddress.isUnresolved()) {
            Config config = ProxyConfig.Instance.getDefaultTunnelConfig(destAddress);
            if (config instanceof HttpConnectConfig) {
                return new HttpConnectTunnel((HttpConnectConfig) config, selector);
            } else if (config instanceof ShadowsocksConfig) {
                return new ShadowsocksTunnel((ShadowsocksConfig) config, selector);
            } else {
                throw new Exception("The config is unknow.");
            }
        } else {
            return new RawTunnel(destAddress, selector);
        }
    }

}
