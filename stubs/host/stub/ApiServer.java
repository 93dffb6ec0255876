/*
 * Stand-in for the app's HTTP API server (Global.SERVER_BASE), which can not be had: a small
 * working replacement on the JDK's HttpServer. It answers the form POSTs of api.ApiService under
 * /newapp/ with a BaseAppResponse in JSON, from its own per-device state and the data files
 * stubs/servers.json and stubs/apps.json. See README.md, "Stand-ins".
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import vas.master.vpn.vasmaster.util.EnyUtil;

/**
 * errCode "0" is success, "1001" a blocked country, "1002" a request without a cuid or with a
 * malformed field, "1003" a secret that does not match cuid and left_time.
 */
public class ApiServer {
    /** Seconds a new device starts with: the app's own default. */
    static final int NEW_USER_TIME = 3600;
    /** The prize of each of the eight panel items: seconds, stars. */
    static final int[][] PRIZES = {{300, 0}, {600, 1}, {1200, 2}, {1800, 3}, {3600, 4}, {7200, 5}, {900, 1}, {2400, 2}};

    /** What the server holds for one cuid. */
    static class Device {
        int leftTime = NEW_USER_TIME;
        boolean seen;
        /** The last drawn panel index. */
        int index;
        /** The server handed out: the default, first of the list (no call of the API changes it). */
        int server;
    }

    private final Gson gson = new Gson();
    private final Random random = new Random();
    /** By cuid; requests are handled one at a time, on the server's own thread. */
    private final Map<String, Device> devices = new HashMap<>();
    private final List<String> blocked;
    private final JsonArray servers;
    private final JsonArray apps;
    private final HttpServer http;

    /**
     * Starts on 127.0.0.1:port (0 picks a free one); requests from a country in blockedCountries
     * get "1001".
     */
    public ApiServer(int port, String... blockedCountries) throws IOException {
        blocked = Arrays.asList(blockedCountries);
        servers = read("stubs/servers.json");
        apps = read("stubs/apps.json");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/newapp/", this::handle);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private JsonArray read(String file) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(file))) {
            return gson.fromJson(reader, JsonArray.class);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        JsonObject reply = new JsonObject();
        try {
            JsonElement data = answer(exchange.getRequestURI().getPath().substring("/newapp/".length()), form);
            if (data == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            reply.add("data", data);
            reply.addProperty("errCode", "0");
        } catch (Refused e) {
            reply.addProperty("errCode", e.getMessage());
        } catch (NumberFormatException e) {
            reply.addProperty("errCode", "1002");
        }
        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    static class Refused extends Exception {
        Refused(String errCode) {
            super(errCode);
        }
    }

    /** The data of a call, or null for an unknown call. */
    private JsonElement answer(String call, Map<String, String> form) throws Refused {
        String cuid = form.get("cuid");
        if (cuid == null || cuid.isEmpty()) {
            throw new Refused("1002");
        }
        String secret = form.get("secret");
        if (secret != null && !secret.equals(EnyUtil.getSecretStr(cuid, leftTime(form)))) {
            throw new Refused("1003");
        }
        Device device = devices.computeIfAbsent(cuid, k -> new Device());
        JsonObject data = new JsonObject();
        switch (call) {
            case "ssurl":
                if (blocked.contains(form.get("country"))) {
                    throw new Refused("1001");
                }
                JsonObject server = servers.get(device.server).getAsJsonObject();
                data.addProperty("ss_url", EnyUtil.xorPass(cuid, server.get("ss_url").getAsString()));
                data.add("server_id", server.get("server_id"));
                data.add("address_name", server.get("address_name"));
                data.addProperty("left_time", device.leftTime);
                data.addProperty("is_new_user", device.seen ? 0 : 1);
                data.addProperty("enjoy_unread_times", 0);
                device.seen = true;
                return data;
            case "checkinstall":
                return gson.toJsonTree(device.leftTime);
            case "reducetime":
                device.leftTime = Math.min(device.leftTime, leftTime(form));
                return gson.toJsonTree(device.leftTime);
            case "lucky":
                String step = form.get("step");
                if ("1".equals(step)) {
                    device.index = random.nextInt(PRIZES.length);
                } else if ("2".equals(step)) {
                    device.leftTime = leftTime(form) + PRIZES[device.index][0];
                    data.addProperty("total_time", device.leftTime);
                    data.addProperty("stars", PRIZES[device.index][1]);
                } else {
                    throw new Refused("1002");
                }
                data.addProperty("index", device.index);
                return data;
            case "serverlist":
                JsonArray list = new JsonArray();
                for (JsonElement e : servers) {
                    JsonObject s = e.getAsJsonObject().deepCopy();
                    String url = s.get("ss_url").getAsString();
                    s.addProperty("ss_url", EnyUtil.xorPass(cuid, url));
                    s.addProperty("ping", ping(url));
                    list.add(s);
                }
                return list;
            case "moreapps":
                return apps;
            default:
                return null;
        }
    }

    private static int leftTime(Map<String, String> form) {
        return Integer.parseInt(form.get("left_time"));
    }

    /** The TCP connect time in ms to the host and port of an ss url, -1 when it can't connect. */
    private static int ping(String ssUrl) {
        URI uri = URI.create(ssUrl);
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort()), 500);
            return (int) ((System.nanoTime() - start) / 1000000);
        } catch (IOException e) {
            return -1;
        }
    }

    /** Starts it alone: the port is the first argument; -Dstub.blocked=US,CN sets the block list. */
    public static void main(String[] args) throws IOException {
        String blocked = System.getProperty("stub.blocked", "");
        ApiServer server = new ApiServer(Integer.parseInt(args[0]), blocked.isEmpty() ? new String[0] : blocked.split(","));
        System.out.println("Stub API server on http://127.0.0.1:" + server.getPort() + "/newapp/");
    }
}
