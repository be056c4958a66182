/*
 * Tests the partner car-search feature. One test publishes a search through the form and pays its
 * deposit by WeChat. One shows the server refusing a search. The rest seed searches through the
 * partner's own requests and then check how the list tabs and detail screens track them. Lists are
 * read with Buying.page, which returns a tab's RecyclerView only after it holds the expected
 * number of rows. Many row and text checks depend on that wait.
 */
package com.jalrivia.car.buying;

import static com.jalrivia.car.AppDriver.mine;
import static com.jalrivia.car.AppDriver.store;
import static com.jalrivia.car.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.jalnelia.template.activity.CarSearchingActivity;
import com.jalnelia.template.activity.EndingSearchCarDetailsActivity;
import com.jalnelia.template.activity.PaySearchCarDetailsActivity;
import com.jalnelia.template.activity.PulishSearchingCarActivity;
import com.jalnelia.template.activity.SearchingCarDetailsActivity;
import com.jalnelia.template.activity.SelectNewCityActivity;
import com.jalnelia.template.activity.VehicleRoutingProtocolActivity;
import com.jalrivia.backend.Ctx;
import com.jalrivia.backend.OrderActs;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.AppTest;
import com.jalrivia.car.Phone;
import com.jalrivia.car.R;

import org.junit.Test;

/** Publish a car search and pay its deposit; track car searches. */
public class CarSearchTest extends AppTest {

    /**
     * Sends the quick-search request as the partner with fixed details and a 1000.00 earnest, and
     * returns the new search's id; only the config differs between searches, so it tells rows
     * apart.
     */
    private static String search(Phone p, String config) throws Exception {
        return Ctx.s(p.act("quicksrhrequest", "carsource", "美规", "carbrand", "丰田", "cartype", "红杉", "carconfig",
                config, "color", "黑色", "region", "天津", "deadline", "现货", "days", "30", "earnest", "1000.00"), "id");
    }

    private RecyclerView page(int n, int rows) {
        // Waits for page n of the search list's view pager to hold exactly that many rows, then
        // returns its list.
        return Buying.page(app, R.id.id_viewpager, n, rows);
    }

    /** As a new partner: partner centre → 寻车 → 发布寻车; the partner's phone. */
    private String openForm() throws Exception {
        String phone = AppDriver.newPhone();
        // The phone is made a partner before login, so the partner centre can be opened with it.
        Phone.partner(phone);
        app.openPartnerCentre(phone);
        app.click("layout_find_car");
        app.waitForActivity(CarSearchingActivity.class, 5000);
        app.click("tv_right");
        app.waitForActivity(PulishSearchingCarActivity.class, 5000);
        return phone;
    }

    /** Fills every field of 发布寻车, searching for that many days. */
    private void fillForm(String phone, String days) {
        app.click("layout_select_address");
        app.clickText("确定");
        app.click("layout_area");
        app.pickCar();
        app.waitForActivity(PulishSearchingCarActivity.class, 5000);
        app.type("et_color", "曜岩黑/红色内饰");
        app.click("layout_car_area");
        app.waitForActivity(SelectNewCityActivity.class, 5000);
        app.clickText("上海");
        app.waitForActivity(PulishSearchingCarActivity.class, 5000);
        app.type("et_discharge", "国六");
        app.click("tv_car_status");
        app.clickText("确定");
        // The type call takes pairs of a view id and its text, which fills the remaining fields in
        // one call.
        app.type("et_procedure", "齐全", "et_tickettype", "增值税发票", "et_ticketvalue", "180",
                "et_config", "夜色套件", "et_reference", "186", "tv_days", days, "et_name", "赵经理", "et_phone", phone);
    }

    @Test
    public void aPartnerPublishesASearchAndPaysItsDepositByWeChat() throws Exception {
        String phone = openForm();
        app.click("btn_submit");
        // With nothing selected, the first field checked is the country.
        assertEquals("请选择国别", AppDriver.toast());
        // Records when the refused tap happened, so the later submit can wait past the button's
        // lock.
        long refused = System.currentTimeMillis();

        fillForm(phone, "15");
        // The picked values are joined with spaces: version, car, city and stock state.
        assertEquals("中东版 奔驰G级 上海 现货", app.text("tv_address") + " " + app.text("tv_type_car") + " "
                + app.text("tv_car_area") + " " + app.text("tv_car_status"));

        app.click("tv_jump_pro");
        app.waitForActivity(VehicleRoutingProtocolActivity.class, 5000);
        assertEquals("寻车协议", app.text("tv_title"));
        app.click("iv_back");
        app.waitForActivity(PulishSearchingCarActivity.class, 5000);

        // The button takes one tap per 2 s.
        app.waitFor(() -> System.currentTimeMillis() - refused > 2100, 2500);
        app.click("btn_submit");
        // The search must be stored and the pay sheet open before its id is read and paid.
        assertTrue(app.waitFor(() -> mine("searches", phone).size() == 1 && app.find("layout_wx_pay") != null, 5000));
        JsonObject s = mine("searches", phone).get(0);
        // The stored search carries the picked car's full name, the picked city, and the to-pay
        // status.
        assertEquals("奔驰 G级 G550 4.0T 上海 待付款", Ctx.s(s, "carname") + " " + Ctx.s(s, "region") + " " + Ctx.s(s, "status"));
        assertEquals("¥1000.00", app.text("tv_money"));
        Buying.payByWeChat(app, Ctx.s(s, "id"));

        app.waitForActivity(CarSearchingActivity.class, 5000);
        RecyclerView all = page(0, 1);
        // After payment, the one row on the all tab shows the search as in progress.
        assertTrue(app.waitFor(() -> "寻车中".equals(text(all.getChildAt(0), R.id.tv_state)), 5000));
    }

