// Stand-in for the ad server: answers the ad SDK's fetch from stubs/adserver/offers.jsonl on loopback.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServer {

    private static final Pattern STRING = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final HttpServer server;
    private final File dir;

    private AdServer(HttpServer server, File dir) {
        this.server = server;
        this.dir = dir;
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static AdServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        AdServer ad = new AdServer(server, new File(System.getProperty("adserver.dir", "stubs/adserver")));
        server.createContext("/ad/v1/fetch", ad::fetch);
        server.createContext("/files/", ad::file);
        server.start();
        return ad;
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String url() {
        return base() + "/ad/v1/fetch";
    }

    public void stop() {
        server.stop(0);
    }

    /** POST: the offers of the request's ad_type whose package is not in its "in" list. */
    private void fetch(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, "text/plain", new byte[0]);
            return;
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String adType = field(body, "ad_type");
        List<String> installed = list(body, "in");
        List<String> chosen = new ArrayList<String>();
        for (String line : Files.readAllLines(new File(dir, "offers.jsonl").toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (!line.startsWith("{")) {
                continue;
            }
            if (adType != null && adType.equals(field(line, "ad_type"))
                    && !installed.contains(field(line, "package_name"))) {
                chosen.add(line.replace("{base}", base()));
            }
        }
        String reply = "{\"apps\":[" + String.join(",", chosen) + "]}";
        System.out.println("adserver: ad_type " + adType + ", " + chosen.size() + " offers");
        send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    /** GET /files/NAME: the bytes of files/NAME, 404 when missing. */
    private void file(HttpExchange ex) throws IOException {
        String name = new File(ex.getRequestURI().getPath()).getName();
        File f = new File(new File(dir, "files"), name);
        if (!f.isFile()) {
            send(ex, 404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The string value of "key" in a flat JSON text, or null. */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*" + STRING.pattern()).matcher(json);
        return m.find() ? m.group(1) : null;
    }

    /** The strings of the array "key" in a JSON text; empty when it is absent. */
    private static List<String> list(String json, String key) {
        List<String> values = new ArrayList<String>();
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(json);
        if (m.find()) {
            Matcher s = STRING.matcher(m.group(1));
            while (s.find()) {
                values.add(s.group(1));
            }
        }
        return values;
    }

    public static void main(String[] args) throws IOException {
        AdServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.url());
    }
}
