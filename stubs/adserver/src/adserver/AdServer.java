/*
 * Stand-in for the velnovex ad server (an ad service is not rebuilt here). On loopback it records
 * every request it gets and answers a POST with the ad that ads.json beside it holds for the
 * requested slot, in the form the library's Banner360Parser reads, or the slot's VAST document
 * ("{server}" in it becomes this server's address); a slot with no ad gets error_code 204. A GET
 * is answered with the file of that path in the folder of ads.json, such as a video's media. The answer hands back the request's own parameters, so the fields the library
 * reads by the names it sent come back, without this server naming them.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdServer {

    private final HttpServer http;
    private final File folder;
    private final JSONObject ads;
    private final List<JSONObject> requests = new ArrayList<>();

    private AdServer(File adsFile) throws Exception {
        folder = adsFile.getAbsoluteFile().getParentFile();
        ads = new JSONObject(new String(Files.readAllBytes(adsFile.toPath()), "UTF-8"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static AdServer start(File adsFile) throws Exception {
        return new AdServer(adsFile);
    }

    public String url() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    /** Every request so far: its method, path and, for a POST, its parameters. */
    public synchronized List<JSONObject> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String body = read(exchange.getRequestBody());
            JSONObject request = new JSONObject().put("method", exchange.getRequestMethod())
                    .put("path", exchange.getRequestURI().getPath());
            JSONObject params = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            request.put("params", params);
            synchronized (this) {
                requests.add(request);
            }
            if (!exchange.getRequestMethod().equals("POST")) {
                File file = new File(folder, exchange.getRequestURI().getPath());
                if (!file.isFile() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                send(exchange, "application/octet-stream", Files.readAllBytes(file.toPath()));
                return;
            }
            // The slot is the request parameter whose value names an ad in ads.json (an inline
            // banner asks for AdViewBase.BANNER_TYPE_IN_APP_AD). The answer hands the request's
            // parameters back, with the ad's kind under that same parameter, and adds the ad.
            String slot = null;
            JSONObject ad = null;
            for (Iterator<String> keys = params.keys(); keys.hasNext() && ad == null; ) {
                slot = keys.next();
                ad = ads.optJSONObject(params.optString(slot));
            }
            if (ad != null && ad.has("vast")) {
                send(exchange, "application/xml; charset=UTF-8", ad.getString("vast").replace("{server}", url()).getBytes("UTF-8"));
                return;
            }
            JSONObject answer = new JSONObject(params.toString());
            if (ad == null) {
                answer.put("error_code", 204).put("error_message", "No ad for this slot");
            } else {
                for (Iterator<String> keys = ad.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    answer.put(key.equals("kind") ? slot : key, ad.get(key));
                }
            }
            send(exchange, "application/json; charset=UTF-8", answer.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
