/*
 * Opens each entry of the old service tab, plus a few screens started directly, and checks what
 * they show from the backend or the preset location. Entry ids are paired with the screen class
 * each must open. Each opened screen is finished so the next click lands on the tab host again.
 */
package com.jalrivia.car.oldhost;

import static com.jalrivia.car.AppDriver.mine;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.jalnelia.template.IndexActivity;
import com.jalnelia.template.index.i321Activity;
import com.jalnelia.template.index.i323Activity;
import com.jalnelia.template.index.i331Activity;
import com.jalnelia.template.service.OfflineShopActivity;
import com.jalnelia.template.service.i903Activity;
import com.jalnelia.template.service.i904Activity;
import com.jalrivia.backend.Ctx;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.AppTest;

import org.junit.Test;

/** The old service tab and the screens nothing references. */
public class ServiceTabTest extends AppTest {

    /** Each entry of the service tab opens its screen. */
    @Test
    public void serviceTabEntriesOpenTheirScreens() {
        OldHost.login(app);
        OldHost.start(app, 2);
        // service_text1 and service_text2 both open i903Activity.
        Object[][] entries = {{"service_text1", i903Activity.class}, {"service_text2", i903Activity.class},
                {"service_text3", OfflineShopActivity.class}, {"service_text4", i904Activity.class},
                {"service_text5", i321Activity.class}, {"service_text6", i323Activity.class},
                {"service_text7", i331Activity.class}};
        for (Object[] e : entries) {
            app.click((String) e[0]);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) e[1];
            // Finishing the screen and waiting for IndexActivity puts the tab host back on top
            // before the next entry.
            app.waitForActivity(cls, 5000).finish();
            app.waitForActivity(IndexActivity.class, 5000);
        }
    }

    /** The offline partner outlets from websitelist; 申请 opens the outlet application. */
    @Test
    public void offlineOutlets() {
        // Started without a login. The list has two rows, and the first row's province and address
        // are read by id.
        app.start(OfflineShopActivity.class);
        app.rows("listview", 2);
        assertEquals("江苏", app.text("text2"));
        assertEquals("南京市江宁区汽车城路8号", app.text("text4"));
        app.click("text1");
        app.waitForActivity(i904Activity.class, 5000);
    }

    /** 导航 lists the gas stations Android's Geocoder knows near the device's position. */
    @Test
    public void nearbyGasStations() {
        // Places the device and gives the Geocoder one station as name:latitude:longitude. text3
        // then reads the city joined to the name.
        AppDriver.locateAt(39.0043, 117.7105, "天津", "天津", "中国石化港城大道加油站:39.0100:117.7200");
        app.start(i903Activity.class);
        OldHost.sees(app, "textView", "附近加油站");
        app.click("layout1");
        app.rows("listview", 1);
        assertEquals("中国石化港城大道加油站", app.text("text1"));
        assertEquals("天津中国石化港城大道加油站", app.text("text3"));
    }

    /** 合作加盟 is stored as a cooperation request. */
    @Test
    public void cooperationRequest() {
        String phone = OldHost.login(app);
        app.start(i323Activity.class);
        // Typed in order into edit1 through edit5.
        String[] values = {"赵经理", "13700001111", "顺达物流", "天津市东丽区", "大板车运输"};
        for (int i = 0; i < values.length; i++) {
            app.type("edit" + (i + 1), values[i]);
        }
        app.click("i102_text9");
        OldHost.dialog(app);
        // The account may hold other requests, so the cooperation one is found by its type.
        JsonObject r = mine("requests", phone).stream()
                .filter(q -> "cooperation".equals(Ctx.s(q, "type"))).findFirst().get();
        assertEquals("顺达物流", Ctx.s(r, "companyname"));
        assertEquals("天津市东丽区", Ctx.s(r, "companyadd"));
    }
}
