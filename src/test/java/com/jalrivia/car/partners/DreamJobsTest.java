/*
 * Drives the dream-partner screens under Home, 宜车通 and image5, according to the review state of
 * the stored application. The cases are a new applicant, a refused one sent again, and an approved
 * one whose centre shows counts, needs and orders. Data is prepared through Phone acts and store
 * helpers, and advanceDreamOrder moves an order on one stage. Each stage is followed by the act or
 * screen step that stage offers: advance, upload the first payment, advance, fill in the balance,
 * advance, hand over. Helpers open the flow, pick from option dialogs, retry submits while uploads
 * run and read the first recycler row.
 */
package com.jalrivia.car.partners;

import static com.jalrivia.car.AppDriver.accountId;
import static com.jalrivia.car.AppDriver.store;
import static com.jalrivia.car.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;

import com.google.gson.JsonObject;
import com.jalnelia.template.activity.*;
import com.jalrivia.backend.Store;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.AppTest;
import com.jalrivia.car.Phone;
import com.jalrivia.car.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home → 宜车通 → 梦想合伙人, by the review state dreamerquery answers. */
public class DreamJobsTest extends AppTest {

    /**
     * dreamerrequest fields as key/value pairs. Province and city are both 天津 and come back joined
     * on screens: 天津  天津 on the refused form and 天津天津 in the centre.
     */
    private static final Object[] DREAMER = {"corname", "王五", "corphone", "13900001111", "cardid", "1201011990",
            "years", "5", "province", "天津", "city", "天津", "bankid", "6222", "bank", "工商银行", "cardidpositive", "id-a"};

    /**
     * Starts logged in and taps one_car, then image5. Which screen image5 opens depends on the
     * stored state, so the caller names it.
     */
    private <T extends Activity> T open(String phone, Class<T> screen) {
        app.startLoggedIn(phone, "abc123");
        app.click("one_car");
        app.waitForActivity(CustomcenterActivity.class, 5000);
        app.click("image5");
        return app.waitForActivity(screen, 5000);
    }

    /** Taps until the options picker shows (its list may still be loading), then takes the first choice. */
    private void pickFirst(String id) {
        // Each attempt taps again, because the picker only shows once its options have loaded. 确定
        // then accepts the choice it shows first.
        assertTrue(app.waitFor(() -> {
            app.click(id);
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing();
        }, 5000));
        app.clickText("确定");
    }

    /** Taps submit until a tap is not refused by a toast (an upload still runs), then waits for the next screen. */
    private void submitUntil(Class<? extends Activity> next) {
        // A tap during an upload is refused with a toast, so a tap that adds no toast went
        // through. After that, the next screen has up to 10 s.
        assertTrue(app.waitFor(() -> {
            int toasts = ShadowToast.shownToastCount();
            app.click("btn_submit");
            return ShadowToast.shownToastCount() == toasts;
        }, 8000));
        app.waitForActivity(next, 10000);
    }

    /**
     * Adds an order with an earnest of 20000 and returns its id. A new order starts under review
     * as 订单审核 and offers 取消订单.
     */
    private static String order(Phone p) throws Exception {
        return p.act("dorderadd", "carbrand", "丰田 兰德酷路泽", "carsource", "中东版", "color", "白色",
                "supplyprice", "68.5", "price", "66", "earnest", "20000", "earnestid", "e-a").get("id").getAsString();
    }

    /**
     * Reads one field of a dream order straight from the store, as a string.
     */
    private static String get(String orderId, String key) {
        return store().get("dreamorders", orderId).get(key).getAsString();
    }

    /**
     * Text of a view inside the first row of recycler.
     */
    private String row(int id) {
        return text(app.view("recycler[0]"), id);
    }

