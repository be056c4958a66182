package com.jalrivia.car.buying;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnelia.template.activity.PartnerCenterActivity;
import com.jalrivia.backend.Ctx;
import com.jalrivia.backend.OrderActs;
import com.jalrivia.backend.Store;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.R;
import com.jalrivia.car.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.net.URI;
import java.util.Comparator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.robolectric.Robolectric;

/** Steps of the buying tests, and what happens outside the app: WeChat, the payment provider, other phones. */
final class Buying {
    private Buying() {
    }

    static Store store() {
        return AppDriver.server().store();
    }

    static String accountId(String phone) {
        return store().byPhone(phone).id;
    }

    /** The records of a collection that belong to the user. */
    static java.util.List<JsonObject> mine(String collection, String phone) {
        String me = accountId(phone);
        return store().find(collection, o -> me.equals(Ctx.s(o, "account_id")));
    }

    /** WeChat hands the app a completed payment (what the WeChat app does after paying). */
    static void wechatPaid() {
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
        PayResp resp = new PayResp();
        resp.errCode = PayResp.ErrCode.ERR_OK;
        entry.onResp(resp);
    }

    /** The payment provider reports the latest payment request of the order (once made) as paid. */
    static boolean providerPaid(AppDriver app, String orderId) {
        app.waitFor(() -> !store().find("payments", p -> orderId.equals(Ctx.s(p, "orderid"))).isEmpty(), 5000);
        return store().find("payments", p -> orderId.equals(Ctx.s(p, "orderid"))).stream()
                .map(p -> Ctx.s(p, "id")).max(Comparator.comparing(Long::parseLong))
                .map(id -> OrderActs.paymentResult(store(), id)).orElse(false);
    }

    /** A user who applied to be a partner (as J40 sends it) and whom the operator approved. */
    static Phone partner(String phone) throws Exception {
        Phone p = new Phone(phone);
        String fid = store().putFile("licence.jpg", "image/jpeg", new byte[]{(byte) 0xFF, (byte) 0xD8});
        p.act("partnerrequest", "corname", "赵经理", "corphone", phone, "number", "91120116MA0001", "address", "天津港",
                "companyname", "津港车行", "companyphone", phone, "servicephone", phone, "servicemail", "a@b.cn",
                "province", "天津", "city", "天津", "longitude", 117.7, "latitude", 39.0, "opepic", fid,
                "cardidbyhand", fid, "cardidpositive", fid, "cardidreverse", fid, "brandfid", new String[]{fid});
        store().approveApplication(accountId(phone), Store.PARTNER);
        return p;
    }

    /** Start as that partner: Mine tab → 合伙人 → the partner centre → a tile. */
    static void openCenter(AppDriver app, String phone, String tile) {
        app.startLoggedIn(phone, "abc123");
        app.click("bottom_menu_layout[3]");
        app.click("card3");
        app.waitForActivity(PartnerCenterActivity.class, 5000);
        app.click(tile);
    }

    /** A car on sale that the seller published (as the catalogue keeps it). */
    static String carOf(Phone seller) {
        JsonObject car = store().get("cars", "car3");
        car.remove("id");
        car.remove("_id");
        car.addProperty("account_id", accountId(seller.phone));
        return Ctx.s(store().insert("cars", car), "id");
    }

    static boolean rows(AppDriver app, String list, int n) {
        return app.waitFor(() -> app.find(list) != null && ((RecyclerView) app.find(list)).getChildCount() >= n, 5000);
    }

    /** The list of page n of a tab host's ViewPager, once it holds that many rows. */
    static RecyclerView page(AppDriver app, int pager, int n, int rows) {
        FragmentActivity a = (FragmentActivity) app.current();
        RecyclerView list = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + n)
                .getView().findViewById(R.id.recycler);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        if (!app.waitFor(() -> adapter.getData().size() == rows && list.getChildCount() >= rows, 8000)) {
            throw new AssertionError("page " + n + " shows " + adapter.getData().size() + " rows, not " + rows);
        }
        return list;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits for the first shown text that reads exactly this and taps it (or the row holding it). */
    static void tapText(AppDriver app, String text) {
        View[] found = new View[1];
        if (!app.waitFor(() -> (found[0] = withText(app.current().getWindow().getDecorView(), text)) != null, 8000)) {
            throw new AssertionError("no text '" + text + "'");
        }
        tap(app, found[0]);
    }

    private static View withText(View v, String text) {
        View f = v instanceof TextView && text.equals(((TextView) v).getText().toString()) ? v : null;
        for (int i = 0; f == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            f = withText(((ViewGroup) v).getChildAt(i), text);
        }
        return v.getVisibility() == View.VISIBLE ? f : null;
    }

    /** Clicks the view, or the row or button that holds it. */
    static void tap(AppDriver app, View v) {
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        app.idle();
        app.current();
    }

    /** Another phone (a seller, or the user's second phone) on its own connection, logged in. */
    static final class Phone extends WebSocketClient {
        private final BlockingQueue<JsonObject> replies = new LinkedBlockingQueue<>();
        final String phone;

        Phone(String phone) throws Exception {
            super(URI.create(AppDriver.server().wsUrl()));
            this.phone = phone;
            AppDriver.account(phone, "abc123");
            connectBlocking(5, TimeUnit.SECONDS);
            request("person", "login", "login_name", phone, "login_passwd", "abc123");
        }

        /** Sends user/act with the key/value pairs and returns the reply; it must succeed. */
        JsonObject act(String act, Object... kv) throws Exception {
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
