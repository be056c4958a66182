package com.jalrivia.car.oldhost;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.template.IndexActivity;
import com.jalnelia.template.index.CarConfigActivity;
import com.jalnelia.template.index.SelectCarActivity;
import com.jalnelia.template.index.SelectCityActivity;
import com.jalrivia.car.AppDriver;
import com.jalrivia.backend.Store;

/** Shared steps of the older tab host's tests. */
final class OldHost {
    static final String PW = "abc123";

    private OldHost() {
    }

    static Store store() {
        return AppDriver.server().store();
    }

    /** A new account, logged in as LoginActivity does it; returns its phone. */
    static String login(AppDriver app) {
        String phone = AppDriver.account(AppDriver.newPhone(), PW);
        APIConnection.login(phone, PW);
        if (!app.waitFor(APIConnection::is_logged_in, 5000)) {
            throw new AssertionError("login refused");
        }
        return phone;
    }

    /** Sends user/act from the app's session, as a screen does, and returns the reply. */
    static com.google.gson.JsonObject act(AppDriver app, String act, String... kv) {
        java.util.HashMap<String, Object> params = new java.util.HashMap<>();
        params.put("obj", "user");
        params.put("act", act);
        for (int i = 0; i < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1]);
        }
        com.google.gson.JsonObject[] reply = new com.google.gson.JsonObject[1];
        android.os.Handler h = new android.os.Handler(android.os.Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message m) {
                if (m.what == 102 && act.equals(((com.jalnelia.sdk.JSONObject) m.obj).optString("act"))) {
                    reply[0] = com.google.gson.JsonParser.parseString(m.obj.toString()).getAsJsonObject();
                }
            }
        };
        APIConnection.registerHandler(h);
        APIConnection.send(params);
        app.waitFor(() -> reply[0] != null, 5000);
        APIConnection.removeHandler(h);
        if (reply[0] == null) {
            throw new AssertionError(act + ": no reply");
        }
        return reply[0];
    }

    static String accountId(String phone) {
        return store().byPhone(phone).id;
    }

    /** Starts the older tab host; tab is the bottom bar's index (0 home, 1 find car, 2 service, 3 mine). */
    static IndexActivity start(AppDriver app, int tab) {
        IndexActivity index = (IndexActivity) app.start(IndexActivity.class);
        if (tab > 0) {
            app.click("bottom_menu_layout[" + tab + "]");
        }
        return index;
    }

    /** Waits until the list or grid shows at least n rows (headers and footers included). */
    static ViewGroup rows(AppDriver app, String id, int n) {
        if (!app.waitFor(() -> app.find(id) instanceof ViewGroup && ((ViewGroup) app.find(id)).getChildCount() >= n, 5000)) {
            throw new AssertionError(id + " shows fewer than " + n + " rows");
        }
        return (ViewGroup) app.view(id);
    }

    /** Clicks the row at that adapter position (headers included). */
    static void item(AppDriver app, String id, int position) {
        AdapterView<?> list = (AdapterView<?>) app.view(id);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (!list.performItemClick(row, position, list.getItemIdAtPosition(position))) {
            throw new AssertionError(id + " row " + position + " has no item click handler");
        }
        app.idle();
        app.current();
    }

    /** Waits for the text view's text. */
    static String await(AppDriver app, String id, String text) {
        app.waitFor(() -> app.find(id) instanceof TextView && text.equals(app.text(id)), 5000);
        return app.find(id) == null ? null : app.text(id);
    }

    /** True when a shown text view of the top screen or dialog reads exactly text. */
    static boolean shows(AppDriver app, String text) {
        View root = app.current().getWindow().getDecorView();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && find(d.getWindow().getDecorView(), text) || find(root, text);
    }

    private static boolean find(View v, String text) {
        return view(v, text) != null;
    }

    private static View view(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = view(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** On SelectCarActivity: the first model of the first brand, then its first configuration. */
    static void pickCar(AppDriver app) {
        app.waitForActivity(SelectCarActivity.class, 5000);
        rows(app, "car_gridview", 1);
        app.click("car_gridview[0]");
        app.waitForActivity(CarConfigActivity.class, 5000);
        rows(app, "recycler", 1);
        app.click("recycler[0]");
    }

    /** On SelectCityActivity: the hot city of that name. */
    static void pickCity(AppDriver app, String city) {
        app.waitForActivity(SelectCityActivity.class, 5000);
        if (!app.waitFor(() -> shows(app, city), 5000)) {
            throw new AssertionError("no city " + city);
        }
        click(app, city);
    }

    /** On SelectProvinceActivity: the first city of the first province. */
    static void pickProvince(AppDriver app) {
        app.waitForActivity(com.jalnelia.template.service.SelectProvinceActivity.class, 5000);
        android.widget.ExpandableListView list = (android.widget.ExpandableListView) app.view("expandlistview");
        if (!app.waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0, 5000)) {
            throw new AssertionError("no provinces");
        }
        list.expandGroup(0);
        app.idle();
        list.performItemClick(null, 1, 0);
        app.idle();
        app.current();
    }

    /** Clicks the shown view reading text, or the nearest ancestor that takes clicks. */
    static void click(AppDriver app, String text) {
        View v = view(app.current().getWindow().getDecorView(), text);
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null || !v.performClick()) {
            throw new AssertionError("nothing to click reads " + text);
        }
        app.idle();
        app.current();
    }
}