    @Test
    public void newDreamerAppliesThenSeesTheReviewPage() {
        String phone = AppDriver.newPhone();
        open(phone, ApplyDreamActivity.class);
        // other_layout is absent on the empty form and appears once the application is sent.
        assertNull(app.find("other_layout"));
        app.type("et_name", "王五");
        app.type("et_phone", "13900001111");
        app.type("et_card_no", "1201011990");
        app.type("et_ears", "5");
        app.type("bank_no", "6222");
        app.type("bank_name", "工商银行");
        pickFirst("layout_select_address");
        app.click("btn_submit");
        assertTrue(app.waitFor(() -> app.find("other_layout") != null, 5000));
        JsonObject sent = store().application(accountId(phone), Store.DREAMER);
        assertEquals("02", sent.get("state").getAsString());
        // After a fresh pick, the address line joins province and city with three spaces.
        assertEquals(sent.get("province").getAsString() + "   " + sent.get("city").getAsString(),
                app.text("tv_address"));
        // btn_ok leaves, and image5 reopens the same screen, now with other_layout visible.
        app.click("btn_ok");
        app.click("image5");
        app.waitForActivity(ApplyDreamActivity.class, 5000);
        assertEquals(View.VISIBLE, app.view("other_layout").getVisibility());
    }

    @Test
    public void refusedDreamerApplicationReopensFilledAndIsSentAgain() throws Exception {
        String phone = AppDriver.newPhone();
        new Phone(phone).act("dreamerrequest", DREAMER);
        assertTrue(store().refuseApplication(accountId(phone), Store.DREAMER));
        open(phone, ApplyDreamActivity.class);
        assertEquals(View.VISIBLE, app.view("layout_refuse").getVisibility());
        assertEquals("王五", app.text("et_name"));
        // Two spaces here, unlike the three after a fresh pick.
        assertEquals("天津  天津", app.text("tv_address"));
        // Only years changes, from 5 to 6. The resend stores 6 and goes back to state 02.
        app.type("et_ears", "6");
        app.click("btn_submit");
        assertTrue(app.waitFor(() -> app.find("other_layout") != null, 5000));
        JsonObject sent = store().application(accountId(phone), Store.DREAMER);
        assertEquals("02", sent.get("state").getAsString());
        assertEquals("6", sent.get("years").getAsString());
    }

    @Test
    public void centreShowsProfileCountsAndFinishedTrade() throws Exception {
        String phone = AppDriver.newPhone();
        // One need and two orders. Only done is advanced three times, with the first-payment,
        // balance and handover acts in between, so the centre shows 1 need, 2 orders and 已完成1单.
        Phone p = Phone.approved(phone, "dreamerrequest", DREAMER);
        p.act("drequirementadd", "carbrand", "奔驰", "province", "天津", "city", "天津", "date", "2024-06-01 10:00");
        String done = order(p);
        order(p);
        assertTrue(store().advanceDreamOrder(done));
        p.act("dorderone", "id", done, "oneid", "one-a");
        assertTrue(store().advanceDreamOrder(done));
        // The balance money 46 shows on the trade detail as 尾款全款：46 万.
        p.act("dordersecond", "id", done, "subtype", "尾款全款", "money", "46", "insurance", "0.8", "secondid", "b");
        assertTrue(store().advanceDreamOrder(done));
        p.act("dorderthird", "id", done, "carx", "津A12345", "cary", "JTMHV05J804000001");
        open(phone, DreamCenterActivity.class);
        assertTrue(app.waitFor(() -> "王五".equals(app.text("name")), 5000));
        assertEquals("5年经验", app.text("year"));
        assertEquals("天津天津", app.text("address"));
        assertEquals("1", app.text("need_num"));
        assertEquals("2", app.text("order_num"));
        assertEquals("已完成1单", app.text("end_order_num"));
        // The single row is the finished trade.
        app.rows("recycler", 1);
        app.click("recycler[0]");
        app.waitForActivity(TradeDetailActivity.class, 5000);
        assertTrue(app.waitFor(() -> app.text("tv_car").equals("成交车型：丰田 兰德酷路泽"), 5000));
        assertEquals("尾款全款：46 万", app.text("tv_balance"));
        assertEquals("车牌号：津A12345", app.text("tv_carx"));
    }

