// Stand-in for the app's backend (its real address is not reachable here): a small HTTP server on
// 127.0.0.1 answering the app's endpoints from files, which are read again on every request.
//   GET /getHost  -> {"result":[words of the word-list file, one a line],"start":0}
//   GET /config   -> the config file as it is (JSON)
//   GET /version  -> {"versionCode":..,"versionName":"..","url":".."} from the version properties file
//                    (a url starting with "/" is taken as one of this server's own, e.g. url=/apk)
//   GET /apk      -> the bytes of the APK file
// A missing file answers 404. Run: java server.StubServer --port N --words F --config F --version F --apk F
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File words, config, version, apk;

    private StubServer(int port, File words, File config, File version, File apk) throws IOException {
        this.words = words;
        this.config = config;
        this.version = version;
        this.apk = apk;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port). */
    public static StubServer start(int port, File words, File config, File version, File apk) throws IOException {
        StubServer stub = new StubServer(port, words, config, version, apk);
        stub.server.start();
        return stub;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/getHost") && exists(words)) {
                StringBuilder json = new StringBuilder("{\"result\":[");
                String sep = "";
                for (String line : Files.readAllLines(words.toPath(), StandardCharsets.UTF_8)) {
                    if (line.trim().isEmpty()) continue;
                    json.append(sep).append(quote(line.trim()));
                    sep = ",";
                }
                send(ex, "application/json; charset=utf-8", json.append("],\"start\":0}").toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/config") && exists(config)) {
                send(ex, "application/json; charset=utf-8", Files.readAllBytes(config.toPath()));
            } else if (path.equals("/version") && exists(version)) {
                Properties p = new Properties();
                try (Reader r = new InputStreamReader(new FileInputStream(version), StandardCharsets.UTF_8)) {
                    p.load(r);
                }
                String url = p.getProperty("url", "").trim();
                if (url.startsWith("/")) url = "http://127.0.0.1:" + port() + url;
                String json = "{\"versionCode\":" + Long.parseLong(p.getProperty("versionCode", "0").trim())
                        + ",\"versionName\":" + quote(p.getProperty("versionName", "").trim())
                        + ",\"url\":" + quote(url) + "}";
                send(ex, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/apk") && exists(apk)) {
                ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                ex.sendResponseHeaders(200, apk.length());
                try (InputStream in = new FileInputStream(apk); OutputStream out = ex.getResponseBody()) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                }
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static boolean exists(File f) { return f != null && f.isFile(); }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        send(ex, 200, type, body);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A JSON string literal of s. */
    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> opts = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) opts.put(args[i], args[i + 1]);
        StubServer stub = start(Integer.parseInt(opts.getOrDefault("--port", "0")), file(opts.get("--words")),
                file(opts.get("--config")), file(opts.get("--version")), file(opts.get("--apk")));
        System.out.println("StubServer listening on http://127.0.0.1:" + stub.port() + "/");
        Thread.currentThread().join();
    }

    private static File file(String path) { return path == null ? null : new File(path); }
}
