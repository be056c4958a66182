package com.jalrivia.car.oldhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalnelia.template.IndexActivity;
import com.jalnelia.template.index.ApplyForShopActivity;
import com.jalnelia.template.index.CarDetailActivity;
import com.jalnelia.template.index.i170Activity;
import com.jalnelia.template.index.i102CommonActivty;
import com.jalrivia.backend.Ctx;
import com.jalrivia.backend.OldHostActs;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.AppTest;

import java.util.List;

import org.junit.Test;

/** The old home page and the requests it opens. */
public class HomeTest extends AppTest {

    /** D01: a recommended car and a seckill car of the home page open their details. */
    @Test
    public void d01_homePageCarsOpenTheirDetails() {
        OldHost.start(app, 0);
        ViewGroup row = (ViewGroup) OldHost.rows(app, "index_gridview2", 1).getChildAt(0);
        String name = ((TextView) row.findViewById(com.jalrivia.car.R.id.car_name)).getText().toString();
        app.click("index_gridview2[0]");
        app.waitForActivity(CarDetailActivity.class, 5000);
        assertEquals(name, OldHost.await(app, "car_name", name));

        app.current().finish();
        app.waitForActivity(IndexActivity.class, 5000);
        OldHost.rows(app, "index_gridview1", 1);
        app.click("index_gridview1[0]");
        app.waitForActivity(CarDetailActivity.class, 5000);
        assertEquals("特价秒杀价：", OldHost.await(app, "car_price_text", "特价秒杀价："));
        assertTrue(app.text("car_name").length() > 0);
    }

    private static List<JsonObject> requests(String phone, String type) {
        String id = OldHost.accountId(phone);
        return OldHost.store().find("requests",
                r -> id.equals(Ctx.s(r, "account_id")) && type.equals(Ctx.s(r, "type")));
    }

    private void fillContact() {
        app.type("i102_name", "王先生");
        app.type("i102_phone", "13812345678");
        app.type("i102_address", "天津");
    }

    /** D02: the car loan request is stored and its answer shown. */
    @Test
    public void d02_carLoanRequestIsStoredAndConfirmed() {
        String phone = OldHost.login(app);
        OldHost.start(app, 0);
        app.click("index_text1_1_1");
        app.waitForActivity(i102CommonActivty.class, 5000);
        fillContact();
        app.click("i102_carconfig");
        OldHost.pickCar(app);
        app.waitForActivity(i102CommonActivty.class, 5000);
        app.type("i102_price", "68.5");
        app.type("i102_account", "30");
        app.click("i102_text9");
        assertTrue(app.waitFor(() -> app.find("diaglog_confirm") != null, 5000));
        JsonObject r = requests(phone, "carloan").get(0);
        assertEquals("奔驰", Ctx.s(r, "carbrand"));
        assertEquals("30", Ctx.s(r, "loan"));
        app.click("diaglog_confirm");
        app.waitForActivity(IndexActivity.class, 5000);
    }

    /** D09: the seckill list opens a car's seckill detail. */
    @Test
    public void d09_seckillListOpensTheSeckillDetail() {
        OldHost.start(app, 0);
        app.click("index_next");
        app.waitForActivity(i170Activity.class, 5000);
        OldHost.rows(app, "list", 2);
        assertEquals("丰田 兰德酷路泽 4000 GXR", app.text("car_name"));
        assertEquals("秒杀价：67.80万", app.text("sale_price"));
        OldHost.item(app, "list", 1);
        app.waitForActivity(CarDetailActivity.class, 5000);
        assertEquals("67.80万", OldHost.await(app, "car_price", "67.80万"));
        assertEquals("售价：68.50万", app.text("sale_price"));
        assertEquals("我要下单", app.text("order"));
    }

    /** D10: 申请开店 asks shopquery; the form is stored and a second try is refused. */
    @Test
    public void d10_applyToOpenAShop() {
        String phone = OldHost.login(app);
        OldHost.start(app, 0);
        app.click("index_text3_1");
        app.waitForActivity(ApplyForShopActivity.class, 5000);
        String[] values = {"张三", "13812345678", "91120000MA05", "天津某某汽车贸易有限公司", "022-12345678",
                "400-800-8000", "kf@example.com", "天津市滨海新区港城大道1号"};
        for (int i = 0; i < values.length; i++) {
            app.type("edit" + (i + 1), values[i]);
        }
        app.click("submit");
        assertTrue(app.waitFor(() -> app.find("diaglog_confirm") != null, 5000));
        JsonObject shop = OldHost.store().application(OldHost.accountId(phone), OldHostActs.SHOP);
        assertEquals("天津某某汽车贸易有限公司", Ctx.s(shop, "companyname"));
        app.click("diaglog_confirm");
        app.waitForActivity(IndexActivity.class, 5000);
        app.click("index_text3_1");
        assertTrue(app.waitFor(() -> "您的开店申请正在审核中".equals(AppDriver.toast()), 5000));
        assertTrue(app.current() instanceof IndexActivity);
    }
}
