package com.jalrivia.car.oldhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalnelia.template.IndexActivity;
import com.jalnelia.template.car.CarListActivity;
import com.jalnelia.template.car.PayActivity;
import com.jalnelia.template.car.SubmitOrderActivity;
import com.jalnelia.template.index.CarDetailActivity;
import com.jalrivia.backend.Ctx;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.AppTest;
import com.jalrivia.car.R;

import org.junit.Test;

/** Finding cars and the old car detail, order and payment. */
public class CarTest extends AppTest {

    private String rowName(int position) {
        ViewGroup row = (ViewGroup) OldHost.rows(app, "expandlistview", position + 1).getChildAt(position);
        return ((TextView) row.findViewById(R.id.car_name)).getText().toString();
    }

    /** D05: a model of the brand list, sorted by sales; a keyword search opens a car's detail. */
    @Test
    public void d05_findCarsByBrandAndByKeyword() {
        OldHost.start(app, 1);
        ViewGroup brands = OldHost.rows(app, "expandlistview", 3);
        AdapterView<?> toyota = (AdapterView<?>) brands.getChildAt(2).findViewById(R.id.car_gridview);
        assertEquals("丰田", ((TextView) brands.getChildAt(2).findViewById(R.id.car_model_name)).getText().toString());
        toyota.performItemClick(toyota.getChildAt(0), 0, 0);
        app.waitForActivity(CarListActivity.class, 5000);
        OldHost.rows(app, "expandlistview", 3);
        app.click("text3");
        assertEquals("丰田 兰德酷路泽 4000 GXR", rowName(1));
        app.click("text3");
        assertEquals("丰田 兰德酷路泽 4000 VXR", rowName(1));

        app.current().finish();
        app.waitForActivity(IndexActivity.class, 5000);
        EditText search = (EditText) app.view("car_model_search");
        search.setText("红杉");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.waitForActivity(CarListActivity.class, 5000);
        assertEquals("丰田 红杉 3.5T Platinum", rowName(1));
        OldHost.item(app, "expandlistview", 1);
        app.waitForActivity(CarDetailActivity.class, 5000);
        assertEquals("丰田 红杉 3.5T Platinum", OldHost.await(app, "car_name", "丰田 红杉 3.5T Platinum"));
        assertTrue(app.text("car_price").startsWith("83.00"));
    }

    /** D04: a car's detail is collected and ordered; Alipay answers unpaid and the order waits. */
    @Test
    public void d04_collectOrderAndPayUnpaid() {
        String phone = OldHost.login(app);
        String me = OldHost.accountId(phone);
        OldHost.start(app, 0);
        OldHost.rows(app, "index_gridview2", 1);
        app.click("index_gridview2[0]");
        app.waitForActivity(CarDetailActivity.class, 5000);
        app.waitFor(() -> app.text("car_name").length() > 0, 5000);
        app.click("car_add");
        assertEquals("已收藏", OldHost.await(app, "car_add", "已收藏"));
        assertEquals(1, OldHost.store().count("favourites", f -> me.equals(Ctx.s(f, "account_id"))));

        app.click("order");
        app.waitForActivity(SubmitOrderActivity.class, 5000);
        app.click("i102_add");
        assertEquals("2000", app.text("text14"));
        app.type("edit1", "王先生");
        app.type("edit2", "13812345678");
        app.type("edit3", "天河路1号");
        app.click("order");
        assertEquals("请选择省份城市", AppDriver.toast());
        app.click("layout1");
        OldHost.pickProvince(app);
        app.waitForActivity(SubmitOrderActivity.class, 5000);
        assertEquals("广州", app.text("text13"));
        app.click("order");

        app.waitForActivity(PayActivity.class, 5000);
        assertEquals("2000.00", app.text("text9"));
        app.click("pay2");
        app.click("order");
        assertTrue(app.waitFor(() -> OldHost.store().count("payments", p -> me.equals(Ctx.s(p, "account_id"))
                && "支付宝".equals(Ctx.s(p, "way"))) == 1 && AppDriver.toast() != null, 10000));
        JsonObject order = OldHost.store().find("buyorders", o -> me.equals(Ctx.s(o, "account_id"))).get(0);
        assertEquals("01", Ctx.s(order, "code"));
        assertEquals("广东广州天河路1号", Ctx.s(order, "add"));
        assertEquals("2", Ctx.s(order, "buynumber"));
        assertTrue(app.current() instanceof PayActivity);
    }
}