    /** The server refuses a search of 0 days: its reason shows as a toast and no payment picker opens. */
    @Test
    public void aSearchTheServerRefusesShowsWhyAndOpensNoPaymentPicker() throws Exception {
        String phone = openForm();
        fillForm(phone, "0");
        app.click("btn_submit");
        // Waits for either outcome, so a wrongly opened picker ends the wait early and then fails
        // the assertion on the next line.
        app.waitFor(() -> "请输入正确的寻车天数".equals(AppDriver.toast()) || app.find("layout_wx_pay") != null, 5000);
        assertNull("the payment picker opened", app.find("layout_wx_pay"));
        assertEquals("请输入正确的寻车天数", AppDriver.toast());
        // Refused submissions store no search for this phone.
        assertTrue(mine("searches", phone).isEmpty());
    }

    /** A partner with an unpaid and a paid search opens 急速寻车; the ids of the two searches. */
    private String[] openSearches() throws Exception {
        String phone = AppDriver.newPhone();
        Phone partner = Phone.partner(phone);
        String unpaid = search(partner, "3.5T Limited");
        String paid = search(partner, "3.5T Platinum");
        // Only the second search gets the WeChat payment request, and the provider marks it paid;
        // the first stays unpaid.
        partner.act("wepayinfo", "id", paid, "type", "searchcar");
        assertTrue(app.providerPaid(paid));
        app.openPartnerCentre(phone);
        app.click("layout_find_car");
        app.waitForActivity(CarSearchingActivity.class, 5000);
        return new String[]{unpaid, paid};
    }

    /** The system recreates 急速寻车: its 待付款 tab still lists only the unpaid search. */
    @Test
    public void aRecreatedSearchListKeepsItsTabs() throws Exception {
        openSearches();
        // Waits for the to-pay tab to show its one row before recreating the activity.
        page(1, 1);
        app.recreate();
        // After recreation the same tab still shows only the unpaid Limited search.
        assertEquals("丰田 红杉 3.5T Limited", text(page(1, 1).getChildAt(0), R.id.tv_name));
    }

    @Test
    public void searchesAreTrackedByStateCancelledAndFound() throws Exception {
        String[] ids = openSearches();
        String unpaid = ids[0];
        String paid = ids[1];

        // 全部 lists both, newest first; 待付款 only the unpaid one.
        RecyclerView all = page(0, 2);
        // Newest first: the paid Platinum search was created last, so it comes first as in
        // progress and the unpaid one comes second as to pay.
        assertEquals("寻车中 待付款", text(all.getChildAt(0), R.id.tv_state) + " "
                + text(all.getChildAt(1), R.id.tv_state));
        // The paid row hides its pay button.
        assertEquals(View.GONE, all.getChildAt(0).findViewById(R.id.tv_pay).getVisibility());
        RecyclerView toPay = page(1, 1);
        assertEquals("丰田 红杉 3.5T Limited", text(toPay.getChildAt(0), R.id.tv_name));

        // The unpaid row opens the pay-details screen, whose remaining time starts at 23 hours 59
        // minutes.
        app.tap(all.getChildAt(1));
        app.waitForActivity(PaySearchCarDetailsActivity.class, 5000);
        assertTrue(app.waitFor(() -> app.text("tv_left_time").startsWith("请于23时59分"), 5000));
        app.current().finish();

        app.waitForActivity(CarSearchingActivity.class, 5000);
        app.waitMs(300);
        app.tap(page(0, 2).getChildAt(0));
        app.waitForActivity(SearchingCarDetailsActivity.class, 5000);
        // The paid search has 29 days 23 hours left of its 30 days.
        assertTrue(app.waitFor(() -> app.text("tv_left_time").startsWith("剩余29天23时"), 5000));
        app.current().finish();

        // The unpaid search is cancelled from its row; the operator finds a car for the paid one.
        app.waitForActivity(CarSearchingActivity.class, 5000);
        app.waitMs(300);
        // Cancel on the unpaid row asks for confirmation, and right_txt confirms it.
        app.tap(page(0, 2).getChildAt(1).findViewById(R.id.tv_cancel_order));
        app.click("right_txt");
        assertTrue(app.waitFor(() -> "已结束".equals(Ctx.s(store().get("searches", unpaid), "status")), 5000));
        // Waits for the to-pay tab to empty before the operator side changes the paid search.
        page(1, 0);
        // The paid search is marked found in the store.
        assertTrue(OrderActs.foundCar(store(), paid));
        // The list is closed and reopened so it fetches the new states.
        app.current().finish();
        app.click("layout_find_car");
        app.waitForActivity(CarSearchingActivity.class, 5000);
        RecyclerView again = page(0, 2);
        // The found search is listed before the ended one.
        assertEquals("已寻到 已结束", text(again.getChildAt(0), R.id.tv_state) + " "
                + text(again.getChildAt(1), R.id.tv_state));
        app.tap(again.getChildAt(0));
        app.waitForActivity(EndingSearchCarDetailsActivity.class, 5000);
        assertEquals("寻车成功", app.text("tv_search_status"));
        // The found-car screen shows the car's name with its parts joined and no spaces.
        assertTrue(app.waitFor(() -> "丰田红杉3.5T Platinum".equals(app.text("tv_car")), 5000));
    }
}
