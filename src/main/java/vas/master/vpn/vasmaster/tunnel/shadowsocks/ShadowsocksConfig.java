/*
 * Holds the cipher method name and password that ShadowsocksTunnel passes to CryptFactory.
 */
package vas.master.vpn.vasmaster.tunnel.shadowsocks;

import vas.master.vpn.vasmaster.proxy.Config;

/**
 * A shadowsocks server, from ss://method:password@host:port.
 */
public class ShadowsocksConfig extends Config {
    public String EncryptMethod;
    public String Password;
}
