/*
 * Drives the buyer's purchase-order screens end to end: orders are created, paid and advanced
 * through backend acts on Phone, then the Mine tab badges, the MyOrderActivity pager tabs and the
 * order detail are checked against that state. order() returns each new order's id, and code()
 * reads that order's stored code, so a UI action can be checked against the backend (03 before
 * pickup, 04 after). In the first test the backend steps run before the app starts, so the badges
 * already count the orders on first load. The second test needs only one unpaid order and checks
 * that the 全部 page comes back after the pager passes through every tab.
 */
package com.jalrivia.car.buying;

import static com.jalrivia.car.AppDriver.store;
import static com.jalrivia.car.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalnelia.template.activity.MyOrderActivity;
import com.jalnelia.template.activity.OrderDetailActivity;
import com.jalnelia.template.activity.WatchPhotoActivity;
import com.jalrivia.backend.Ctx;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.AppTest;
import com.jalrivia.car.Phone;
import com.jalrivia.car.R;

import org.junit.Test;

/** My purchase orders, by state, from the Mine tab. */
public class MyOrdersTest extends AppTest {

    /**
     * Creates a full-payment order for the given car through the findcarrequest act, with quantity
     * 1 and an earnest of 1000.00, and returns the id from the reply.
     */
    private static String order(Phone buyer, String car, String phone) throws Exception {
        return Ctx.s(buyer.act("findcarrequest", "id", car, "name", "李四", "phone", phone, "buyway", "全款购车",
                "bankname", "", "baoxian", "", "easybuy", "是", "buynumber", "1", "type", "normal",
                "earnest", "1000.00"), "id");
    }

    /**
     * Reads the buyorders record for the id from the store and returns its code, so order state is
     * checked without the UI.
     */
    private static String code(String id) {
        return Ctx.s(store().get("buyorders", id), "code");
    }

    @Test
    public void aPaidOrderIsTakenOverAndItsPhotosShown() throws Exception {
        Phone seller = new Phone(AppDriver.newPhone());
        String phone = AppDriver.newPhone();
        Phone buyer = new Phone(phone);
        // Order a is for a car of the seller's, which is why the seller can act on it at
        // findsendcar.
        String a = order(buyer, Buying.carOf(seller), phone);
        // This second order stays unpaid, so the Mine tab has one unpaid and one waiting order and
        // both badges read 1.
        order(buyer, "car1", phone);
        buyer.act("alipayinfo", "id", a, "type", "buycar");
        assertTrue(app.providerPaid(a));
        seller.act("findsendcar", "id", a);
        // Code 03 is the state that the 待提车 tab lists.
        assertEquals("03", code(a));

        // Mine tab: its badges count my unpaid and waiting orders; 待提车 opens my orders at that tab.
        app.startLoggedIn(phone, "abc123");
        app.click("bottom_menu_layout[3]");
        // The badges fill in asynchronously, so the test waits on order_num3 before reading
        // order_num1.
        assertTrue(app.waitFor(() -> app.find("order_num3") != null && "1".equals(app.text("order_num3")), 5000));
        assertEquals("1", app.text("order_num1"));
        app.click("layout3");
        app.waitForActivity(MyOrderActivity.class, 5000);
        // Page 3 of the pager is the 待提车 list; its last argument is 1 here and 0 at the re-read
        // below, once the order has left that tab.
        RecyclerView waitTake = Buying.page(app, R.id.view_pager, 3, 1);
        View row = waitTake.getChildAt(0);
        assertEquals("待提车", text(row, R.id.status));
        assertEquals("确认提车", text(row, R.id.text3));
        // text1 is the row's confirm-pickup action; waiting for code 04 checks the backend moved
        // before the dialog text is read.
        app.tap(row.findViewById(R.id.text1));
        assertTrue(app.waitFor(() -> "04".equals(code(a)), 5000));
        assertEquals("确认提车成功", app.text("dialog_result_message"));
        // The lists reload: the order moves from 待提车 to 已完成.
        Buying.page(app, R.id.view_pager, 3, 0);
        RecyclerView done = Buying.page(app, R.id.view_pager, 4, 1);
        assertEquals("已完成", text(done.getChildAt(0), R.id.status));

        // A two-byte file is stored and its reference attached to order a as its pickup photo,
        // which makes the detail screen offer 查看晒图.
        String pic = store().putFile("taken.jpg", "image/jpeg", new byte[]{(byte) 0xFF, (byte) 0xD8});
        seller.act("pollpicset", "id", a, "pollpic", new String[]{pic});
        app.tap(done.getChildAt(0));
        app.waitForActivity(OrderDetailActivity.class, 5000);
        assertTrue(app.waitFor(() -> "查看晒图".equals(app.text("text17")), 5000));
        assertEquals("已完成", app.text("status"));
        app.click("text16");
        app.waitForActivity(WatchPhotoActivity.class, 5000);
        // The 1/1 title means the single attached photo is shown.
        assertEquals("1/1", app.text("tv_title"));
    }

    @Test
    public void goingFromDoneBackToAllShowsTheOrdersAgain() throws Exception {
        String phone = AppDriver.newPhone();
        order(new Phone(phone), "car1", phone);
        app.startLoggedIn(phone, "abc123");
        app.click("bottom_menu_layout[3]");
        app.click("order_layout");
        app.waitForActivity(MyOrderActivity.class, 5000);
        Buying.page(app, R.id.view_pager, 0, 1);
        // Tab by tab to 已完成, as a swipe goes: the pager drops the view of 全部 on the way.
        for (int tab = 1; tab <= 4; tab++) {
            // Clicks tabs 1 to 4 of the first tab layout one after another, so each page is passed
            // in turn.
            app.click("tab_layout[0][" + tab + "]");
        }
        Buying.page(app, R.id.view_pager, 4, 0);
        app.clickText("全部");
        // Back on page 0, the rebuilt 全部 list shows the only order, still unpaid.
        RecyclerView all = Buying.page(app, R.id.view_pager, 0, 1);
        assertEquals("待付款", text(all.getChildAt(0), R.id.status));
    }
}
