// Stand-in for the app's backend server, which can't be had here: the JDK's HTTP server on loopback,
// serving the app's Retrofit API from in-memory state seeded by one plain data file (data.json).
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

public final class StubServer {
    private final HttpServer http;
    private final Backend backend;

    private StubServer(int port, JsonObject seed) throws IOException {
        backend = new Backend(seed);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 picks a free port) with data from the classpath resource stubserver/data.json, else stubs/server/data.json. */
    public static StubServer start(int port) {
        return start(port, null);
    }

    /** Starts with the seed read from the given file (null: the default places). */
    public static StubServer start(int port, Path dataFile) {
        try {
            return new StubServer(port, JsonParser.parseString(read(dataFile)).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("stub server: " + e.getMessage(), e);
        }
    }

    private static String read(Path file) throws IOException {
        if (file != null) return Files.readString(file);
        for (String res : new String[]{"stubserver/data.json", "data.json"}) {
            try (InputStream in = StubServer.class.getClassLoader().getResourceAsStream(res)) {
                if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        return Files.readString(Paths.get("stubs/server/data.json"));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL the app should use, e.g. http://127.0.0.1:8765/ */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code issued for a phone (compared by its digits), or null. */
    public String lastCode(String phone) {
        return backend.lastCode(phone);
    }

    /** Adds a reply from the support team to the support chat of this car_profile, a car's or one with no car yet (as the server's staff would). */
    public void supportReply(String carProfile, String text) {
        backend.supportReply(carProfile, text);
    }

    /** Adds a message from a shop to its chat about a request (as the shop's staff would). */
    public void shopMessage(int requestId, int shopId, String text) {
        backend.shopMessage(requestId, shopId, text);
    }

    /** Refuses the next approval or rejection of a bonus order with this message and no bonus, in the form of a refused purchase. */
    public void refuseBonusOrder(String message) {
        backend.refuseBonusOrder(message);
    }

    /** Marks a placed order issued to its buyer (as the shop's staff would when it is picked up). */
    public void issueOrder(int orderId) {
        backend.issueOrder(orderId);
    }

    private void serve(HttpExchange ex) throws IOException {
        Backend.Out out;
        try {
            byte[] raw = ex.getRequestBody().readAllBytes();
            String host = ex.getRequestHeaders().getFirst("Host");
            Req r = new Req(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(),
                    host == null ? "127.0.0.1:" + port() : host, ex.getRequestHeaders().getFirst("Content-Type"), raw);
            out = backend.handle(r);
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = Backend.Out.json(500, Backend.err("Внутренняя ошибка: " + e));
        }
        if (out.location != null) ex.getResponseHeaders().add("Location", out.location);
        ex.getResponseHeaders().add("Content-Type", out.type);
        ex.sendResponseHeaders(out.code, out.body.length == 0 ? -1 : out.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out.body);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765, args.length > 1 ? Paths.get(args[1]) : null);
        System.out.println("stub server on " + s.url());
        Thread.currentThread().join();
    }
}
