/*
 * Stand-in for the app's own server (it can't be had here). It answers the /servlet/App...Servlet
 * paths the app posts to, on loopback, from a state loaded from data.json beside it (users,
 * categories, recipes, comments, wishlists) and kept in memory; every answer is computed from that
 * state. A signed-in user is known by the SESSION cookie that AppSignInServlet hands out. What the
 * push-token servlets receive is kept in the state, which state() hands back.
 */
package recipeserver;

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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppServer {

    private final HttpServer http;
    private final JSONObject state;
    private final Map<String, String> sessions = new HashMap<>();

    private AppServer(File dataFile) throws IOException, JSONException {
        state = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/servlet/", this::handle);
        http.start();
    }

    /** Starts a server on a free loopback port with the state in dataFile. */
    public static AppServer start(File dataFile) throws IOException, JSONException {
        return new AppServer(dataFile);
    }

    public String url() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    public synchronized JSONObject state() {
        return state;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            String servlet = exchange.getRequestURI().getPath().substring("/servlet/".length());
            String body = read(exchange.getRequestBody());
            String user = sessions.get(cookie(exchange, "SESSION"));
            synchronized (this) {
                reply = answer(servlet, body, user, exchange);
            }
        } catch (Exception e) {
            reply = fail("Bad request: " + e.getMessage());
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = reply.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String servlet, String body, String user, HttpExchange exchange) throws Exception {
        switch (servlet) {
            case "AppCheckPackageServlet": {
                Map<String, String> form = form(body);
                JSONObject pkg = find("packages", "packageId", form.get("packageId"));
                if (pkg == null) {
                    return fail("Unknown package");
                }
                return ok().put("actualPackageId", pkg.getString("actualPackageId")).put("url", pkg.getString("url"));
            }
            case "AppCategoryServlet": {
                int parentId = new JSONObject(body).optInt("parentId", 0);
                JSONArray data = new JSONArray();
                for (JSONObject category : list("categories")) {
                    if (category.getInt("parentId") == parentId) {
                        data.put(new JSONObject().put("id", category.getInt("id")).put("name", category.getString("name")));
                    }
                }
                return ok().put("data", data);
            }
            case "AppProductServlet":
                return product(new JSONObject(body), user);
            case "AppCommentServlet":
                return comment(new JSONObject(body), user);
            case "AppSignInServlet": {
                JSONObject request = new JSONObject(body);
                JSONObject account = find("users", "name", request.optString("username"));
                if (account == null || !account.getString("password").equals(request.optString("password"))) {
                    return fail("Wrong username or password");
                }
                String session = UUID.randomUUID().toString();
                sessions.put(session, account.getString("userId"));
                return ok().put("session", session).put("userType", account.getString("userType"));
            }
            case "AppQueryProfileServlet":
            case "AppUpdateProfileServlet": {
                JSONObject account = find("users", "userId", user);
                if (account == null) {
                    return fail("Please sign in");
                }
                if (servlet.equals("AppUpdateProfileServlet")) {
                    JSONObject changes = new JSONObject(body);
                    for (String key : new String[]{"firstName", "lastName", "email", "gender", "contact"}) {
                        if (changes.has(key)) {
                            account.put(key, changes.getString(key));
                        }
                    }
                    account.put("lastModified", String.valueOf(System.currentTimeMillis()));
                }
                JSONObject profile = new JSONObject(account.toString());
                profile.remove("password");
                return ok().put("data", profile);
            }
            case "AppUpdateFCMServlet":
                state.getJSONArray("fcmTokens").put(new JSONObject(body));
                return ok();
            case "AppUpdateTokenServlet":
                state.getJSONArray("tokens").put(new JSONObject(body));
                return ok();
            default:
                return null;
        }
    }

    private JSONObject product(JSONObject request, String user) throws JSONException {
        String action = request.optString("actionType");
        if (action.equals("QUERY")) {
            List<JSONObject> found = new ArrayList<>();
            String keyword = request.optString("keyword").toLowerCase();
            for (JSONObject product : list("products")) {
                if ((request.optInt("categoryId") == 0 || product.getInt("categoryId") == request.getInt("categoryId"))
                        && (product.getString("name") + " " + product.getString("description")).toLowerCase().contains(keyword)
                        && (!request.has("userId") || product.getString("userId").equalsIgnoreCase(request.getString("userId")))
                        && (!request.optBoolean("shared") || product.getBoolean("shared"))
                        && (!request.has("wishlistOf") || count("wishlists", product.getInt("id"), request.getString("wishlistOf")) > 0)) {
                    found.add(withCounts(product));
                }
            }
            String order = request.optString("order");
            if (order.equals("POPULARITY")) {
                Collections.sort(found, Comparator.comparingInt((JSONObject p) -> -p.optInt("wishCount"))
                        .thenComparingInt(p -> -p.optInt("commentCount")));
            } else if (order.equals("LATEST")) {
                Collections.sort(found, Comparator.comparing((JSONObject p) -> p.optString("created")).reversed());
            }
            return ok().put("data", new JSONArray(found));
        }
        JSONObject product = find("products", "id", request.optInt("id"));
        if (product == null) {
            return fail("No such recipe");
        }
        if (user == null || !product.getString("userId").equalsIgnoreCase(user)) {
            return fail("Only the recipe's owner may change it");
        }
        if (action.equals("UPDATE")) {
            for (String key : new String[]{"name", "description"}) {
                if (request.has(key)) {
                    product.put(key, request.getString(key));
                }
            }
            return ok().put("data", withCounts(product));
        }
        if (action.equals("DELETE")) {
            int id = product.getInt("id");
            for (String table : new String[]{"products", "comments", "wishlists"}) {
                JSONArray rows = state.getJSONArray(table);
                for (int i = rows.length() - 1; i >= 0; i--) {
                    JSONObject row = rows.getJSONObject(i);
                    if (row.optInt(table.equals("products") ? "id" : "productId", -1) == id) {
                        rows.remove(i);
                    }
                }
            }
            return ok();
        }
        return fail("Unknown actionType");
    }

    private JSONObject comment(JSONObject request, String user) throws JSONException {
        int productId = request.getInt("productId");
        if (find("products", "id", productId) == null) {
            return fail("No such recipe");
        }
        if (request.optString("actionType").equals("ADD")) {
            if (user == null) {
                return fail("Please sign in");
            }
            String text = request.optString("comment").trim();
            if (text.length() == 0) {
                return fail("Empty comment");
            }
            state.getJSONArray("comments").put(new JSONObject().put("productId", productId).put("userId", user).put("comment", text));
        }
        JSONArray data = new JSONArray();
        for (JSONObject comment : list("comments")) {
            if (comment.getInt("productId") == productId) {
                JSONObject author = find("users", "userId", comment.getString("userId"));
                data.put(new JSONObject(comment.toString()).put("name", author == null ? comment.getString("userId") : author.getString("name")));
            }
        }
        return ok().put("data", data).put("commentCount", data.length());
    }

    private JSONObject withCounts(JSONObject product) throws JSONException {
        int id = product.getInt("id");
        return new JSONObject(product.toString())
                .put("commentCount", count("comments", id, null))
                .put("wishCount", count("wishlists", id, null));
    }

    private int count(String table, int productId, String userId) throws JSONException {
        int n = 0;
        for (JSONObject row : list(table)) {
            if (row.getInt("productId") == productId && (userId == null || row.getString("userId").equalsIgnoreCase(userId))) {
                n++;
            }
        }
        return n;
    }

    private List<JSONObject> list(String table) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray array = state.getJSONArray(table);
        for (int i = 0; i < array.length(); i++) {
            rows.add(array.getJSONObject(i));
        }
        return rows;
    }

    private JSONObject find(String table, String key, Object value) throws JSONException {
        for (JSONObject row : list(table)) {
            if (value != null && String.valueOf(value).equalsIgnoreCase(row.optString(key))) {
                return row;
            }
        }
        return null;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("isSuccess", true);
    }

    private static JSONObject fail(String message) {
        try {
            return new JSONObject().put("isSuccess", false).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String cookie(HttpExchange exchange, String name) {
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String part : header.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(name)) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            values.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        return values;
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
