/*
 * Drives the old user centre through its screens after preparing the backend. OldHost.act sends
 * requests as whichever account OldHost.login last signed in, while SellActs and WalletActs write
 * straight to the store. Because act uses the current session, each test logs in the right account
 * before each step: the seller to publish and ship, the buyer to order. The helpers car and
 * paidOrder build the approved car and the paid orders that the screens list. Each test then
 * checks both the screen text and the record the store holds.
 */
package com.jalrivia.car.oldhost;

import static com.jalrivia.car.AppDriver.accountId;
import static com.jalrivia.car.AppDriver.store;
import static com.jalrivia.car.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.template.IndexActivity;
import com.jalnelia.template.car.CarManagerActivity;
import com.jalnelia.template.car.MyGarageActivity;
import com.jalnelia.template.car.MySaleCarList;
import com.jalnelia.template.car.RefundActivity;
import com.jalnelia.template.car.i157Activity;
import com.jalnelia.template.index.BankListActivity;
import com.jalnelia.template.index.CarDetailActivity;
import com.jalnelia.template.mine.MyWalletActivity;
import com.jalnelia.template.mine.i141Activity;
import com.jalnelia.template.user.LoginActivity;
import com.jalrivia.backend.Ctx;
import com.jalrivia.backend.OrderActs;
import com.jalrivia.backend.SellActs;
import com.jalrivia.backend.WalletActs;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.AppTest;
import com.jalrivia.car.R;

import java.math.BigDecimal;

import org.junit.Test;

/** The old user centre: profile, my cars, bought and sold cars, the wallet. */
public class MineTest extends AppTest {

    /**
     * Key/value pairs for carsourcerequest, flattened the way act reads them: even indexes are
     * keys and odd ones are values. The picture value is a JSON array text with one entry. The car
     * name 丰田 普拉多 2700 TX checked later is built from brand, type and config.
     */
    private static final String[] SOURCE = {"carsource", "美规", "carbrand", "丰田", "cartype", "普拉多",
            "carconfig", "2700 TX", "price", "45.00", "sourceplace", "天津", "picture", "[\"p1\"]"};

    /** An old order of the car by the logged-in user, paid: its id. */
    private String paidOrder(String car) {
        // Orders the car as a find request from the current session, then pays it with the
        // alipayinfo act and TYPE_BUY. providerPaid must report the order paid before the id is
        // returned. Calling this twice on one car gives two separate orders.
        String id = Ctx.s(OldHost.act(app, "findcarrequest", "id", car, "name", "王先生", "phone", "13812345678",
                "buynumber", "1", "type", "find"), "id");
        OldHost.act(app, "alipayinfo", "id", id, "type", OrderActs.TYPE_BUY);
        assertTrue(app.providerPaid(id));
        return id;
    }

    /** A car the logged-in user publishes, approved: its id. */
    private String car() {
        // Publishes SOURCE as the account logged in at the call, then approves it in the store, so
        // that account is the car's seller.
        String car = Ctx.s(OldHost.act(app, "carsourcerequest", SOURCE), "id");
        assertTrue(SellActs.approveCar(store(), car));
        return car;
    }

    /**
     * Clicks the view with that id inside one list row, because every row holds a view with the
     * same id. It then waits through idle and current before the next check.
     */
    private void tap(View row, int id) {
        assertTrue(row.findViewById(id).performClick());
        app.idle();
        app.current();
    }

    /** The user centre shows the profile, opens 个人信息 and 车辆管理, and logs out. */
    @Test
    public void userCentreProfileCarsAndLogout() {
        String phone = OldHost.login(app);
        // The car is published but never approved, yet 车辆管理 must still list it as the one row
        // checked below.
        OldHost.act(app, "carsourcerequest", SOURCE);
        // Tab 3 is the mine tab in OldHost.start's numbering. A fresh account's wallet figure,
        // text16, reads 0.00.
        OldHost.start(app, 3);
        OldHost.sees(app, "text3", phone);
        assertEquals("0.00", app.text("text16"));
        app.click("text7");
        app.waitForActivity(i141Activity.class, 5000);
        OldHost.sees(app, "text2", "手机号：" + phone);
        app.current().finish();
        app.click("text10");
        app.waitForActivity(CarManagerActivity.class, 5000);
        app.rows("listview", 1);
        OldHost.item(app, "listview", 0);
        app.waitForActivity(CarDetailActivity.class, 5000);
        OldHost.sees(app, "car_name", "丰田 普拉多 2700 TX");
        // Two finishes, first CarDetailActivity and then CarManagerActivity, bring the tab host
        // back to the top.
        app.current().finish();
        app.current().finish();
        app.waitForActivity(IndexActivity.class, 5000);
        // exit must both end the session and clear Uname from the Account preferences; both are
        // checked below.
        app.click("exit");
        app.waitForActivity(LoginActivity.class, 5000);
        assertTrue(app.waitFor(() -> !APIConnection.is_logged_in(), 5000));
        assertEquals(null, AppDriver.app().getSharedPreferences("Account", Context.MODE_PRIVATE)
                .getString("Uname", null));
    }

