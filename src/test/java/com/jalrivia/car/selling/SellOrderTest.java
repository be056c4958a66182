package com.jalrivia.car.selling;

import static com.jalrivia.car.AppDriver.store;
import static com.jalrivia.car.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalnelia.template.activity.SellCarFailureActivity;
import com.jalnelia.template.activity.SellOrderActivity;
import com.jalnelia.template.activity.ShowPicActivity;
import com.jalnelia.template.activity.WaitLiftSellCarActivity;
import com.jalrivia.backend.OrderActs;
import com.jalrivia.backend.SellActs;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.Phone;
import com.jalrivia.car.R;
import com.jalrivia.car.buying.Buying;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The orders buyers placed for the partner's cars. */
public class SellOrderTest extends PartnerTest {

    private String seller;
    private String car;
    private Phone buyer;

    /** The partner's car on sale, ordered by a buyer (paid when asked); returns the order id. */
    private String order(boolean paid) throws Exception {
        seller = AppDriver.newPhone();
        car = publish(Phone.partner(seller), "66");
        SellActs.approveCar(store(), car);
        buyer = new Phone(AppDriver.newPhone());
        String id = buy();
        if (paid) {
            buyer.act("alipayinfo", "id", id, "type", OrderActs.TYPE_BUY);
            assertTrue(app.providerPaid(id));
        }
        return id;
    }

    /** The buyer orders the car; the order id. */
    private String buy() throws Exception {
        return buyer.act("findcarrequest", "id", car, "name", "王先生", "phone", "13800138000",
                "buyway", "全款购车", "bankname", "", "baoxian", "", "easybuy", "是", "buynumber", "1",
                "type", "normal", "earnest", "1000.00").get("id").getAsString();
    }

    private String code(String id) {
        return store().get("buyorders", id).get("code").getAsString();
    }

    /** The rows of the 全部 tab of the sell orders on top. */
    private RecyclerView all() {
        return (RecyclerView) ((SellOrderActivity) app.current()).getSupportFragmentManager()
                .getFragments().get(0).getView().findViewById(R.id.recycler);
    }

    /** Partner centre → 售车订单: the first row of the 全部 tab, once it has that status. */
    private View firstOrder(String status) {
        app.click("layout_sell_out");
        app.waitForActivity(SellOrderActivity.class, 5000);
        RecyclerView all = all();
        app.waitFor(() -> all.getChildCount() > 0 && status.equals(text(all.getChildAt(0), R.id.tv_state)), 8000);
        assertEquals(status, text(all.getChildAt(0), R.id.tv_state));
        return all.getChildAt(0);
    }

    @Test
    public void theSellerDoesThePaperworkAndShowsPhotosOfTheCarTaken() throws Exception {
        String id = order(true);
        app.openPartnerCentre(seller);
        app.tap(firstOrder("进行中"));
        app.waitForActivity(WaitLiftSellCarActivity.class, 5000);
        app.waitFor(() -> "手续完成".equals(app.text("tv_pay")), 8000);
        assertEquals("王先生", app.text("tv_person_name"));
        app.click("tv_pay");
        app.click("right_txt");
        app.waitForActivity(SellOrderActivity.class, 8000);
        assertEquals("操作成功", AppDriver.toast());
        assertEquals("03", code(id));

        buyer.act("findackreceive", "id", id);
        // The sale is completed: the deposit is the seller's 销售收入.
        assertEquals("1000.00", store().byPhone(seller).money());
        app.current().onBackPressed();
        View row = firstOrder("已完成");
        app.tap(row.findViewById(R.id.tv_pay));
        app.waitForActivity(ShowPicActivity.class, 5000);
        AppDriver.putImage("taken", 0xFF336699);
        app.click("rv_add_photo[0]");
        app.waitForActivity(ImageGridActivity.class, 5000);
        app.pickImages(0);
        app.waitFor(() -> ((RecyclerView) app.view("rv_add_photo")).getAdapter().getItemCount() == 2, 10000);
        app.click("btn_submit");
        app.waitForActivity(SellOrderActivity.class, 8000);
        assertEquals("晒图成功", AppDriver.toast());
        assertEquals(1, store().get("buyorders", id).getAsJsonArray("lookpictures").size());
        app.waitFor(() -> "查看晒图".equals(text(all().getChildAt(0), R.id.tv_pay)), 8000);
        assertEquals("查看晒图", text(all().getChildAt(0), R.id.tv_pay));
    }

    /** As the seller: partner centre → 售车订单 → the unpaid order on top, once its detail has come. */
    private void openUnpaid() {
        app.openPartnerCentre(seller);
        app.tap(firstOrder("待付款"));
        app.waitForActivity(WaitLiftSellCarActivity.class, 5000);
        app.waitFor(() -> "待付款".equals(app.text("tv_car_title")), 8000);
    }

    /** An unpaid order: the seller cancels it from its detail; it closes. */
    @Test
    public void theSellerCancelsAnUnpaidOrder() throws Exception {
        String id = order(false);
        openUnpaid();
        assertEquals("等待支付订金", app.text("tv_car_state"));
        app.click("tv_cancel_order");
        app.click("right_txt");
        app.waitForActivity(SellOrderActivity.class, 8000);
        assertEquals("取消成功", AppDriver.toast());
        assertEquals("05", code(id));
        app.current().onBackPressed();
        app.tap(firstOrder("已关闭"));
        app.waitForActivity(SellCarFailureActivity.class, 5000);
    }

    /** The buyer cancels first: the seller's cancel is refused, and no 取消成功 shows. */
    @Test
    public void aCancelTheServerRefusesIsNotShownAsDone() throws Exception {
        String id = order(false);
        openUnpaid();
        buyer.act("findcancel", "id", id);
        app.click("tv_cancel_order");
        app.click("right_txt");
        assertTrue(app.waitFor(() -> "订单已支付或已关闭，不能取消".equals(AppDriver.toast()), 8000));
        assertFalse(ShadowToast.showedToast("取消成功"));
    }

    /** The system recreates 售车订单: its 待付款 tab still lists only the unpaid order. */
    @Test
    public void aRecreatedOrderListKeepsItsTabs() throws Exception {
        String closed = order(false);
        buyer.act("findcancel", "id", closed);
        buy();
        app.openPartnerCentre(seller);
        firstOrder("待付款");
        app.recreate();
        assertEquals("待付款", text(Buying.page(app, R.id.id_viewpager, 1, 1).getChildAt(0), R.id.tv_state));
    }
}
