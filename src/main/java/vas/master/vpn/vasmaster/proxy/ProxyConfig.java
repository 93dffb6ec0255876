package vas.master.vpn.vasmaster.proxy;

import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vas.master.vpn.vasmaster.tunnel.crypt.CryptFactory;
import vas.master.vpn.vasmaster.tunnel.httpconnect.HttpConnectConfig;
import vas.master.vpn.vasmaster.tunnel.shadowsocks.ShadowsocksConfig;

/**
 * The server all TCP goes through, from ServiceVpn.ProxyUrl.
 */
public class ProxyConfig {
    public static final ProxyConfig Instance = new ProxyConfig();
    private static final Pattern URL = Pattern.compile("(ss|http)://(?:([^:@/]+):(.*)@)?([^:@/]+):(\\d{1,5})/?");
    private Config config;

    /**
     * Takes ss://method:password@host:port or http://host:port; throws on anything else, or on a
     * method no cipher is known for. The host is resolved when a tunnel connects.
     */
    public void setProxyUrl(String url) throws Exception {
        Matcher m = URL.matcher(url == null ? "" : url.trim());
        if (!m.matches() || m.group(1).equals("ss") == (m.group(2) == null)) {
            throw new IllegalArgumentException("Bad proxy url: " + url);
        }
        Config config;
        if (m.group(2) != null) {
            ShadowsocksConfig ss = new ShadowsocksConfig();
            ss.EncryptMethod = m.group(2);
            ss.Password = m.group(3);
            CryptFactory.get(ss.EncryptMethod, ss.Password);
            config = ss;
        } else {
            config = new HttpConnectConfig();
        }
        config.ServerAddress = InetSocketAddress.createUnresolved(m.group(4), Integer.parseInt(m.group(5)));
        this.config = config;
    }

    public Config getDefaultTunnelConfig(InetSocketAddress destAddress) {
        return config;
    }
}