    /** My bought cars: a shipped order shows its carrier, a paid one is refunded. */
    @Test
    public void myGarageLogisticsAndRefund() {
        // The seller publishes and the car is approved. Then a second, new account logs in and
        // orders it twice, so the buyer holds two paid orders of one car.
        String seller = OldHost.login(app);
        String car = car();
        String buyer = OldHost.login(app);
        String shipped = paidOrder(car);
        String paid = paidOrder(car);
        // findsendcar must go as the seller, so the session switches back for it and then to the
        // buyer for the screens.
        OldHost.login(app, seller);
        OldHost.act(app, "findsendcar", "id", shipped, "company", "顺达物流", "name", "赵师傅", "phone", "13700001111",
                "number", "津A12345");
        OldHost.login(app, buyer);

        OldHost.open(app, 3, "text9", MyGarageActivity.class);
        // Of the three children, index 1 is the unshipped paid order, whose carrier entry text3 is
        // hidden, and index 2 is the shipped one.
        ViewGroup rows = app.rows("expandlistview", 3);
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.text3).getVisibility());
        // Opens the carrier dialog of the shipped order. Its fields show what findsendcar stored:
        // the company and the phone.
        tap(rows.getChildAt(2), R.id.text3);
        OldHost.sees(app, "edit1", "顺达物流");
        assertEquals("13700001111", app.text("edit3"));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();

        // The rows are looked up again after the dialog rather than reused from before it.
        rows = app.rows("expandlistview", 3);
        assertEquals("申请退款", text(rows.getChildAt(1), R.id.text2));
        tap(rows.getChildAt(1), R.id.text2);
        // A reason and an amount of 500. The refund screen shows the amount as 500.00, and the
        // store keeps the reason as comment under the order's refund object.
        app.type("edit1", "不想要了", "edit2", "500");
        app.click("submit");
        app.waitForActivity(RefundActivity.class, 5000);
        OldHost.sees(app, "text8", "退款金额：500.00");
        assertEquals("退款状态：退款中", app.text("text1"));
        assertEquals("不想要了", Ctx.s(store().get("buyorders", paid).getAsJsonObject("refund"), "comment"));
    }

    /** My sold cars: a paid order is shipped with its carrier. */
    @Test
    public void mySoldCarIsShipped() {
        // The seller publishes, a fresh buyer pays one order, then the seller logs back in to ship
        // it.
        String seller = OldHost.login(app);
        String car = car();
        OldHost.login(app);
        String id = paidOrder(car);
        OldHost.login(app, seller);

        OldHost.open(app, 3, "text11", MySaleCarList.class);
        // Of the two children, index 1 is the paid order, offering 发货.
        View row = app.rows("expandlistview", 2).getChildAt(1);
        assertEquals("发货", text(row, R.id.text2));
        tap(row, R.id.text2);
        app.waitForActivity(i157Activity.class, 5000);
        assertEquals("订单号：" + id, app.text("text4"));
        // An empty submit is refused at the first check, the carrier's company name.
        app.click("submit");
        assertEquals("请填写物流公司名称!", AppDriver.toast());
        app.type("edit1", "顺达物流", "edit2", "赵师傅", "edit3", "13700001111", "edit4", "津A12345");
        app.click("submit");
        assertTrue(app.waitFor(() -> "操作成功".equals(AppDriver.toast()), 5000));
        JsonObject o = store().get("buyorders", id);
        // Shipping sets the order's code to 03 and stores the carrier under logistics, including
        // the plate number.
        assertEquals("03", Ctx.s(o, "code"));
        assertEquals("津A12345", Ctx.s(o.getAsJsonObject("logistics"), "number"));
    }

    /** The old wallet: a withdrawal to a picked bank lowers the balance. */
    @Test
    public void walletWithdrawal() {
        // accountId turns the phone returned by login into the account id the wallet is keyed on.
        String me = accountId(OldHost.login(app));
        // Credits 500 straight in the store, with no screen involved, so the wallet opens showing
        // 500.00(元).
        WalletActs.trade(store(), me, new BigDecimal("500"), "充值", null);
        OldHost.open(app, 3, "text17", MyWalletActivity.class);
        OldHost.sees(app, "text1", "500.00(元)");
        // A submit before a bank is picked is refused.
        app.click("submit");
        assertEquals("请选择收款方式!", AppDriver.toast());
        app.click("layout1");
        app.waitForActivity(BankListActivity.class, 5000);
        app.rows("listview", 1);
        app.click("listview[0]");
        app.waitForActivity(MyWalletActivity.class, 5000);
        assertEquals("中国工商银行", app.text("text3"));
        // Withdraws 200 of the 500. After the request is submitted and the app returns to the tab
        // host, the stored balance reads 300.00.
        app.type("edit1", "王先生", "edit2", "6222000011112222", "edit3", "200");
        app.click("submit");
        app.waitForActivity(IndexActivity.class, 5000);
        assertEquals("提现申请已提交", AppDriver.toast());
        assertEquals("300.00", store().account(me).money());
    }
}
