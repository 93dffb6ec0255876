package vas.master.vpn.vasmaster.tunnel.httpconnect;

import vas.master.vpn.vasmaster.proxy.Config;

/**
 * An HTTP proxy that takes CONNECT, from http://host:port.
 */
public class HttpConnectConfig extends Config {
}
