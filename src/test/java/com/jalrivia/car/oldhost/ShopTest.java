package com.jalrivia.car.oldhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelia.template.index.ApplyActivity;
import com.jalnelia.template.index.CarDetailActivity;
import com.jalnelia.template.index.ShopDetailActivity;
import com.jalnelia.template.index.ShopListActivity;
import com.jalnelia.template.index.i331Activity;
import com.jalrivia.backend.Ctx;
import com.jalrivia.backend.OldHostActs;
import com.jalrivia.car.AppTest;
import com.jalrivia.car.R;

import org.junit.Test;

/** The shop street and the warehouses by city. */
public class ShopTest extends AppTest {

    /** D03: shop street → a shop's page → one of its cars. */
    @Test
    public void d03_shopStreetLeadsToAShopsCar() {
        OldHost.start(app, 0);
        app.click("index_text2_1_1");
        app.waitForActivity(ShopListActivity.class, 5000);
        OldHost.rows(app, "shop_list", 2);
        app.click("shop_image");
        ShopDetailActivity shop = app.waitForActivity(ShopDetailActivity.class, 5000);
        assertEquals("天津港保税区城市展厅", OldHost.await(app, "title_text", "天津港保税区城市展厅"));
        ViewGroup row = (ViewGroup) OldHost.rows(app, "car_list", 2).getChildAt(1);
        String name = ((TextView) row.findViewById(R.id.car_name)).getText().toString();
        OldHost.item(app, "car_list", 1);
        app.waitForActivity(CarDetailActivity.class, 5000);
        assertEquals(name, OldHost.await(app, "car_name", name));
    }

    /** D08: the warehouses of a city; a company applies and, once approved, is listed there. */
    @Test
    public void d08_warehousesByCityAndAnApplication() {
        String phone = OldHost.login(app);
        OldHost.start(app, 0);
        app.click("index_text4_1_2");
        app.waitForActivity(i331Activity.class, 5000);
        OldHost.rows(app, "list", 2);
        assertTrue(app.text("text1").startsWith("业务范围："));
        assertEquals("公司地址：天津", app.text("text2"));

        app.click("text");
        app.waitForActivity(ApplyActivity.class, 5000);
        app.type("edit1", "滨海仓储有限公司");
        app.click("submit");
        assertEquals("请选择所在城市", app.toast());
        app.click("city");
        OldHost.pickCity(app, "天津");
        app.waitForActivity(ApplyActivity.class, 5000);
        app.type("edit2", "仓储、整备");
        app.type("edit3", "李经理");
        app.type("edit4", "13900001111");
        app.click("submit");
        assertTrue(app.waitFor(() -> app.find("diaglog_confirm") != null, 5000));
        String id = OldHost.accountId(phone);
        assertEquals("天津", Ctx.s(OldHost.store().application(id, OldHostActs.STORE), "city"));
        assertTrue(OldHost.store().approveApplication(id, OldHostActs.STORE));
        app.click("diaglog_confirm");
        app.waitForActivity(i331Activity.class, 5000);
        app.current().finish();
        app.click("index_text4_1_2");
        app.waitForActivity(i331Activity.class, 5000);
        assertTrue(app.waitFor(() -> OldHost.shows(app, "业务范围：仓储、整备"), 5000));
    }
}
