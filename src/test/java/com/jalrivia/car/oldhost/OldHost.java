package com.jalrivia.car.oldhost;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.template.IndexActivity;
import com.jalnelia.template.index.SelectCityActivity;
import com.jalnelia.template.service.SelectProvinceActivity;
import com.jalrivia.car.AppDriver;

import java.util.HashMap;

/** Shared steps of the older tab host's tests. */
final class OldHost {
    static final String PW = "abc123";

    private OldHost() {
    }

    /** Logs the app in as LoginActivity does: as phone, or as a new account; its phone. */
    static String login(AppDriver app, String... phone) {
        String p = phone.length > 0 ? phone[0] : AppDriver.account(AppDriver.newPhone(), PW);
        APIConnection.login(p, PW);
        String id = AppDriver.accountId(p);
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

    /** Clicks the list row at that adapter position (headers included). */
    static void item(AppDriver app, String id, int position) {
        AdapterView<?> list = (AdapterView<?>) app.view(id);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        app.idle();
        app.current();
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

    /** On SelectCityActivity: the hot city of that name. */
    static void pickCity(AppDriver app, String city) {
        app.waitForActivity(SelectCityActivity.class, 5000);
        app.clickText(city);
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
