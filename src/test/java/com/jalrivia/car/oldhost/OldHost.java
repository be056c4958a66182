package com.jalrivia.car.oldhost;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.template.IndexActivity;
import com.jalnelia.template.index.CarConfigActivity;
import com.jalnelia.template.index.SelectCarActivity;
import com.jalnelia.template.index.SelectCityActivity;
import com.jalnelia.template.service.SelectProvinceActivity;
import com.jalrivia.backend.Store;
import com.jalrivia.car.AppDriver;

import java.util.HashMap;

/** Shared steps of the older tab host's tests. */
final class OldHost {
    static final String PW = "abc123";

    private OldHost() {
    }

    static Store store() {
        return AppDriver.server().store();
    }

    static String accountId(String phone) {
        return store().byPhone(phone).id;
    }

    /** Logs the app in as LoginActivity does: as phone, or as a new account; its phone. */
    static String login(AppDriver app, String... phone) {
        String p = phone.length > 0 ? phone[0] : AppDriver.account(AppDriver.newPhone(), PW);
        APIConnection.login(p, PW);
        String id = accountId(p);
        if (!app.waitFor(() -> APIConnection.is_logged_in() && APIConnection.user_info != null
                && id.equals(APIConnection.user_info.optString("account_id")), 5000)) {
            throw new AssertionError("login refused");
        }
        return p;
    }

    /** Sends user/act from the app's session, as a screen does; the reply. */
    static JsonObject act(AppDriver app, String act, String... kv) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", act);
        for (int i = 0; i < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1]);
        }
        JsonObject[] reply = new JsonObject[1];
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                if (m.what == 102 && m.obj.toString().contains("\"act\":\"" + act + "\"")) {
                    reply[0] = JsonParser.parseString(m.obj.toString()).getAsJsonObject();
                }
            }
        };
        APIConnection.registerHandler(h);
        APIConnection.send(params);
        app.waitFor(() -> reply[0] != null, 5000);
        APIConnection.removeHandler(h);
        return reply[0];
    }

    /** Starts the older tab host on a tab (0 home, 1 find car, 2 service, 3 mine). */
    static void start(AppDriver app, int tab) {
        app.start(IndexActivity.class);
        if (tab > 0) {
            app.click("bottom_menu_layout[" + tab + "]");
        }
    }

    /** Starts the tab host on a tab, taps an entry and waits for the screen it opens. */
    static <T extends android.app.Activity> T open(AppDriver app, int tab, String entry, Class<T> screen) {
        start(app, tab);
        app.click(entry);
        return app.waitForActivity(screen, 5000);
    }

    /** Waits until the list shows at least n rows (headers included). */
    static ViewGroup rows(AppDriver app, String id, int n) {
        if (!app.waitFor(() -> app.find(id) instanceof ViewGroup && ((ViewGroup) app.find(id)).getChildCount() >= n, 5000)) {
            throw new AssertionError(id + " shows fewer than " + n + " rows");
        }
        return (ViewGroup) app.view(id);
    }

    /** Clicks the list row at that adapter position (headers included). */
    static void item(AppDriver app, String id, int position) {
        AdapterView<?> list = (AdapterView<?>) app.view(id);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        app.idle();
        app.current();
    }

    /** Types into the fields: id, text, id, text... */
    static void type(AppDriver app, String... idText) {
        for (int i = 0; i < idText.length; i += 2) {
            app.type(idText[i], idText[i + 1]);
        }
    }

    /** Waits for the text view to read text, and fails if it never does. */
    static void sees(AppDriver app, String id, String text) {
        app.waitFor(() -> app.find(id) instanceof TextView && text.equals(app.text(id)), 5000);
        org.junit.Assert.assertEquals(text, app.text(id));
    }

    /** Waits for the result dialog (NormalDialog), and fails if none shows. */
    static void dialog(AppDriver app) {
        org.junit.Assert.assertTrue(app.waitFor(() -> app.find("diaglog_confirm") != null, 5000));
    }

    /** The text of a view in a row. */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The shown text view of the top screen reading text; null if none. */
    static View find(AppDriver app, String text) {
        return find(app.current().getWindow().getDecorView(), text);
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the view reading text, or its nearest ancestor that takes clicks. */
    static void click(AppDriver app, String text) {
        View v = find(app, text);
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null || !v.performClick()) {
            throw new AssertionError("nothing to click reads " + text);
        }
        app.idle();
        app.current();
    }

    /** On SelectCarActivity: the first brand's first model, then its first configuration. */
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
        app.waitFor(() -> find(app, city) != null, 5000);
        click(app, city);
    }

    /** On SelectProvinceActivity: the first province's first city. */
    static void pickProvince(AppDriver app) {
        app.waitForActivity(SelectProvinceActivity.class, 5000);
        ExpandableListView list = (ExpandableListView) app.view("expandlistview");
        app.waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0, 5000);
        list.expandGroup(0);
        app.idle();
        list.performItemClick(null, 1, 0);
        app.idle();
        app.current();
    }
}
