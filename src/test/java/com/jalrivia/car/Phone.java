package com.jalrivia.car;

import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrivia.backend.Ctx;
import com.jalrivia.backend.Store;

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
 * Another user's phone (a seller, a buyer, the user's other phone): a second connection to the
 * backend stand-in, logged in, that sends the acts the app sends, one reply at a time.
 */
public final class Phone extends WebSocketClient {
    public final String phone;
    private final BlockingQueue<JsonObject> replies = new LinkedBlockingQueue<>();
    private final JsonObject serverInfo;

    /** A new account (password abc123), logged in. */
    public Phone(String phone) throws Exception {
        super(URI.create(AppDriver.server().wsUrl()));
        this.phone = phone;
        AppDriver.account(phone, "abc123");
        connectBlocking(5, TimeUnit.SECONDS);
        serverInfo = request("person", "login", "login_name", phone, "login_passwd", "abc123")
                .getAsJsonObject("server_info");
    }

    /** The new account, with an application sent by that act (partner, importer, dreamer) that the operator approved. */
    public static Phone approved(String phone, String act, Object... form) throws Exception {
        Phone p = new Phone(phone);
        p.act(act, form);
        String kind = act.startsWith("partner") ? Store.PARTNER : act.startsWith("shop") ? Store.IMPORTER : Store.DREAMER;
        assertTrue(AppDriver.store().approveApplication(AppDriver.accountId(phone), kind));
        return p;
    }

    /** A partner: the new account, with a partner application (as its form sends it) that the operator approved. */
    public static Phone partner(String phone) throws Exception {
        return approved(phone, "partnerrequest", companyForm("津港车行"));
    }

    /** What a partner or importer form sends. */
    public static Object[] companyForm(String company) {
        return new Object[]{"corname", "赵经理", "corphone", "13800000000", "number", "91120116MA00000000",
                "address", "港城大道88号", "companyname", company, "companyphone", "022-25601111",
                "servicephone", "022-25602222", "servicemail", "car@example.com", "province", "天津",
                "city", "天津", "longitude", 117.71, "latitude", 39.0, "opepic", "doc-a", "cardidbyhand", "doc-b",
                "cardidpositive", "doc-c", "cardidreverse", "doc-d", "brandfid", new String[]{"shop-a"}};
    }

    /** Sends user/act with the key/value pairs (a value may be an array) and returns the reply; it must succeed. */
    public JsonObject act(String act, Object... kv) throws Exception {
        return request("user", act, kv);
    }

    private JsonObject request(String obj, String act, Object... kv) throws Exception {
        JsonObject o = new JsonObject();
        o.addProperty("obj", obj);
        o.addProperty("act", act);
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], new Gson().toJsonTree(kv[i + 1]));
        }
        send(o.toString());
        JsonObject reply = replies.poll(5, TimeUnit.SECONDS);
        if (reply == null || !Ctx.s(reply, "ustr").isEmpty() || !Ctx.s(reply, "error").isEmpty()) {
            throw new AssertionError(act + " failed: " + reply);
        }
        return reply;
    }

    /** Uploads an image as the app does and returns its fid. */
    public String upload() throws Exception {
        String boundary = "----phone" + System.nanoTime();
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
