/*
 * Starts loopback servers for the tests and points the app's API settings at them. These are the
 * stub API server or a recorder that gives every call the same reply, ss-server and tinyproxy run
 * as child processes, a TCP echo server and a UDP responder. The echo and UDP servers loop on
 * daemon threads that swallow their exceptions. Each child process gets a free port picked up
 * front, is polled until it accepts a connection, and is destroyed by a shutdown hook. useApi must
 * follow the server's start, since the base URL carries the port it bound.
 */
package vas.master.vpn.vasmaster;

import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.ApiServer;
import vas.master.vpn.vasmaster.api.ApiFactory;

/**
 * Starts the servers the tests (and the start) talk to, all on loopback.
 */
public class TestServers {

    /**
     * Gives the device an ANDROID_ID, starts the stub API server on a free port and points
     * Global and ApiFactory at it. Stop it with ApiServer.stop().
     */
    public static ApiServer startApi(String... blockedCountries) throws IOException {
        // Port 0 makes ApiServer bind a free port, read back through getPort() to build the base.
        ApiServer api = new ApiServer(0, blockedCountries);
        useApi("http://127.0.0.1:" + api.getPort() + "/newapp/");
        return api;
    }

    /** Points Global at the API server under base (http://host:port/newapp/). */
    public static void useApi(String base) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "robolectric-device");
        Global.SERVER_BASE = base;
        Global.SERVER_BASE_IP_ADDRESS = base;
        Global.SERVER_BASE_IP = android.net.Uri.parse(base).getHost();
        ApiFactory.reset();
    }

    /**
     * An API server that answers every call with one lucky draw (index 2, 500 s, one star) and
     * keeps each request's form; Global points at it.
     */
    public static List<String> startLuckyRecorder() throws IOException {
        // The HttpServer's handler thread writes this list while the test reads it, hence a
        // concurrent list.
        final List<String> forms = new CopyOnWriteArrayList<>();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/newapp/", exchange -> {
            // The body is kept as sent, still URL-encoded and not split into fields.
            forms.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Every call and step under /newapp/ gets this same reply, so any lucky request sees
            // index 2, total_time 500 and one star.
            byte[] out = "{\"errCode\":\"0\",\"data\":{\"index\":2,\"total_time\":500,\"stars\":1}}".getBytes();
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        http.start();
        useApi("http://127.0.0.1:" + http.getAddress().getPort() + "/newapp/");
        return forms;
    }

    public static final String SS_PASSWORD = "test-pass";

    /**
     * Debian's ss-server with aes-256-cfb. Its outbound connections are bound to 127.0.0.1, and
     * all but 127.0.0.0/8 is blocked, so what a wrong password decrypts to can't leave loopback.
     */
    public static int startSsServer() throws Exception {
        File acl = File.createTempFile("ss-server", ".acl");
        Files.write(acl.toPath(), ("[outbound_block_list]\n0.0.0.0/2\n64.0.0.0/3\n96.0.0.0/4\n112.0.0.0/5\n"
                + "120.0.0.0/6\n124.0.0.0/7\n126.0.0.0/8\n128.0.0.0/1\n::/0\n").getBytes());
        // The port is picked before the process starts because it goes on the command line.
        int port = freePort();
        // -b is the address outbound connections bind to, -d the resolver, and --acl the block
        // list written above.
        startProcess(port, "ss-server", "-s", "127.0.0.1", "-p", "" + port, "-k", SS_PASSWORD, "-m", "aes-256-cfb",
                "-b", "127.0.0.1", "-d", "127.0.0.1", "--acl", acl.getPath());
        return port;
    }

    /**
     * Debian's tinyproxy, which takes CONNECT, on 127.0.0.1.
     */
    public static int startTinyproxy() throws Exception {
        int port = freePort();
        File conf = File.createTempFile("tinyproxy", ".conf");
        Files.write(conf.toPath(), ("Port " + port + "\nListen 127.0.0.1\nAllow 127.0.0.1\nUser nobody\nGroup nogroup\n").getBytes());
        // -d keeps tinyproxy in the foreground, so the started Process is the proxy itself and
        // destroying it ends the proxy.
        startProcess(port, "tinyproxy", "-d", "-c", conf.getPath());
        return port;
    }

    /**
     * A TCP server that sends back what it reads.
     */
    public static int startEcho() throws Exception {
        final ServerSocket server = new ServerSocket(0);
        // The accept loop has its own daemon thread and each connection another, so a held
        // connection never stops new accepts.
        daemon(() -> {
            while (true) {
                final Socket socket = server.accept();
                daemon(() -> {
                    InputStream in = socket.getInputStream();
                    OutputStream out = socket.getOutputStream();
                    byte[] buffer = new byte[8192];
                    // read gives -1 once the peer shuts its side, which ends the loop and closes
                    // the socket; an IOException ends the thread without the close.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    socket.close();
                });
            }
        });
        return server.getLocalPort();
    }

    /**
     * A UDP server on port 53 of a random 127.x address that answers each datagram with
     * "answer:" and the datagram.
     */
    public static InetSocketAddress startUdpResponder() throws Exception {
        Random random = new Random();
        // The address is 127.a.b.c with c from 2 to 251, so two responders in one run are unlikely
        // to share it.
        final DatagramSocket socket = new DatagramSocket(new InetSocketAddress(
                "127." + random.nextInt(256) + "." + random.nextInt(256) + "." + (2 + random.nextInt(250)), 53));
        daemon(() -> {
            while (true) {
                // Data lands at offset 7 with room for 2041 bytes, leaving the first 7 bytes for
                // "answer:", which is exactly 7 long.
                DatagramPacket packet = new DatagramPacket(new byte[2048], 7, 2041);
                socket.receive(packet);
                System.arraycopy("answer:".getBytes(), 0, packet.getData(), 0, 7);
                // The reply is sent from offset 0, so a 9-byte datagram gets a 16-byte answer,
                // sent back to its sender's address.
                socket.send(new DatagramPacket(packet.getData(), packet.getLength() + 7, packet.getSocketAddress()));
            }
        });
        return (InetSocketAddress) socket.getLocalSocketAddress();
    }

    /**
     * Like Runnable, but it may throw checked exceptions, so the server loops need no try blocks.
     */
    interface Body {
        void run() throws Exception;
    }

    /**
     * A daemon thread won't keep the JVM from exiting; any exception from body just ends the
     * thread.
     */
    private static void daemon(Body body) {
        Thread thread = new Thread(() -> {
            try {
                body.run();
            } catch (Exception e) {
                // the connection or server ended
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The port is free only when this returns, since the probe socket is closed first; the caller
     * binds it afterwards.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Runs the command, ended with the JVM, and waits until it listens on the port.
     */
    private static void startProcess(int port, String... command) throws Exception {
        // Merged output goes to DISCARD, so the child never blocks writing to a pipe nobody reads.
        final Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Up to 100 tries 100 ms apart, about 10 s; a connect that succeeds proves the port
        // listens, and the probe socket closes at once.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        // The process keeps running here; only the shutdown hook ends it.
        throw new IllegalStateException(command[0] + " did not start");
    }
}
