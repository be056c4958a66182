package com.jalrivia.car.buying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.google.gson.JsonObject;
import com.jalnelia.template.activity.NewCarDetailsActivity;
import com.jalnelia.template.activity.NewReserveCarActivity;
import com.jalnelia.template.activity.ShuntingPayActivity;
import com.jalnelia.template.activity.VehicleSourceActivity;
import com.jalrivia.backend.Ctx;
import com.jalrivia.backend.OrderActs;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.AppTest;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;

/** J24: a partner reserves a stock car and pays by a bank-transfer voucher. */
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi") //SNAP
public class ReserveTest extends AppTest {

    @Test
    public void aReservationIsPaidByVoucherAndTheOperatorConfirmsTheTransfer() throws Exception {
        String phone = AppDriver.newPhone();
        Buying.partner(phone);
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        Buying.openCenter(app, phone);
        app.click("layout_vehicle_source");
        app.waitForActivity(VehicleSourceActivity.class, 5000);
        assertTrue(app.waitFor(() -> Buying.withText(app.current().getWindow().getDecorView(),
                "丰田 兰德酷路泽 4000 GXR") != null, 8000));
        Buying.tapText(app, "丰田 兰德酷路泽 4000 GXR");
        app.waitForActivity(NewCarDetailsActivity.class, 5000);
        app.click("ycb_order_layout");
        app.waitForActivity(NewReserveCarActivity.class, 5000);
        assertTrue(app.waitFor(() -> "￥66.00万".equals(app.text("tv_price")), 5000));
        app.type("et_name", "赵经理");
        app.type("et_phone", phone);
        app.type("et_address_detail", "港城大道1号");

        app.waitMs(500);
        app.click("layout_select_address");
        Buying.pick(app, 3, 0);
        assertEquals("天津天津", app.text("tv_select_address"));
        app.click("layout_insurance");
        Buying.pick(app, 2);
        assertEquals("订金预定(10%)", app.text("tv_insurance_type"));
        app.click("iv_add_num");
        assertEquals("￥13.2万", app.text("tv_money"));
        Snap.png(app.current(), "j24-1-form");
        app.click("btn_pay");

        // The booking is stored unpaid; the pay screen shows where to transfer its deposit.
        ShuntingPayActivity pay = app.waitForActivity(ShuntingPayActivity.class, 5000);
        String me = Buying.accountId(phone);
        List<JsonObject> mine = Buying.store().find("bookorders", o -> me.equals(Ctx.s(o, "account_id")));
        assertEquals(1, mine.size());
        String id = Ctx.s(mine.get(0), "id");
        assertEquals("13.20", Ctx.s(mine.get(0), "earnest"));
        assertEquals("待付款", Ctx.s(mine.get(0), "status"));
        assertTrue(app.waitFor(() -> "￥13.20万".equals(app.text("tv_earnest")), 5000));
        assertEquals("中国银行天津滨海分行", app.text("tv_bank"));

        // Without a voucher nothing is sent.
        app.click("login_confirm");
        assertEquals("未选择支付凭证", AppDriver.toast());

        AppDriver.putImage("transfer", 0xFF336699);
        app.click("iv_photo");
        app.waitForActivity(ImageGridActivity.class, 5000);
        app.pickImages(0);
        Field fid = ShuntingPayActivity.class.getDeclaredField("fid");
        fid.setAccessible(true);
        assertTrue(app.waitFor(() -> {
            try {
                return fid.get(pay) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }, 10000));
        Snap.png(app.current(), "j24-2-pay");
        app.click("login_confirm");

        // Paid: both screens close on PaySuccessEvent, the booking waits for the operator.
        app.waitForActivity(NewCarDetailsActivity.class, 5000);
        assertEquals("支付成功", AppDriver.toast());
        JsonObject booking = Buying.store().get("bookorders", id);
        assertEquals("支付审核中", Ctx.s(booking, "status"));
        assertTrue(Buying.store().file(Ctx.s(booking, "paypic")) != null);
        assertTrue(OrderActs.confirmTransfer(Buying.store(), id));
        assertEquals("待发货", Ctx.s(Buying.store().get("bookorders", id), "status"));
        assertEquals("确认到账", Ctx.s(Buying.store().get("bookorders", id), "auditcontent"));
    }
}
