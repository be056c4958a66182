package com.jalrivia.car.partners;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.StandInHost;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnelia.template.activity.MapSelectAddressActivity;
import com.jalrivia.backend.Store;
import com.jalrivia.car.AppDriver;

import java.net.URI;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/** Fixtures and steps the partner-area tests share. */
final class Partners {
    static final String PW = "abc123";

    static Store store() {
        return AppDriver.server().store();
    }

    static String id(String phone) {
        return store().byPhone(phone).id;
    }

    /** The device's position, and the province and city Android's Geocoder names for it. */
    static void locateAt(double latitude, double longitude, String province, String city) {
        Context a = AppDriver.app();
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea(province);
        address.setLocality(city);
        StandInHost.remember(a);
        shadowOf(StandInHost.geocoder()).setFromLocation(Collections.singletonList(address));
    }

    static void rows(AppDriver app, String id, int n) {
        assertTrue(id + " shows fewer than " + n + " rows", app.waitFor(
                () -> app.find(id) != null && ((ViewGroup) app.find(id)).getChildCount() >= n, 8000));
    }

    static String text(View row, String idName) {
        Context a = AppDriver.app();
        return ((TextView) row.findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName())))
                .getText().toString();
    }

    /** A partner or importer form: the fields, the map point, the four ID photos and one shop photo. */
    static void fillCompanyForm(AppDriver app, String company) {
        String[] fields = {"et_corname", "赵经理", "et_corphone", "13800000000", "et_companyname", company,
                "et_number", "91120116MA00000000", "et_address", "港城大道88号", "et_companyphone", "022-25601111",
                "et_servicephone", "022-25602222", "et_servicemail", "car@example.com"};
        for (int i = 0; i < fields.length; i += 2) {
            app.type(fields[i], fields[i + 1]);
        }
        app.click("layout_select_address");
        app.waitForActivity(MapSelectAddressActivity.class, 5000);
        rows(app, "recycler", 1);
        app.click("tv_sure");
        for (String slot : new String[]{"iv_business_license", "iv_hand_id_card", "iv_hand_in_front_of_id_card",
                "iv_hand_in_other_of_id_card"}) {
            Drawable before = ((ImageView) app.view(slot)).getDrawable();
            app.click(slot);
            app.pickImages(0);
            assertTrue(slot, app.waitFor(() -> ((ImageView) app.view(slot)).getDrawable() != before, 8000));
        }
        app.click("rv_add_photo[0]");
        app.pickImages(0);
        rows(app, "rv_add_photo", 2);
    }

    /** What a partner or importer form sends (J40/J49). */
    static Object[] companyForm(String company) {
        return new Object[]{"corname", "赵经理", "corphone", "13800000000", "number", "91120116MA00000000",
                "address", "港城大道88号", "companyname", company, "companyphone", "022-25601111",
                "servicephone", "022-25602222", "servicemail", "car@example.com", "province", "天津",
                "city", "天津", "longitude", 117.71, "latitude", 39.0, "opepic", "doc-a", "cardidbyhand", "doc-b",
                "cardidpositive", "doc-c", "cardidreverse", "doc-d", "brandfid", new String[]{"shop-a"}};
    }

    /** The new account, with an application sent by that act that the operator has approved. */
    static Phone approved(String phone, String act, Object... form) throws Exception {
        Phone p = new Phone(phone);
        p.act(act, form);
        String kind = act.startsWith("partner") ? Store.PARTNER : act.startsWith("shop") ? Store.IMPORTER : Store.DREAMER;
        assertTrue(store().approveApplication(id(phone), kind));
        return p;
    }

    /** Another connection logged in as the account, sending acts as the app does; fails on a ustr. */
    static final class Phone extends WebSocketClient {
        private final BlockingQueue<JsonObject> replies = new LinkedBlockingQueue<>();

        Phone(String phone) throws Exception {
            super(URI.create(AppDriver.server().wsUrl()));
            AppDriver.account(phone, PW);
            connectBlocking(5, TimeUnit.SECONDS);
            send("{\"obj\":\"person\",\"act\":\"login\",\"login_name\":\"" + phone + "\",\"login_passwd\":\"" + PW + "\"}");
            replies.poll(5, TimeUnit.SECONDS);
        }

        JsonObject act(String act, Object... kv) throws Exception {
            JsonObject o = new JsonObject();
            o.addProperty("obj", "user");
            o.addProperty("act", act);
            for (int i = 0; i < kv.length; i += 2) {
                o.add((String) kv[i], new Gson().toJsonTree(kv[i + 1]));
            }
            send(o.toString());
            JsonObject reply = replies.poll(5, TimeUnit.SECONDS);
            if (reply == null || !reply.get("ustr").getAsString().isEmpty()) {
                throw new AssertionError(act + " failed: " + reply);
            }
            return reply;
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
}
