package com.jalrivia.car.buying;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrivia.backend.Ctx;
import com.jalrivia.backend.OrderActs;
import com.jalrivia.backend.Store;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.net.URI;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.robolectric.Robolectric;

/** What the buying tests do outside the app: pay as WeChat and the provider would, or act as another phone. */
final class Buying {
    private Buying() {
    }

    static Store store() {
        return AppDriver.server().store();
    }

    static String accountId(String phone) {
        return store().byPhone(phone).id;
    }

    /** A user who applied to be a partner (as J40 sends it) and whom the operator approved. */
    static Phone partner(String phone) throws Exception {
        Phone p = new Phone(phone);
        String fid = store().putFile("licence.jpg", "image/jpeg", new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        p.act("partnerrequest", "corname", "赵经理", "corphone", phone, "number", "91120116MA00000001",
                "address", "天津港保税区", "companyname", "津港车行", "companyphone", "022-25601111",
                "servicephone", "022-25602222", "servicemail", "car@example.com", "province", "天津",
                "city", "天津", "longitude", 117.7, "latitude", 39.0, "opepic", fid, "cardidbyhand", fid,
                "cardidpositive", fid, "cardidreverse", fid, "brandfid", new String[]{fid});
        store().approveApplication(accountId(phone), Store.PARTNER);
        return p;
    }

    /** Start as that partner: Mine tab → 合伙人 → the partner centre. */
    static void openCenter(AppDriver app, String phone) {
        app.startLoggedIn(phone, "abc123");
        app.click("bottom_menu_layout[3]");
        app.click("card3");
        app.waitForActivity(com.jalnelia.template.activity.PartnerCenterActivity.class, 5000);
    }

    /** The list of page n of a tab host's ViewPager (a FragmentPagerAdapter page), once it has rows rows. */
    static android.support.v7.widget.RecyclerView page(AppDriver app, int pager, int n, int rows) {
        android.support.v4.app.FragmentActivity a = (android.support.v4.app.FragmentActivity) app.current();
        android.support.v4.app.Fragment f = a.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager + ":" + n);
        android.support.v7.widget.RecyclerView list = f.getView().findViewById(com.jalrivia.car.R.id.recycler);
        if (!app.waitFor(() -> size(list) == rows && list.getChildCount() >= rows, 8000)) {
            throw new AssertionError("page " + n + " shows " + size(list) + " rows, not " + rows);
        }
        return list;
    }

    private static int size(android.support.v7.widget.RecyclerView list) {
        return ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    static String text(android.view.View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    /** A car on sale that the seller published (as the catalogue keeps it). */
    static String carOf(Phone seller) {
        JsonObject car = store().get("cars", "car3");
        car.remove("id");
        car.remove("_id");
        car.addProperty("account_id", accountId(seller.phone));
        return Ctx.s(store().insert("cars", car), "id");
    }

    /** In the shown picker dialog: picks the item at each column's position, then 确定. */
    static void pick(AppDriver app, int... positions) {
        java.util.List<android.widget.ListView> columns = new java.util.ArrayList<>();
        lists(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), columns);
        for (int i = 0; i < positions.length; i++) {
            columns.get(i).performItemClick(null, positions[i], positions[i]);
        }
        app.idle();
        app.clickText("确定");
    }

    private static void lists(android.view.View v, java.util.List<android.widget.ListView> out) {
        if (v instanceof android.widget.ListView) {
            out.add((android.widget.ListView) v);
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                lists(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Taps the first shown text that reads exactly this (or the row holding it). */
    static void tapText(AppDriver app, String text) {
        android.view.View v = withText(app.current().getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no text '" + text + "'");
        }
        tap(app, v);
    }

    static android.view.View withText(android.view.View v, String text) {
        if (v.getVisibility() != android.view.View.VISIBLE) {
            return null;
        }
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View f = withText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Clicks the view, or the row or button that holds it (what a finger on it does). */
    static void tap(AppDriver app, android.view.View v) {
        while (!v.hasOnClickListeners()) {
            v = (android.view.View) v.getParent();
        }
        v.performClick();
        app.idle();
        app.current();
    }

    /** WeChat hands the app a completed payment (what the WeChat app does after paying). */
    static void wechatPaid() {
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
        PayResp resp = new PayResp();
        resp.errCode = PayResp.ErrCode.ERR_OK;
        entry.onResp(resp);
    }

    /** The payment provider tells the backend that the latest payment request of that order was paid. */
    static boolean providerPaid(String orderId) {
        List<JsonObject> requests = store().find("payments", p -> orderId.equals(Ctx.s(p, "orderid")));
        requests.sort(Comparator.comparing((JsonObject p) -> Long.parseLong(Ctx.s(p, "id"))));
        return !requests.isEmpty()
                && OrderActs.paymentResult(store(), Ctx.s(requests.get(requests.size() - 1), "id"));
    }

    /** Another phone of a user (a seller, or the buyer's second phone), logged in over its own connection. */
    static final class Phone extends WebSocketClient {
        private final BlockingQueue<JsonObject> replies = new LinkedBlockingQueue<>();
        final String phone;

        Phone(String phone) throws Exception {
            super(URI.create(AppDriver.server().wsUrl()));
            this.phone = phone;
            AppDriver.account(phone, "abc123");
            connectBlocking(5, TimeUnit.SECONDS);
            JsonObject login = new JsonObject();
            login.addProperty("obj", "person");
            login.addProperty("act", "login");
            login.addProperty("login_name", phone);
            login.addProperty("login_passwd", "abc123");
            request(login);
        }

        /** Sends user/act with the key/value pairs and returns the reply; it must succeed. */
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
            if (reply == null || !Ctx.s(reply, "ustr").isEmpty() || !Ctx.s(reply, "error").isEmpty()) {
                throw new AssertionError(o.get("act") + " failed: " + reply);
            }
            return reply;
        }

        @Override
        public void onMessage(String message) {
            replies.add(JsonParser.parseString(message).getAsJsonObject());
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }
}
