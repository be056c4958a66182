/*
 * Walks a partner through reserving a stock car and paying its deposit by uploading a transfer
 * voucher, checking the screens and the bookorders record at each step. Phone.partner prepares the
 * account before the partner centre opens. The booking id read from the store after btn_pay links
 * the UI flow to OrderActs.confirmTransfer, which confirms the transfer. The status goes from 待付款,
 * to 支付审核中 with a stored paypic, to 待发货.
 */
package com.jalrivia.car.buying;

import static com.jalrivia.car.AppDriver.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.jalnelia.template.activity.NewCarDetailsActivity;
import com.jalnelia.template.activity.NewReserveCarActivity;
import com.jalnelia.template.activity.ShuntingPayActivity;
import com.jalnelia.template.activity.VehicleSourceActivity;
import com.jalrivia.backend.Ctx;
import com.jalrivia.backend.OrderActs;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.AppTest;
import com.jalrivia.car.Phone;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A partner reserves a stock car and pays by a bank-transfer voucher. */
public class ReserveTest extends AppTest {

    @Test
    public void aReservationIsPaidByVoucherAndTheOperatorConfirmsTheTransfer() throws Exception {
        String phone = AppDriver.newPhone();
        Phone.partner(phone);
        app.openPartnerCentre(phone);
        app.click("layout_vehicle_source");
        app.waitForActivity(VehicleSourceActivity.class, 5000);
        app.clickText("丰田 兰德酷路泽 4000 GXR");
        app.waitForActivity(NewCarDetailsActivity.class, 5000);
        app.click("ycb_order_layout");
        app.waitForActivity(NewReserveCarActivity.class, 5000);
        // The price loads asynchronously; 66.00 万 is the price of one car.
        assertTrue(app.waitFor(() -> "￥66.00万".equals(app.text("tv_price")), 5000));
        app.type("et_name", "赵经理");
        app.type("et_phone", phone);
        app.type("et_address_detail", "港城大道1号");

        app.waitMs(500);
        app.click("layout_select_address");
        app.clickText("确定");
        // The address picker, confirmed with its default selection, gives 广东广州.
        assertEquals("广东广州", app.text("tv_select_address"));
        app.click("layout_insurance");
        app.clickText("确定");
        // Confirming the insurance picker without a change leaves 全款预定.
        assertEquals("全款预定", app.text("tv_insurance_type"));
        app.click("iv_add_num");
        // One tap on the add button doubles the total from 66.0 to 132.0 万, that is, two cars.
        assertEquals("￥132.0万", app.text("tv_money"));
        app.click("btn_pay");

        // The booking is stored unpaid; the pay screen shows where to transfer its deposit.
        app.waitForActivity(ShuntingPayActivity.class, 5000);
        // The phone is new, so the only booking filtered by it is at index 0.
        List<JsonObject> mine = AppDriver.mine("bookorders", phone);
        String id = Ctx.s(mine.get(0), "id");
        // The whole total, 132.00, is stored as the earnest, with two decimals.
        assertEquals("132.00 待付款", Ctx.s(mine.get(0), "earnest") + " " + Ctx.s(mine.get(0), "status"));
        assertTrue(app.waitFor(() -> "￥132.00万".equals(app.text("tv_earnest")), 5000));
        assertEquals("中国银行天津滨海分行", app.text("tv_bank"));

        // Without a voucher nothing is sent.
        app.click("login_confirm");
        assertEquals("未选择支付凭证", AppDriver.toast());

        // Puts an image named transfer where the picker finds it; pickImages(0) then selects the
        // first image.
        AppDriver.putImage("transfer", 0xFF336699);
        app.click("iv_photo");
        app.waitForActivity(ImageGridActivity.class, 5000);
        app.pickImages(0);
        // Confirming is refused until the upload has come back; the first confirm not refused sends the voucher.
        assertTrue(app.waitFor(() -> {
            // Without the reset, toast() could return the refusal left by an earlier click, and
            // the loop would keep seeing it.
            ShadowToast.reset();
            app.click("login_confirm");
            return !"未选择支付凭证".equals(AppDriver.toast());
        }, 10000));

        // Paid: both screens close on PaySuccessEvent, the booking waits for the operator.
        app.waitForActivity(NewCarDetailsActivity.class, 5000);
        assertEquals("支付成功", AppDriver.toast());
        JsonObject booking = store().get("bookorders", id);
        assertEquals("支付审核中", Ctx.s(booking, "status"));
        // A non-null file shows that the uploaded voucher is kept in the store under the paypic
        // reference.
        assertTrue(store().file(Ctx.s(booking, "paypic")) != null);
        // confirmTransfer returns true for this booking; the record is then read again from the
        // store to see the result.
        assertTrue(OrderActs.confirmTransfer(store(), id));
        booking = store().get("bookorders", id);
        assertEquals("待发货 确认到账", Ctx.s(booking, "status") + " " + Ctx.s(booking, "auditcontent"));
    }
}
