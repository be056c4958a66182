/*
 * Checks the older home page: its car lists open car details, and its request forms are checked
 * and stored. form() logs in, opens a home entry and fills the shared request form, including a
 * car chosen through app.pickCar, then returns the phone number. request() then waits for the
 * confirmation dialog and finds that account's stored request of a given type. Other tests check
 * the seckill list, the added car rows of the instalment form and the shop application.
 */
package com.jalrivia.car.oldhost;

import static com.jalrivia.car.AppDriver.accountId;
import static com.jalrivia.car.AppDriver.mine;
import static com.jalrivia.car.AppDriver.store;
import static com.jalrivia.car.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.jalnelia.template.IndexActivity;
import com.jalnelia.template.index.ApplyForShopActivity;
import com.jalnelia.template.index.BankListActivity;
import com.jalnelia.template.index.CarDetailActivity;
import com.jalnelia.template.index.LimitActivity;
import com.jalnelia.template.index.i170Activity;
import com.jalnelia.template.index.i102CommonActivty;
import com.jalrivia.backend.Ctx;
import com.jalrivia.backend.OldHostActs;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.AppTest;
import com.jalrivia.car.R;

import org.junit.Test;

/** The old home page and the requests it opens. */
public class HomeTest extends AppTest {

    /** A recommended car and a seckill car of the home page open their details. */
    @Test
    public void homePageCarsOpenTheirDetails() {
        OldHost.start(app, 0);
        // The first recommended car's name is read before clicking and compared on the detail
        // screen.
        String name = text(app.rows("index_gridview2", 1).getChildAt(0), com.jalrivia.car.R.id.car_name);
        app.click("index_gridview2[0]");
        app.waitForActivity(CarDetailActivity.class, 5000);
        OldHost.sees(app, "car_name", name);

        // Finishing the detail returns to the index page for the seckill list.
        app.current().finish();
        app.waitForActivity(IndexActivity.class, 5000);
        app.rows("index_gridview1", 1);
        app.click("index_gridview1[0]");
        app.waitForActivity(CarDetailActivity.class, 5000);
        // A seckill car's detail shows the seckill price label.
        OldHost.sees(app, "car_price_text", "特价秒杀价：");
    }

    private JsonObject request(String phone, String type) {
        OldHost.dialog(app);
        // Takes the first stored request of that type from this account; if there is none, get()
        // throws and the test fails.
        return mine("requests", phone).stream().filter(r -> type.equals(Ctx.s(r, "type"))).findFirst().get();
    }

    /** Opens the request form of that home entry and fills name, phone, region and a car. */
    private String form(String entry) {
        // Logs in first so the stored request belongs to the returned phone number.
        String phone = OldHost.login(app);
        OldHost.start(app, 0);
        app.click(entry);
        app.waitForActivity(i102CommonActivty.class, 5000);
        app.type("i102_name", "王先生", "i102_phone", "13812345678", "i102_address", "天津");
        app.click("i102_carconfig");
        app.pickCar();
        app.waitForActivity(i102CommonActivty.class, 5000);
        // The price is 68.5 and the amount is 30; the stored loan field is later expected to hold
        // this 30.
        app.type("i102_price", "68.5", "i102_account", "30");
        return phone;
    }

    /** The loan form shows the credit limits; the car loan request is stored and its answer shown. */
    @Test
    public void carLoanRequestIsStoredAndConfirmed() {
        String phone = form("index_text1_1_1");
        app.click("i102_text1");
        app.waitForActivity(LimitActivity.class, 5000);
        // The limits screen shows the personal car loan limit.
        OldHost.sees(app, "limit_text12", "个人车贷额度最高100万元，期限1至3年");
        app.current().finish();
        app.click("i102_text9");
        JsonObject r = request(phone, "carloan");
        assertEquals("奔驰", Ctx.s(r, "carbrand"));
        // The loan value is the 30 typed in form().
        assertEquals("30", Ctx.s(r, "loan"));
        app.click("diaglog_confirm");
        app.waitForActivity(IndexActivity.class, 5000);
    }

