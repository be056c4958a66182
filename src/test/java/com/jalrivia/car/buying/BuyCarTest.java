/*
 * Drives the fixed-price car purchase from the home screen through the buy form and its option
 * pickers to the pay sheet, then checks the stored order and the order detail screen. One test
 * completes a deposit payment through the WeChat steps in Buying.payByWeChat. The other lets the
 * Alipay path return unpaid and then cancels the order from its detail screen. Both tests find the
 * created order with mine("buyorders", phone), so each one depends on using a fresh phone.
 */
package com.jalrivia.car.buying;

import static com.jalrivia.car.AppDriver.mine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonObject;
import com.jalnelia.template.activity.BuyModeActivity;
import com.jalnelia.template.activity.NewBuyCarActivity;
import com.jalnelia.template.activity.NewCarDetailsActivity;
import com.jalnelia.template.activity.OrderDetailActivity;
import com.jalnelia.template.activity.SelectInsuranceActivity;
import com.jalrivia.backend.Ctx;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.AppTest;

import java.util.List;

import org.junit.Test;

/** Buy a car at its fixed price and pay the deposit. */
public class BuyCarTest extends AppTest {

    /** Start → home → the first car → 一口价购车, with name and phone typed in. */
    private void openBuyForm(String phone) {
        app.startLoggedIn(phone, "abc123");
        // Waits for the home list to fill in the first car's name before tapping it.
        app.waitFor(() -> app.find("car_name") != null && !app.text("car_name").isEmpty(), 8000);
        app.tap(app.view("car_name"));
        app.waitForActivity(NewCarDetailsActivity.class, 5000);
        assertTrue(app.waitFor(() -> app.find("order_layout") != null, 5000));
        app.click("order_layout");
        app.waitForActivity(NewBuyCarActivity.class, 5000);
        // The buy form must name this exact car, which confirms that the first home entry was the
        // one opened.
        assertTrue(app.waitFor(() -> app.text("tv_name").equals("丰田 兰德酷路泽 4000 GXR"), 5000));
        app.type("et_name", "张三");
        app.type("et_phone", phone);
    }

    @Test
    public void aBankLoanBuyPaysItsDepositByWeChatAndEndsOnThePaidOrder() {
        String phone = AppDriver.newPhone();
        openBuyForm(phone);

        app.click("layout_select_address");
        app.waitForActivity(BuyModeActivity.class, 5000);
        // The buy-mode list is checked for three rows before a row is clicked.
        app.rows("recycler2", 3);
        // Row 1 of the buy modes is the bank loan through the construction bank, as the assertion
        // after returning shows.
        app.click("recycler2[1]");
        app.click("btn_ok");
        app.waitForActivity(NewBuyCarActivity.class, 5000);
        assertEquals("银行贷款(中国建设银行)", app.text("tv_select_address"));

        app.click("layout_insurance");
        app.waitForActivity(SelectInsuranceActivity.class, 5000);
        app.rows("recycler", 3);
        app.click("recycler[1]");
        app.click("btn_ok");
        app.waitForActivity(NewBuyCarActivity.class, 5000);
        assertEquals("平安车险", app.text("tv_insurance_type"));

        // One tap on iv_add_num raises the shown amount to ￥2000; the pay sheet later shows the
        // same deposit as ¥2000.00.
        app.click("iv_add_num");
        assertEquals("￥2000", app.text("tv_money"));
        app.click("btn_pay");

        // The order is stored unpaid and the pay sheet asks for its deposit.
        assertTrue(app.waitFor(() -> mine("buyorders", phone).size() == 1 && app.find("layout_wx_pay") != null, 5000));
        JsonObject order = mine("buyorders", phone).get(0);
        // The four stored fields are joined with spaces so one assertion shows them all: car id,
        // earnest, insurer and code.
        assertEquals("car1 2000.00 平安车险 01", Ctx.s(order, "carid") + " " + Ctx.s(order, "earnest") + " "
                + Ctx.s(order, "baoxian") + " " + Ctx.s(order, "code"));
        assertEquals("¥2000.00", app.text("tv_money"));

        Buying.payByWeChat(app, Ctx.s(order, "id"));

        app.waitForActivity(OrderDetailActivity.class, 5000);
        // After the WeChat response the order detail screen has to switch to in progress and wait
        // for the merchant.
        assertTrue(app.waitFor(() -> app.text("status").equals("进行中"), 5000));
        assertEquals("等待商家完成购车手续", app.text("des"));
        assertEquals("银行贷款(中国建设银行)", app.text("text3"));
        assertEquals("微信", app.text("text14"));
        // The paid order has no text16 view at all.
        assertEquals(null, app.find("text16"));
    }

    @Test
    public void alipayAnswersUnpaidAndTheUnpaidOrderIsCancelled() {
        String phone = AppDriver.newPhone();
        openBuyForm(phone);
        app.click("layout_select_address");
        app.waitForActivity(BuyModeActivity.class, 5000);
        app.rows("recycler2", 3);
        // This time the full-purchase layout is chosen instead of a list row.
        app.click("layout_full_vehicle_purchase");
        app.click("btn_ok");
        app.waitForActivity(NewBuyCarActivity.class, 5000);
        assertEquals("全款购车", app.text("tv_select_address"));
        app.click("btn_pay");
        assertTrue(app.waitFor(() -> app.find("layout_ali_pay") != null, 5000));
        // The Alipay option is on the sheet, and btn_ok is pressed without choosing WeChat.
        app.click("btn_ok");

        // No Alipay here: payV2 answers with a failure status; the order screen opens unpaid.
        app.waitForActivity(OrderDetailActivity.class, 10000);
        assertTrue(app.waitFor(() -> app.text("status").equals("待付款"), 5000));
        assertEquals("等待支付订金", app.text("des"));
        assertEquals("支付", app.text("text17"));
        assertEquals(View.VISIBLE, app.view("text15").getVisibility());
        // Whatever the toast says, it must not report a successful payment.
        assertTrue(!"支付成功".equals(AppDriver.toast()));
        JsonObject order = mine("buyorders", phone).get(0);
        assertEquals("01", Ctx.s(order, "code"));
        List<JsonObject> pays = AppDriver.store().find("payments", p -> Ctx.s(order, "id").equals(Ctx.s(p, "orderid")));
        // The payment record shows Alipay, still unpaid, for 1000.00; iv_add_num was not tapped
        // here, whereas the WeChat test took the amount to 2000.
        assertEquals("支付宝 待支付 1000.00", Ctx.s(pays.get(0), "way") + " " + Ctx.s(pays.get(0), "state")
                + " " + Ctx.s(pays.get(0), "money"));

        // The buyer cancels the unpaid order; the screen closes after the message.
        app.click("text15");
        // Cancelling moves the order's stored code to 05.
        assertTrue(app.waitFor(() -> "05".equals(Ctx.s(mine("buyorders", phone).get(0), "code")), 5000));
        assertEquals("取消成功", app.text("dialog_result_message"));
        // After the cancel message, the detail screen closes back to the car details.
        app.waitForActivity(NewCarDetailsActivity.class, 5000);
    }
}
