/*
 * Stands in for the VPN device: Robolectric has no TUN interface, and VpnService.Builder's
 * addAddress fails under it. establish() gives the app one end of an AF_UNIX socket pair, as a
 * real establish() gives a TUN descriptor; the other end, {@link #device}, is the device side
 * tests read and write packets on. protect() succeeds, as it would for a prepared app.
 */
package stub;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowVpnService;

@Implements(VpnService.class)
public class ShadowVpn extends ShadowVpnService {
    /** What the last builder was given, e.g. "route 0.0.0.0/0". */
    public static final List<String> config = new ArrayList<>();
    /** The device side of the last established interface; tun keeps the app's end alive. */
    public static SocketChannel device, tun;

    @Implementation
    protected boolean protect(int socket) {
        return true;
    }

    @Implementation
    protected boolean protect(DatagramSocket socket) {
        return true;
    }

    @Implements(VpnService.Builder.class)
    public static class Builder {
        @RealObject
        VpnService.Builder builder;

        private VpnService.Builder record(String line) {
            config.add(line);
            return builder;
        }

        /**
         * Only records the line; Android's Builder checks the address and prefix length and throws
         * IllegalArgumentException for a bad one, which no method here does.
         */
        @Implementation
        protected VpnService.Builder addAddress(String address, int prefixLength) {
            return record("address " + address + "/" + prefixLength);
        }

        @Implementation
        protected VpnService.Builder addRoute(String address, int prefixLength) {
            return record("route " + address + "/" + prefixLength);
        }

        @Implementation
        protected VpnService.Builder addDnsServer(String address) {
            return record("dns " + address);
        }

        @Implementation
        protected VpnService.Builder setSession(String session) {
            return record("session " + session);
        }

        /**
         * Always gives a descriptor, while Android's establish() returns null when the app is not
         * prepared.
         */
        @Implementation
        protected ParcelFileDescriptor establish() throws Exception {
            Path path = Files.createTempFile("tun", "");
            Files.delete(path);
            try (ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX)) {
                server.bind(UnixDomainSocketAddress.of(path));
                device = SocketChannel.open(UnixDomainSocketAddress.of(path));
                tun = server.accept();
            }
            Files.delete(path);
            Field fd = tun.getClass().getDeclaredField("fd");
            fd.setAccessible(true);
            return new ParcelFileDescriptor((FileDescriptor) fd.get(tun));
        }
    }
}