    /** Financing: refused until a loan type and a bank are picked; the bank comes from BankListActivity. */
    @Test
    public void financingNeedsTypeAndBank() {
        String phone = form("index_text1_2_1");
        app.click("i102_text9");
        // Checks run in order: the loan type is refused first, then the bank.
        assertEquals("请选择贷款类型", AppDriver.toast());
        app.click("i102_type3");
        // The item at position 1 of the type list is stored as the loan type checked below.
        OldHost.item(app, "i102_type3_listview", 1);
        app.click("i102_text9");
        assertEquals("请选择银行", AppDriver.toast());
        app.click("i102_bank_layout");
        app.waitForActivity(BankListActivity.class, 5000);
        // The bank at position 2 of the bank list is sent back to the form.
        app.click("listview[2]");
        app.waitForActivity(i102CommonActivty.class, 5000);
        app.click("i102_text9");
        JsonObject r = request(phone, "carpurchase");
        assertEquals("企业贷款", Ctx.s(r, "loantype"));
        assertEquals("中国银行", Ctx.s(r, "loanbank"));
    }

    /** Bank instalments: deleting added car rows out of order keeps the others, and a pick lands on its row. */
    @Test
    public void instalmentRowsDeletedOutOfOrderKeepTheirCars() {
        OldHost.open(app, 0, "index_text1_1_2", i102CommonActivty.class);
        ViewGroup rows = (ViewGroup) app.view("add_car_config_layout");
        // Three added rows plus the first one give four children.
        for (int i = 0; i < 3; i++) {
            app.click("i102_add");
        }
        View kept = rows.getChildAt(1);
        View last = rows.getChildAt(3);
        // Deleting the third child and then the former last one leaves two rows, with the kept row
        // still at index 1.
        app.tap(rows.getChildAt(2).findViewById(R.id.i102_delete));
        app.tap(last.findViewById(R.id.i102_delete));
        assertEquals(2, rows.getChildCount());
        assertSame(kept, rows.getChildAt(1));
        app.tap(kept.findViewById(R.id.i102_add_carconfig));
        app.pickCar();
        app.waitForActivity(i102CommonActivty.class, 5000);
        // The picked car goes to the row whose picker was tapped, and the first row keeps its
        // placeholder.
        assertEquals("G550 4.0T", text(kept, R.id.i102_add_carconfig));
        assertEquals("请选择车型", text(rows.getChildAt(0), R.id.i102_add_carconfig));
    }

    /** The seckill list opens a car's seckill detail. */
    @Test
    public void seckillListOpensTheSeckillDetail() {
        OldHost.open(app, 0, "index_next", i170Activity.class);
        app.rows("list", 2);
        // The list shows the seckill price, while the detail shows it as the price and the normal
        // price beside it.
        assertEquals("秒杀价：67.80万", app.text("sale_price"));
        OldHost.item(app, "list", 1);
        app.waitForActivity(CarDetailActivity.class, 5000);
        OldHost.sees(app, "car_price", "67.80万");
        assertEquals("售价：68.50万", app.text("sale_price"));
    }

    /** 申请开店 asks shopquery; the form is stored and a second try is refused. */
    @Test
    public void applyToOpenAShop() {
        String phone = OldHost.login(app);
        OldHost.open(app, 0, "index_text3_1", ApplyForShopActivity.class);
        // Typed into edit1 to edit8 in this order.
        String[] values = {"张三", "13812345678", "91120000MA05", "天津某某汽车贸易有限公司", "022-12345678",
                "400-800-8000", "kf@example.com", "天津市滨海新区港城大道1号"};
        for (int i = 0; i < values.length; i++) {
            app.type("edit" + (i + 1), values[i]);
        }
        app.click("submit");
        OldHost.dialog(app);
        // The stored shop application holds the company name typed into edit4.
        JsonObject shop = store().application(accountId(phone), OldHostActs.SHOP);
        assertEquals("天津某某汽车贸易有限公司", Ctx.s(shop, "companyname"));
        app.click("diaglog_confirm");
        app.waitForActivity(IndexActivity.class, 5000);
        app.click("index_text3_1");
        // A second try while the application is pending is refused with a toast.
        assertTrue(app.waitFor(() -> "您的开店申请正在审核中".equals(AppDriver.toast()), 5000));
    }
}
