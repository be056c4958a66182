/* Stand-in for the app's backend, which can't be had: its HTTP side (image upload and download). */
package com.jalrivia.backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * POST /upload: multipart/form-data with a file part "local_file" (and a field "proj") →
 * {"fid":"..."}. GET /download?fid=... → the stored bytes, 404 if unknown.
 */
final class FileHttp {

    /** One part of a multipart body. */
    static final class Part {
        final String name;
        final String filename;
        final String contentType;
        final byte[] data;

        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    private FileHttp() {
    }

    static HttpHandler upload(final BackendServer server) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    if (!"POST".equals(ex.getRequestMethod())) {
                        send(ex, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    String boundary = params(ex.getRequestHeaders().getFirst("Content-Type")).get("boundary");
                    Part file = null;
                    if (boundary != null && !boundary.isEmpty()) {
                        byte[] body;
                        try (InputStream in = ex.getRequestBody()) {
                            body = in.readAllBytes();
                        }
                        for (Part p : parse(body, boundary)) {
                            if ("local_file".equals(p.name)) {
                                file = p;
                            }
                        }
                    }
                    JsonObject reply = new JsonObject();
                    if (file == null) {
                        reply.addProperty("fid", "");
                        reply.addProperty("error", "没有上传文件");
                        sendJson(ex, 400, reply);
                        return;
                    }
                    String fid = server.store().putFile(file.filename, file.contentType, file.data);
                    reply.addProperty("fid", fid);
                    sendJson(ex, 200, reply);
                } finally {
                    ex.close();
                }
            }
        };
    }

    static HttpHandler download(final BackendServer server) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    String fid = query(ex.getRequestURI().getRawQuery()).get("fid");
                    Store.StoredFile f = fid == null ? null : server.store().file(fid);
                    if (f == null) {
                        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    String type = f.contentType == null || f.contentType.isEmpty()
                            ? "application/octet-stream" : f.contentType;
                    send(ex, 200, type, f.bytes);
                } finally {
                    ex.close();
                }
            }
        };
    }

    private static void sendJson(HttpExchange ex, int status, JsonObject o) throws IOException {
        send(ex, status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) {
            return m;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /**
     * The parameters of a header value such as {@code form-data; name="a"; filename="b.jpg"}
     * (keys lower-cased, quotes removed). The value before the first ';' is left out.
     */
    static Map<String, String> params(String header) {
        Map<String, String> m = new LinkedHashMap<>();
        if (header == null) {
            return m;
        }
        List<String> items = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < header.length(); i++) {
            char ch = header.charAt(i);
            if (ch == '"') {
                quoted = !quoted;
            } else if (ch == '\\' && quoted && i + 1 < header.length()) {
                cur.append(ch).append(header.charAt(++i));
                continue;
            } else if (ch == ';' && !quoted) {
                items.add(cur.toString());
                cur.setLength(0);
                continue;
            }
            cur.append(ch);
        }
        items.add(cur.toString());
        for (int i = 1; i < items.size(); i++) {
            String item = items.get(i).trim();
            int eq = item.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String v = item.substring(eq + 1).trim();
            if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                v = v.substring(1, v.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
            }
            m.put(item.substring(0, eq).trim().toLowerCase(), v);
        }
        return m;
    }

    /** The parts of a multipart body; the part data are raw bytes (binary safe). */
    static List<Part> parse(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            pos += delim.length;
            // "--" after a delimiter closes the body
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
                break;
            }
            int lineEnd = indexOf(body, new byte[]{'\r', '\n'}, pos);
            if (lineEnd < 0) {
                break;
            }
            int headersEnd = indexOf(body, headEnd, lineEnd);
            int dataStart;
            String headers;
            if (headersEnd == lineEnd) {
                // a part with no headers
                headers = "";
                dataStart = lineEnd + 4;
            } else if (headersEnd < 0) {
                break;
            } else {
                headers = new String(body, lineEnd + 2, headersEnd - lineEnd - 2, StandardCharsets.UTF_8);
                dataStart = headersEnd + 4;
            }
            int end = indexOf(body, nextDelim, dataStart);
            if (end < 0) {
                break;
            }
            String name = null;
            String filename = null;
            String type = null;
            for (String line : headers.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String h = line.substring(0, colon).trim().toLowerCase();
                String v = line.substring(colon + 1).trim();
                if (h.equals("content-disposition")) {
                    Map<String, String> p = params(v);
                    name = p.get("name");
                    filename = p.get("filename");
                } else if (h.equals("content-type")) {
                    type = v;
                }
            }
            byte[] data = new byte[end - dataStart];
            System.arraycopy(body, dataStart, data, 0, data.length);
            parts.add(new Part(name, filename, type, data));
            pos = end + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
