/*
 * Abstract base type whose only state is a public server socket address.
 */
package vas.master.vpn.vasmaster.proxy;

import java.net.InetSocketAddress;

public abstract class Config {
    public InetSocketAddress ServerAddress;

}
