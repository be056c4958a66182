package com.jalrivia.car.selling;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalnelia.template.activity.PartnerCenterActivity;
import com.jalrivia.backend.Store;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.AppTest;

/** A partner's screens: the user becomes a partner, logs in at start and opens the partner centre. */
abstract class PartnerTest extends AppTest {

    static Store store() {
        return AppDriver.server().store();
    }

    /** The user's phone, with a partner application (as J40 sends it) the operator approved. */
    static Device partner(String phone) throws Exception {
        Device d = new Device(phone);
        JsonArray shop = new JsonArray();
        shop.add(d.upload());
        d.act("partnerrequest", "corname", "赵经理", "corphone", phone, "number", "91120116MA00000000",
                "address", "天津港保税区", "companyname", "津港车行", "companyphone", "022-25601111",
                "servicephone", "022-25602222", "servicemail", "car@example.com", "province", "天津",
                "city", "天津", "longitude", 117.7, "latitude", 39.0, "opepic", shop.get(0),
                "cardidbyhand", shop.get(0), "cardidpositive", shop.get(0), "cardidreverse", shop.get(0),
                "brandfid", shop);
        store().approveApplication(store().byPhone(phone).id, Store.PARTNER);
        return d;
    }

    /** Start as the partner: Mine tab → 合伙人 card → the partner centre. */
    void openCenter(String phone) {
        app.startLoggedIn(phone, "abc123");
        app.click("bottom_menu_layout[3]");
        app.click("card3");
        app.waitForActivity(PartnerCenterActivity.class, 5000);
    }

    /** The shown list's rows, once it has n. */
    RecyclerView rows(String id, int n) {
        if (!app.waitFor(() -> app.find(id) != null && ((ViewGroup) app.find(id)).getChildCount() >= n, 8000)) {
            throw new AssertionError(id + " has fewer than " + n + " rows");
        }
        return (RecyclerView) app.view(id);
    }

    /** The text of a row's view; "" for a row without it (the empty view, the footer). */
    static String text(View row, int id) {
        TextView v = row == null ? null : row.findViewById(id);
        return v == null ? "" : v.getText().toString();
    }

    /** Clicks a view of a row (or a row's text), then the confirm dialog's button if asked. */
    void click(View v, boolean confirm) {
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        app.idle();
        app.current();
        if (confirm) {
            app.click("right_txt");
        }
    }

    /** The first shown text view saying exactly that, once there is one. */
    View textView(String text) {
        app.waitFor(() -> find(app.current().getWindow().getDecorView(), text) != null, 8000);
        View found = find(app.current().getWindow().getDecorView(), text);
        if (found == null) {
            throw new AssertionError("no text '" + text + "'");
        }
        return found;
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    static JsonObject car(String id) {
        return store().get("cars", id);
    }
}