    @Test
    public void postedNeedIsListed() throws Exception {
        String phone = AppDriver.newPhone();
        Phone.approved(phone, "dreamerrequest", DREAMER);
        open(phone, DreamCenterActivity.class);
        app.click("iv_right");
        app.click("create");
        app.waitForActivity(SendNeedActivity.class, 5000);
        app.click("btn_submit");
        // A submit before the car type is chosen is refused with 请输入您的意向车型.
        assertEquals("请输入您的意向车型", AppDriver.toast());
        app.click("layout_select_type");
        app.pickCar();
        app.waitForActivity(SendNeedActivity.class, 5000);
        pickFirst("layout_area");
        app.click("layout_time");
        app.click("confirm");
        app.click("btn_submit");
        app.waitForActivity(DreamCenterActivity.class, 5000);
        assertTrue(app.waitFor(() -> "1".equals(app.text("need_num")), 5000));
        JsonObject need = AppDriver.mine("needs", phone).get(0);
        app.click("need_layout");
        app.waitForActivity(MyNeedListActivity.class, 5000);
        app.rows("recycler", 1);
        assertEquals(need.get("carbrand").getAsString(), row(R.id.name));
        // A new need is listed as 待确认, under the car brand stored with it.
        assertEquals("待确认", row(R.id.status));
    }

    @Test
    public void addedOrderWaitsForReview() throws Exception {
        String phone = AppDriver.newPhone();
        // The image put as earnest is in place before the photo pick, and the order's earnestid
        // must name a stored file.
        AppDriver.putImage("earnest", Color.RED);
        Phone.approved(phone, "dreamerrequest", DREAMER);
        open(phone, DreamCenterActivity.class);
        app.click("iv_right");
        app.click("add_order");
        app.waitForActivity(AddDreamOrderActivity.class, 5000);
        app.type("tv_type_car", "路虎 揽胜 3.0T");
        pickFirst("layout_select_address");
        app.type("et_color", "卡帕索蓝");
        app.type("et_price", "158");
        app.type("et_supplyprice", "150");
        app.type("et_orderprice", "50000");
        app.click("iv_photo");
        app.pickImages(0);
        submitUntil(ResultActivity.class);
        assertEquals("后台会尽快对订单进行审核！", app.text("tips_text2"));
        JsonObject o = AppDriver.mine("dreamorders", phone).get(0);
        assertEquals("订单审核", o.get("status").getAsString());
        assertEquals("中东版", o.get("carsource").getAsString());
        // The stored price is 150, the value typed into et_supplyprice, not the 158 typed into
        // et_price.
        assertEquals("150", o.get("price").getAsString());
        assertNotNull(store().file(o.get("earnestid").getAsString()));
        app.click("tips_confirm");
        app.waitForActivity(DreamCenterActivity.class, 5000);
        assertTrue(app.waitFor(() -> "1".equals(app.text("order_num")), 5000));
    }

