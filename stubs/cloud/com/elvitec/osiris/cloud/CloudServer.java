/*
 * Stand-in for the Osiris cloud (a DreamFactory REST server), which can't be had here: a small HTTP
 * server on this machine that serves the calls the app's OsirisDreamFactoryAPI makes. Accounts with
 * passwords and sessions (user/session, user/register), reset codes (user/password: the "email" is a
 * line printed on standard output), and tables kept in memory (db/_table/<table>: GET with filter=
 * and order=, POST of {"resource":[…]}, PATCH and DELETE by filter, also as POST with
 * X-HTTP-Method). Every request needs the API key; table requests need a session.
 * Run by itself: java … com.elvitec.osiris.cloud.CloudServer [port [seed.json]].
 */
package com.elvitec.osiris.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudServer {
    public static final String API_KEY = "osiris-app";
    static final String SEED = "stubs/cloud/seed.json";
    static final Pattern CONDITION = Pattern.compile("\\((\\w+)\\s*(=|!=| in )\\s*(\\(([^)]*)\\)|'[^']*'|[^)]*)\\)");

    private final HttpServer server;
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> resetCodes = new HashMap<>();
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final List<String> mail = new ArrayList<>();
    private int nextId = 1;

    public CloudServer(int port, String seedFile) throws Exception {
        if (seedFile != null) seed(new JSONObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v2/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        CloudServer cloud = new CloudServer(args.length > 0 ? Integer.parseInt(args[0]) : 8085, args.length > 1 ? args[1] : SEED);
        System.out.println("Cloud stand-in at " + cloud.url());
    }

    /** The base URL the app's client takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v2/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The rows a table holds now. */
    public synchronized List<JSONObject> rows(String table) {
        return new ArrayList<>(table(table));
    }

    /** The rows of a table that a filter, as the client writes it, selects. */
    public synchronized List<JSONObject> rows(String table, String filter) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : table(table)) if (matches(row, filter)) found.add(row);
        return found;
    }

    public synchronized void insert(String table, JSONObject row) throws Exception {
        table(table).add(row.put("id", nextId++));
    }

    public synchronized JSONObject user(String email) {
        return users.get(email);
    }

    /** The "emails" sent, one line each. */
    public synchronized List<String> mail() {
        return new ArrayList<>(mail);
    }

    private List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private void seed(JSONObject seed) throws Exception {
        JSONArray seedUsers = seed.getJSONArray("users");
        for (int i = 0; i < seedUsers.length(); i++) users.put(seedUsers.getJSONObject(i).getString("email"), seedUsers.getJSONObject(i));
        JSONObject seedTables = seed.getJSONObject("tables");
        for (Iterator<String> it = seedTables.keys(); it.hasNext(); ) {
            String name = it.next();
            JSONArray rows = seedTables.getJSONArray(name);
            for (int i = 0; i < rows.length(); i++) insert(name, dated(rows.getJSONObject(i)));
        }
    }

    /**
     * Seed values relative to now, so the data stays current: "@d-K" the date K days ago, "@m-K" the
     * first of the month K months ago, "@hd-K"/"@hh-K" the date/hour K hours ago, "@t-K" the time K
     * minutes ago (UTC).
     */
    static JSONObject dated(JSONObject row) throws Exception {
        for (Iterator<String> it = row.keys(); it.hasNext(); ) {
            String key = it.next();
            Object val = row.get(key);
            if (!(val instanceof String) || !((String) val).startsWith("@")) continue;
            String[] parts = ((String) val).substring(1).split("-");
            int back = Integer.parseInt(parts[1]);
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            String pattern = "yyyy-MM-dd";
            switch (parts[0]) {
                case "d": cal.add(Calendar.DAY_OF_MONTH, -back); break;
                case "m": cal.set(Calendar.DAY_OF_MONTH, 1); cal.add(Calendar.MONTH, -back); break;
                case "hd": cal.add(Calendar.HOUR_OF_DAY, -back); break;
                case "hh": cal.add(Calendar.HOUR_OF_DAY, -back); row.put(key, cal.get(Calendar.HOUR_OF_DAY)); continue;
                default: cal.add(Calendar.MINUTE, -back); pattern = "yyyy-MM-dd HH:mm:ss";
            }
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            row.put(key, format.format(cal.getTime()));
        }
        return row;
    }

    private void handle(HttpExchange exchange) {
        int status = 200;
        JSONObject reply;
        try {
            String method = exchange.getRequestHeaders().getFirst("X-HTTP-Method");
            if (method == null) method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath().substring("/api/v2/".length());
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            String text = bytes.toString(StandardCharsets.UTF_8.name());
            JSONObject body = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
            String token = exchange.getRequestHeaders().getFirst("X-DreamFactory-Session-Token");
            synchronized (this) {
                // Only this one fixed key is accepted, whereas DreamFactory accepts the key of any
                // app registered on it.
                if (!API_KEY.equals(exchange.getRequestHeaders().getFirst("X-DreamFactory-API-Key"))) {
                    throw new Refused(401, "No valid API key");
                }
                reply = path.startsWith("db/_table/")
                        ? table(method, path.substring("db/_table/".length()), query, body, sessions.get(token))
                        : user(method, path, query, body, token);
            }
        } catch (Refused e) {
            status = e.status;
            reply = error(e.getMessage());
        } catch (Exception e) {
            status = 400;
            reply = error(String.valueOf(e));
        }
        try {
            byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            exchange.close();
        }
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("message", message));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    static class Refused extends Exception {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private JSONObject session(JSONObject user) throws Exception {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user.getString("email"));
        return new JSONObject().put("session_token", token).put("email", user.getString("email"))
                .put("first_name", user.optString("first_name")).put("last_name", user.optString("last_name"));
    }

    private JSONObject user(String method, String path, Map<String, String> query, JSONObject body, String token) throws Exception {
        JSONObject success = new JSONObject().put("success", true);
        if (path.equals("user/session") && method.equals("POST")) {
            JSONObject user = users.get(body.optString("email"));
            if (user == null || !user.getString("password").equals(body.optString("password"))) throw new Refused(401, "Invalid credentials");
            return session(user);
        }
        if (path.equals("user/session") && method.equals("DELETE")) {
            sessions.remove(token);
            return success;
        }
        if (path.equals("user/register") && method.equals("POST")) {
            String email = body.getString("email");
            if (users.containsKey(email)) throw new Refused(400, "The email is registered already");
            JSONObject user = new JSONObject().put("email", email).put("password", body.getString("password"))
                    .put("first_name", body.optString("first_name")).put("last_name", body.optString("last_name"));
            users.put(email, user);
            return "true".equals(query.get("login")) ? session(user) : success;
        }
        if (path.equals("user/password") && method.equals("POST")) {
            JSONObject user = users.get(body.optString("email"));
            if (user == null) throw new Refused(404, "No such user");
            if ("true".equals(query.get("reset"))) {
                String code = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
                resetCodes.put(user.getString("email"), code);
                String line = "To " + user.getString("email") + ": your password reset code is " + code;
                mail.add(line);
                System.out.println(line);
                return success;
            }
            if (!body.optString("code").equals(resetCodes.get(user.getString("email")))) throw new Refused(401, "Invalid reset code");
            resetCodes.remove(user.getString("email"));
            user.put("password", body.getString("new_password"));
            return "true".equals(query.get("login")) ? session(user) : success;
        }
        throw new Refused(404, "No such resource: " + method + " " + path);
    }

    private JSONObject table(String method, String name, Map<String, String> query, JSONObject body, String email) throws Exception {
        if (email == null) throw new Refused(401, "No session");
        String filter = query.get("filter");
        JSONArray out = new JSONArray();
        if (method.equals("GET")) {
            List<JSONObject> found = rows(name, filter);
            if (query.get("order") != null) {
                final String[] order = query.get("order").split(",");
                found.sort((a, b) -> {
                    for (String field : order) {
                        String[] by = field.trim().split("\\s+");
                        Object x = a.opt(by[0]), y = b.opt(by[0]);
                        int c = x instanceof Number && y instanceof Number
                                ? Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue())
                                : String.valueOf(x).compareTo(String.valueOf(y));
                        if (c != 0) return by.length > 1 && by[1].equalsIgnoreCase("DESC") ? -c : c;
                    }
                    return 0;
                });
            }
            for (JSONObject row : found) out.put(row);
        } else if (method.equals("POST")) {
            JSONArray rows = body.getJSONArray("resource");
            for (int i = 0; i < rows.length(); i++) {
                insert(name, new JSONObject(rows.getJSONObject(i).toString()));
                out.put(new JSONObject().put("id", nextId - 1));
            }
        } else if (method.equals("PATCH") || method.equals("PUT")) {
            for (JSONObject row : rows(name, filter)) {
                for (Iterator<String> it = body.keys(); it.hasNext(); ) {
                    String key = it.next();
                    row.put(key, body.get(key));
                }
                out.put(new JSONObject().put("id", row.get("id")));
            }
        } else if (method.equals("DELETE")) {
            for (JSONObject row : rows(name, filter)) {
                table(name).remove(row);
                out.put(new JSONObject().put("id", row.get("id")));
            }
        } else {
            throw new Refused(405, "Method not allowed");
        }
        return new JSONObject().put("resource", out);
    }

    /** Whether a row meets every "(field=value)", "(field!=value)" and "(field in (values))" of the filter. */
    static boolean matches(JSONObject row, String filter) {
        if (filter == null || filter.isEmpty()) return true;
        Matcher m = CONDITION.matcher(filter);
        while (m.find()) {
            String val = String.valueOf(row.opt(m.group(1)));
            boolean found;
            if (m.group(2).trim().equals("in")) {
                found = false;
                for (String item : m.group(4).split(",")) found |= val.equals(unquote(item));
            } else {
                found = val.equals(unquote(m.group(3)));
                if (m.group(2).equals("!=")) found = !found;
            }
            if (!found) return false;
        }
        return true;
    }

    static String unquote(String val) {
        val = val.trim();
        return val.startsWith("'") && val.endsWith("'") ? val.substring(1, val.length() - 1) : val;
    }

    static Map<String, String> query(String raw) throws Exception {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }
}
