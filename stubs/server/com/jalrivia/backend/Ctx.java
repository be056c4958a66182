/* Stand-in for the app's backend, which can't be had: what an act sees of one request, and its reply. */
package com.jalrivia.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** One request: the request JSON, the session, the store and the reply being built. */
public final class Ctx {

    private static final Gson GSON = new Gson();

    public final JsonObject req;
    public final JsonObject reply;
    public final Session session;
    public final Store store;
    final BackendServer server;
    private final String errorKey;

    Ctx(BackendServer server, Session session, JsonObject req, String errorKey) {
        this.server = server;
        this.store = server.store();
        this.session = session;
        this.req = req;
        this.errorKey = errorKey;
        // The reply echoes the request; result fields put later override the echo.
        this.reply = req.deepCopy();
        reply.addProperty("ustr", "");
        reply.addProperty(errorKey, "");
    }

    // ---- request ----

    /** True if the request has the key with a non-null value. */
    public boolean has(String key) {
        JsonElement v = req.get(key);
        return v != null && !v.isJsonNull();
    }

    /** The value as a string: "" when missing or null, JSON text for arrays and objects. */
    public String str(String key) {
        return text(req.get(key));
    }

    /** The value as an int (number or numeric string), or def. */
    public int integer(String key, int def) {
        String s = str(key).trim();
        if (s.isEmpty()) {
            return def;
        }
        try {
            return (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The value as an array: a JSON array, or a string holding JSON array text; else an empty array. */
    public JsonArray array(String key) {
        JsonElement v = req.get(key);
        if (v != null && v.isJsonArray()) {
            return v.getAsJsonArray().deepCopy();
        }
        if (v != null && v.isJsonPrimitive()) {
            try {
                JsonElement p = JsonParser.parseString(v.getAsString());
                if (p.isJsonArray()) {
                    return p.getAsJsonArray();
                }
            } catch (RuntimeException ignored) {
                // not JSON text
            }
        }
        return new JsonArray();
    }

    /** page_num, 0-based (string or number). */
    public int pageNum() {
        return Math.max(0, integer("page_num", 0));
    }

    /** page_size (string or number), 10 when missing. */
    public int pageSize() {
        int n = integer("page_size", 10);
        return n > 0 ? n : 10;
    }

    /** The page of list that page_num/page_size ask for. */
    public <T> List<T> page(List<T> list) {
        long from = (long) pageNum() * pageSize();
        if (from >= list.size()) {
            return Collections.emptyList();
        }
        return list.subList((int) from, (int) Math.min(list.size(), from + pageSize()));
    }

    // ---- session ----

    /** The logged-in account; for a guest it fails the reply with "请先登录" and returns null. */
    public Account user() {
        Account a = store.account(session.accountId());
        if (a == null) {
            fail("请先登录");
        }
        return a;
    }

    /**
     * The record of collection that the request's "id" names, if it is the logged-in user's (its
     * account_id); else null after failing the reply ("请先登录" for a guest, missing for anyone else).
     */
    public JsonObject mine(String collection, String missing) {
        Account a = user();
        if (a == null) {
            return null;
        }
        JsonObject o = store.get(collection, str("id"));
        if (o == null || !a.id.equals(s(o, "account_id"))) {
            fail(missing);
            return null;
        }
        return o;
    }

    /** server_info for this connection: upload and download links of the HTTP side, and proj. */
    public JsonObject serverInfo() {
        return server.serverInfo(session.host);
    }

    /** A line in the server's log (stdout and BackendServer.log()). */
    public void log(String line) {
        server.log(line);
    }

    // ---- reply ----

    /** Puts a result field: a String, Number, Boolean, JsonElement, or anything Gson can write. */
    public Ctx put(String key, Object value) {
        reply.add(key, json(value));
        return this;
    }

    /** Fails the request: the text goes into the act's error key. */
    public void fail(String message) {
        reply.addProperty(errorKey, message);
    }

    public boolean failed() {
        return !text(reply.get(errorKey)).isEmpty();
    }

    // ---- JSON helpers ----

    public static JsonElement json(Object value) {
        if (value instanceof JsonElement) {
            return (JsonElement) value;
        }
        return GSON.toJsonTree(value);
    }

    public static String text(JsonElement v) {
        if (v == null || v.isJsonNull()) {
            return "";
        }
        return v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    /** A string field of a record ("" when missing). */
    public static String s(JsonObject o, String key) {
        return text(o.get(key));
    }

    /** An array field of a record (an empty array when missing or not an array). */
    public static JsonArray arr(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v != null && v.isJsonArray() ? v.getAsJsonArray() : new JsonArray();
    }

    /** The first item of an array as text, "" when it is empty. */
    public static String first(JsonArray a) {
        return a.size() > 0 ? text(a.get(0)) : "";
    }

    /** Puts a copy of every field of from into to. */
    public static void copy(JsonObject from, JsonObject to) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            to.add(e.getKey(), e.getValue().deepCopy());
        }
    }

    /** A new object with those keys of src that it has. */
    public static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            if (src.has(k)) {
                o.add(k, src.get(k).deepCopy());
            }
        }
        return o;
    }

    public static JsonArray arrayOf(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }
}