    @Test
    public void orderIsWorkedThroughToHandover() throws Exception {
        String phone = AppDriver.newPhone();
        AppDriver.putImage("voucher", Color.YELLOW);
        String oid = order(Phone.approved(phone, "dreamerrequest", DREAMER));
        // After one advance, the row offers 上传首付凭证. Picking the image uploads it, shows
        // ResultActivity, and leaves oneid naming a stored file.
        assertTrue(store().advanceDreamOrder(oid));
        open(phone, DreamCenterActivity.class);
        app.click("order_layout");
        app.waitForActivity(MyDreamOrderActivity.class, 5000);
        app.rows("recycler", 1);
        assertEquals("上传首付凭证", row(R.id.text3));
        app.click("text1");
        app.pickImages(0);
        app.waitForActivity(ResultActivity.class, 5000);
        assertNotNull(store().file(get(oid, "oneid")));

        // The second advance turns the row into 待付尾款 and the detail into 填写尾款信息.
        assertTrue(store().advanceDreamOrder(oid));
        app.click("tips_confirm");
        app.waitForActivity(MyDreamOrderActivity.class, 5000);
        assertTrue(app.waitFor(() -> "待付尾款".equals(row(R.id.status)), 5000));
        app.click("recycler[0]");
        app.waitForActivity(DreamOrderDetailActivity.class, 5000);
        assertTrue(app.waitFor(() -> "填写尾款信息".equals(app.text("text19")), 5000));
        app.click("text19");
        app.waitForActivity(PayBalanceActivity.class, 5000);
        app.click("layout1");
        app.type("edit1", "46");
        app.type("edit3", "0.8");
        app.click("iv_hand_in_front_of_id_card");
        app.pickImages(0);
        submitUntil(DreamOrderDetailActivity.class);
        // After the balance form is sent, the stored subtype is 尾款全款.
        assertEquals("尾款全款", get(oid, "subtype"));

        // The third advance turns the row into 待交车, and the detail's action reads 交  车 with two
        // spaces.
        assertTrue(store().advanceDreamOrder(oid));
        app.click("iv_back");
        app.waitForActivity(MyDreamOrderActivity.class, 5000);
        assertTrue(app.waitFor(() -> "待交车".equals(row(R.id.status)), 5000));
        app.click("recycler[0]");
        app.waitForActivity(DreamOrderDetailActivity.class, 5000);
        assertTrue(app.waitFor(() -> "交  车".equals(app.text("text19")), 5000));
        app.click("text19");
        // Plate and VIN are entered, and confirm completes the order: 已完成 in the store, with the
        // detail showing 尾款：46万 and the plate.
        app.type("edit1", "津A12345");
        app.type("edit2", "JTMHV05J804000001");
        app.click("confirm");
        assertTrue(app.waitFor(() -> "订单已完成".equals(app.text("status")), 5000));
        assertEquals("已完成", get(oid, "status"));
        assertEquals("尾款：46万", app.text("text14"));
        assertEquals("车牌号：津A12345", app.text("text17"));
    }

    @Test
    public void orderUnderReviewIsCancelledFromTheList() throws Exception {
        String phone = AppDriver.newPhone();
        String oid = order(Phone.approved(phone, "dreamerrequest", DREAMER));
        open(phone, DreamCenterActivity.class);
        app.click("order_layout");
        app.waitForActivity(MyDreamOrderActivity.class, 5000);
        app.rows("recycler", 1);
        // Under review, the row's action reads 取消订单. Clicking text1 marks the order 已取消 both in
        // the row and in the store.
        assertEquals("取消订单", row(R.id.text3));
        app.click("text1");
        assertTrue(app.waitFor(() -> "已取消".equals(row(R.id.status)), 5000));
        assertEquals("已取消", get(oid, "status"));
    }

    @Test
    public void allTabShowsTheOrderAgainAfterGoingTabByTabToTab3AndBack() throws Exception {
        String phone = AppDriver.newPhone();
        order(Phone.approved(phone, "dreamerrequest", DREAMER));
        open(phone, DreamCenterActivity.class);
        app.click("order_layout");
        MyDreamOrderActivity orders = app.waitForActivity(MyDreamOrderActivity.class, 5000);
        app.rows("recycler", 1);
        // Tab by tab to 待付尾款: the pager drops the view of 全部 on the way and builds it again on the way back.
        for (int tab = 1; tab <= 3; tab++) {
            app.click("tab_layout[0][" + tab + "]");
        }
        app.clickText("全部");
        // The 全部 fragment is looked up by the tag FragmentPagerAdapter gives it, android:switcher:
        // plus the pager id and :0, so the check reads the rebuilt view.
        View all = orders.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0").getView();
        assertTrue(app.waitFor(() -> "订单审核".equals(text(all.findViewById(R.id.recycler), R.id.status)), 5000));
    }
}
