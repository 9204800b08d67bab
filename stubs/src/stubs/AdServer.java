// Stand-in for RcAd's ad server (/AdlayoutBossWeb/ on the hosts the library names), which can't be had here.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A small HTTP server on 127.0.0.1. The library's fixed hosts reach it through the JVM's proxy
 * settings (http.proxyHost/http.proxyPort). It serves from a data folder: platforms.json (the
 * platform list per adType code), ads.json (own ads per slot: Banner, Popup, Icon, Full) and
 * images/. Every request is kept as "path body" in {@link #log()}.
 */
public class AdServer {
    private final File dataDir;
    private final Set<String> sessions = new HashSet<String>();
    private final List<String> log = new ArrayList<String>();
    private HttpServer server;

    public AdServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts on the given port, 0 for any free one; returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Every request received so far, as "path body", oldest first. */
    public synchronized List<String> log() {
        return new ArrayList<String>(log);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = read(ex.getRequestBody());
            synchronized (this) {
                log.add(path + " " + body);
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                File image = new File(new File(dataDir, "images"), new File(path).getName());
                if (image.isFile()) {
                    reply(ex, 200, Files.readAllBytes(image.toPath()));
                } else {
                    reply(ex, 404, new byte[0]);
                }
                return;
            }
            JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            reply(ex, 200, answer(path, request).toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            reply(ex, 400, new byte[0]);
        }
    }

    private JSONObject answer(String path, JSONObject request) throws JSONException, IOException {
        String session = request.optString("sessionId", null);
        if (path.endsWith("/user/createUserSession.do")) {
            String id;
            synchronized (this) {
                id = "session-" + (sessions.size() + 1);
                sessions.add(id);
            }
            return new JSONObject().put("status", 0).put("message", "ok").put("sessionId", id)
                    .put("sessionExpire", 24 * 60 * 60).put("refreshTimeLimit", 24 * 60 * 60);
        }
        if (path.contains("/log/")) {
            return new JSONObject().put("status", 0);
        }
        synchronized (this) {
            if (!sessions.contains(session)) {
                return new JSONObject().put("status", 1).put("message", "sessionId_invalid");
            }
        }
        if (path.endsWith("/platform/getPlatformTag.do")) {
            JSONObject platforms = data("platforms.json").getJSONObject(String.valueOf(request.getInt("adType")));
            return platforms.put("status", 0);
        }
        if (path.contains("/advertising/getAdvertsings")) {
            String slot = path.substring(path.lastIndexOf("getAdvertsings") + 14, path.length() - 3);
            JSONObject ads = data("ads.json").getJSONObject(slot);
            List<String> shown = Arrays.asList(request.optString("adinfo_ids", "").split("\\|"));
            JSONArray list = new JSONArray();
            JSONArray all = ads.getJSONArray("list");
            for (int i = 0; i < all.length(); i++) {
                if (!shown.contains(all.getJSONObject(i).getString("adinfo_id"))) {
                    list.put(all.getJSONObject(i));
                }
            }
            return ads.put("list", list).put("status", 0);
        }
        return new JSONObject().put("status", 2).put("message", "unknown request " + path);
    }

    private JSONObject data(String name) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1;) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange ex, int code, byte[] data) throws IOException {
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** Runs the server alone: AdServer [port] [data folder]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : "stubs/data");
        System.out.println("Ad server stand-in on 127.0.0.1:" + new AdServer(dir).start(port) + ", data " + dir);
    }
}
