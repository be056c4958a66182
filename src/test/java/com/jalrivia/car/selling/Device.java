package com.jalrivia.car.selling;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrivia.car.AppDriver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Another user's phone: a second connection to the backend stand-in that sends the acts the app
 * sends (the buyer of a seller's car, or the seller's other phone), one reply at a time.
 */
final class Device extends WebSocketClient {
    private final BlockingQueue<JsonObject> replies = new LinkedBlockingQueue<>();
    private JsonObject serverInfo;

    /** A new account, logged in. */
    Device(String phone) throws Exception {
        super(URI.create(AppDriver.server().wsUrl()));
        AppDriver.account(phone, "abc123");
        connectBlocking(5, TimeUnit.SECONDS);
        JsonObject login = new JsonObject();
        login.addProperty("obj", "person");
        login.addProperty("act", "login");
        login.addProperty("login_name", phone);
        login.addProperty("login_passwd", "abc123");
        serverInfo = request(login).getAsJsonObject("server_info");
    }

    /** Sends user/act with the key/value pairs (a value may be a JsonArray) and returns the reply. */
    JsonObject act(String act, Object... kv) throws Exception {
        JsonObject o = new JsonObject();
        o.addProperty("obj", "user");
        o.addProperty("act", act);
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], new Gson().toJsonTree(kv[i + 1]));
        }
        return request(o);
    }

    private JsonObject request(JsonObject o) throws Exception {
        send(o.toString());
        JsonObject reply = replies.poll(5, TimeUnit.SECONDS);
        if (reply == null || !reply.get("ustr").getAsString().isEmpty()) {
            throw new AssertionError(o.get("act") + " failed: " + reply);
        }
        return reply;
    }

    /** Uploads an image as the app does and returns its fid. */
    String upload() throws Exception {
        String boundary = "----device" + System.nanoTime();
        HttpURLConnection http = (HttpURLConnection) new URL(serverInfo.get("upload_to").getAsString()).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = http.getOutputStream()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"local_file\"; filename=\"car.jpg\"\r\n"
                    + "Content-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = http.getInputStream()) {
            in.transferTo(body);
        }
        return JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject().get("fid").getAsString();
    }

    /** Publishes a car source as the publish screen does; returns the car id. */
    String publish(String price) throws Exception {
        JsonArray picture = new JsonArray();
        picture.add(upload());
        return act("carsourcerequest", "carsource", "中东版", "carbrand", "丰田", "cartype", "普拉多",
                "carconfig", "2700 TX", "color", "白色", "light", "天窗", "price", price, "supplyprice", price,
                "freeze", "否", "sourceinfo", "本家", "deadline", "现货", "sourceplace", "天津", "procedure", "齐全",
                "comment", "原版原漆", "picture", picture).get("id").getAsString();
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onMessage(String message) {
        replies.add(JsonParser.parseString(message).getAsJsonObject());
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
    }
}
