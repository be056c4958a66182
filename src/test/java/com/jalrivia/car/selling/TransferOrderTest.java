package com.jalrivia.car.selling;

import static com.jalrivia.car.AppDriver.store;
import static com.jalrivia.car.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalnelia.template.activity.ShuntingOrderActivity;
import com.jalnelia.template.activity.ShuntingPayActivity;
import com.jalnelia.template.activity.WaitPayGoodsActivity;
import com.jalrivia.backend.OrderActs;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.Phone;
import com.jalrivia.car.R;
import com.jalrivia.car.buying.Buying;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.lang.reflect.Field;

import org.junit.Test;

/** The partner's transfer orders (cars reserved from YCB stock). */
public class TransferOrderTest extends PartnerTest {

    private String status(String id) {
        return store().get("bookorders", id).get("status").getAsString();
    }

    /** Partner centre → 调车订单: the first row of the 全部 tab, once it has that status. */
    private View firstOrder(String status) {
        app.click("layout_shunting_order");
        ShuntingOrderActivity orders = app.waitForActivity(ShuntingOrderActivity.class, 5000);
        RecyclerView all = (RecyclerView) orders.getSupportFragmentManager().getFragments().get(0)
                .getView().findViewById(R.id.recycler);
        app.waitFor(() -> all.getChildCount() > 0 && status.equals(text(all.getChildAt(0), R.id.tv_state)), 8000);
        assertEquals(status, text(all.getChildAt(0), R.id.tv_state));
        return all.getChildAt(0);
    }

    /** The partner reserves a stock car; the transfer order's id. */
    private static String reserve(Phone partner) throws Exception {
        return partner.act("ycbcarrequest", "id", "car1", "name", "赵经理", "phone", partner.phone,
                "province", "天津", "city", "天津", "address", "港城大道1号", "way", "订金预定(10%)",
                "type", "normal", "earnest", 6.6f, "buynumber", "1").get("id").getAsString();
    }

    /** The unpaid order on top of 调车订单 → 支付. */
    private ShuntingPayActivity openPay() {
        app.tap(firstOrder("待付款"));
        app.waitForActivity(WaitPayGoodsActivity.class, 5000);
        app.waitFor(() -> "¥6.60万".equals(app.text("tv_sure_price")), 8000);
        app.click("tv_pay");
        return app.waitForActivity(ShuntingPayActivity.class, 5000);
    }

    /** The system recreates 调车订单: its 待付款 tab still lists only the unpaid order. */
    @Test
    public void aRecreatedOrderListKeepsItsTabs() throws Exception {
        String phone = AppDriver.newPhone();
        Phone partner = Phone.partner(phone);
        partner.act("bookordercancel", "id", reserve(partner));
        reserve(partner);
        app.openPartnerCentre(phone);
        firstOrder("待付款");
        app.recreate();
        assertEquals("待付款", text(Buying.page(app, R.id.id_viewpager, 1, 1).getChildAt(0), R.id.tv_state));
    }

    /** The order is cancelled on another phone while its pay screen is open: the voucher is refused, and why shows. */
    @Test
    public void aVoucherForACancelledOrderShowsWhyItIsRefused() throws Exception {
        String phone = AppDriver.newPhone();
        Phone partner = Phone.partner(phone);
        String id = reserve(partner);
        app.openPartnerCentre(phone);
        ShuntingPayActivity pay = openPay();
        partner.act("bookordercancel", "id", id);
        sendVoucher(pay);
        assertTrue(app.waitFor(() -> "该订单无需支付".equals(AppDriver.toast()), 8000));
    }

    @Test
    public void aTransferOrderIsPaidByVoucherShippedAndReceived() throws Exception {
        String phone = AppDriver.newPhone();
        String id = reserve(Phone.partner(phone));
        app.openPartnerCentre(phone);
        sendVoucher(openPay());
        app.waitFor(() -> "支付审核中".equals(status(id)), 8000);
        assertEquals("支付审核中", status(id));

        // The operator confirms the transfer and ships the car; the partner confirms receipt.
        OrderActs.confirmTransfer(store(), id);
        OrderActs.shipBooking(store(), id, "津沪汽车快运", "JH0001");
        app.waitForActivity(ShuntingOrderActivity.class, 5000).onBackPressed();
        View row = firstOrder("待收货");
        assertEquals("确认收货", text(row, R.id.tv_pay));
        app.tap(row.findViewById(R.id.tv_pay));
        app.click("right_txt");
        app.waitFor(() -> "已完成".equals(status(id)), 8000);
        assertEquals("已完成", status(id));
    }

    /** Picks a voucher and, once its upload has come back with a fid, sends it. */
    private void sendVoucher(ShuntingPayActivity pay) throws Exception {
        AppDriver.putImage("voucher", 0xFF999999);
        app.click("iv_photo");
        app.waitForActivity(ImageGridActivity.class, 5000);
        app.pickImages(0);
        // The voucher is sent once its upload has come back with a fid.
        Field fid = ShuntingPayActivity.class.getDeclaredField("fid");
        fid.setAccessible(true);
        app.waitFor(() -> {
            try {
                return fid.get(pay) != null && !fid.get(pay).toString().isEmpty();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }, 10000);
        app.click("login_confirm");
    }
}
