/*
 * Checks the older car screens: finding cars by brand and by keyword, collecting and ordering a
 * car, reaching a car through the shop street, and the warehouse lists by city with a company
 * application. Each test enters through the OldHost helpers and waits for rows with app.rows
 * before reading them. The payment and application checks read the backend store directly, and the
 * application test approves its own application through the store. The last test holds the store's
 * lock while switching city tabs, so that replies arrive only after both switches.
 */
package com.jalrivia.car.oldhost;

import static com.jalrivia.car.AppDriver.accountId;
import static com.jalrivia.car.AppDriver.mine;
import static com.jalrivia.car.AppDriver.store;
import static com.jalrivia.car.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.jalnelia.template.car.CarListActivity;
import com.jalnelia.template.car.PayActivity;
import com.jalnelia.template.car.SubmitOrderActivity;
import com.jalnelia.template.index.ApplyActivity;
import com.jalnelia.template.index.CarDetailActivity;
import com.jalnelia.template.index.ShopDetailActivity;
import com.jalnelia.template.index.ShopListActivity;
import com.jalnelia.template.index.i331Activity;
import com.jalrivia.backend.Ctx;
import com.jalrivia.backend.OldHostActs;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.AppTest;
import com.jalrivia.car.R;

import org.junit.Test;

/** Finding cars, shops and warehouses; the old car detail, order and payment. */
public class CarTest extends AppTest {

    /**
     * Waits until the list has position + 1 rows and returns the car name of the row at that
     * position, e.g. rowName(1) waits for two rows and reads the second.
     */
    private String rowName(int position) {
        return text(app.rows("expandlistview", position + 1).getChildAt(position), R.id.car_name);
    }

    /** A model of the brand list, sorted by sales; a keyword search opens a car's detail. */
    @Test
    public void findCarsByBrandAndByKeyword() {
        OldHost.start(app, 1);
        // The brand list needs three rows; the third row's grid holds that brand's models.
        ViewGroup brands = app.rows("expandlistview", 3);
        AdapterView<?> toyota = (AdapterView<?>) brands.getChildAt(2).findViewById(R.id.car_gridview);
        toyota.performItemClick(toyota.getChildAt(0), 0, 0);
        app.waitForActivity(CarListActivity.class, 5000);
        // Waits for the car list to fill before sorting it.
        app.rows("expandlistview", 3);
        // Each click on the sort header flips the order, so the second row changes between the two
        // clicks.
        app.click("text3");
        assertEquals("丰田 兰德酷路泽 4000 GXR", rowName(1));
        app.click("text3");
        assertEquals("丰田 兰德酷路泽 4000 VXR", rowName(1));
        app.click("text2");
        OldHost.item(app, "filter_list", 5);
        // The filter label shows the option picked at position 5.
        assertEquals("中东版", app.text("text2"));

        // Closing the list returns to the screen with the model search box.
        app.current().finish();
        EditText search = (EditText) app.view("car_model_search");
        search.setText("红杉");
        // Fires the keyboard's search action, which is what starts the keyword search.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.waitForActivity(CarListActivity.class, 5000);
        assertEquals("丰田 红杉 3.5T Platinum", rowName(1));
        OldHost.item(app, "expandlistview", 1);
        app.waitForActivity(CarDetailActivity.class, 5000);
        OldHost.sees(app, "car_name", "丰田 红杉 3.5T Platinum");
        // Only the start of the price is checked.
        assertTrue(app.text("car_price").startsWith("83.00"));
    }

    /** A car's detail is collected and ordered; Alipay answers unpaid and the order waits. */
    @Test
    public void collectOrderAndPayUnpaid() {
        String phone = OldHost.login(app);
        OldHost.start(app, 0);
        app.rows("index_gridview2", 1);
        app.click("index_gridview2[0]");
        app.waitForActivity(CarDetailActivity.class, 5000);
        app.waitFor(() -> app.text("car_name").length() > 0, 5000);
        app.click("car_add");
        // Collecting changes the button's label.
        OldHost.sees(app, "car_add", "已收藏");

        app.click("order");
        app.waitForActivity(SubmitOrderActivity.class, 5000);
        app.click("i102_add");
        app.type("edit1", "王先生", "edit2", "13812345678", "edit3", "天河路1号");
        app.click("order");
        // The order is refused until a province and city are picked.
        assertEquals("请选择省份城市", AppDriver.toast());
        app.click("layout1");
        OldHost.pickProvince(app);
        app.waitForActivity(SubmitOrderActivity.class, 5000);
        app.click("order");

        app.waitForActivity(PayActivity.class, 5000);
        // The payment screen shows the amount due.
        assertEquals("2000.00", app.text("text9"));
        // Clears earlier toasts so the wait below reacts only to a toast shown after paying.
        org.robolectric.shadows.ShadowToast.reset();
        app.click("pay2");
        app.click("order");
        assertTrue(app.waitFor(() -> AppDriver.toast() != null, 10000));
        JsonObject order = mine("buyorders", phone).get(0);
        assertEquals("01", Ctx.s(order, "code"));
        // The stored address joins the picked province and city with the street, e.g. 广东 + 广州 +
        // 天河路1号.
        assertEquals("广东广州天河路1号", Ctx.s(order, "add"));
        // The payment linked to the order by its id stays unpaid.
        assertEquals("待支付", Ctx.s(store().find("payments", p -> Ctx.s(order, "id").equals(Ctx.s(p, "orderid")))
                .get(0), "state"));
    }

    /** Shop street → a shop's page → one of its cars. */
    @Test
    public void shopStreetLeadsToAShopsCar() {
        OldHost.open(app, 0, "index_text2_1_1", ShopListActivity.class);
        app.rows("shop_list", 2);
        app.click("shop_image");
        app.waitForActivity(ShopDetailActivity.class, 5000);
        OldHost.sees(app, "title_text", "天津港保税区城市展厅");
        // The car name is read from the shop's list before opening it and then compared on the
        // detail screen.
        String name = text(app.rows("car_list", 2).getChildAt(1), R.id.car_name);
        OldHost.item(app, "car_list", 1);
        app.waitForActivity(CarDetailActivity.class, 5000);
        OldHost.sees(app, "car_name", name);
    }

    /** The warehouses of a city; a company applies and, once approved, is listed there. */
    @Test
    public void warehousesByCityAndAnApplication() {
        String phone = OldHost.login(app);
        OldHost.open(app, 0, "index_text4_1_2", i331Activity.class);
        app.rows("list", 2);
        assertEquals("公司地址：天津", app.text("text2"));

        app.click("text");
        app.waitForActivity(ApplyActivity.class, 5000);
        app.type("edit1", "滨海仓储有限公司");
        app.click("city");
        OldHost.pickCity(app, "天津");
        app.waitForActivity(ApplyActivity.class, 5000);
        app.type("edit2", "仓储、整备", "edit3", "李经理", "edit4", "13900001111");
        app.click("submit");
        OldHost.dialog(app);
        String id = accountId(phone);
        // The store holds the application with the picked city.
        assertEquals("天津", Ctx.s(store().application(id, OldHostActs.STORE), "city"));
        // The test approves its own application through the store; the call must report success.
        assertTrue(store().approveApplication(id, OldHostActs.STORE));
        app.click("diaglog_confirm");
        app.waitForActivity(i331Activity.class, 5000);
        app.current().finish();
        // The list is opened again so the new warehouse shows up once approved.
        app.click("index_text4_1_2");
        app.waitForActivity(i331Activity.class, 5000);
        assertTrue(app.waitFor(() -> app.withText("业务范围：仓储、整备") != null, 5000));
    }

    /** A swipe to 上海 and back before 上海's list has come: each city tab lists only its own warehouses. */
    @Test
    public void citiesSwipedThroughEarlyListOnlyTheirOwnWarehouses() {
        OldHost.login(app);
        i331Activity warehouses = (i331Activity) app.start(i331Activity.class);
        ViewPager pager = (ViewPager) app.view("viewPager");
        // The first tab's list request has been answered once before the swipes.
        assertTrue(app.waitFor(() -> app.replies("storelist") == 1, 5000));
        // Both page switches happen before any reply, so the other city's request is still pending
        // when the first tab comes back.
        synchronized (store()) {
            // the backend answers nothing meanwhile
            pager.setCurrentItem(1);
            pager.setCurrentItem(0);
        }
        // Two storelist replies in total, counting the first one.
        assertTrue(app.waitFor(() -> app.replies("storelist") == 2, 5000));
        // Gives the late reply time to reach the screen before the tabs are read.
        app.waitMs(100);
        // Each tab's rows must show only its own city; any extra row would change the joined text.
        assertEquals("公司地址：天津", addresses(warehouses, 0));
        assertEquals("公司地址：上海", addresses(warehouses, 1));
    }

    /** The addresses listed on a tab of 仓储. */
    private static String addresses(i331Activity warehouses, int tab) {
        // The tag has the form android:switcher:<pager id>:<position>, which FragmentPagerAdapter
        // gives its pages.
        ViewGroup list = warehouses.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab).getView().findViewById(R.id.list);
        // Joins the address line of every row with no separator, e.g. two 天津 rows give the label
        // twice.
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.append(text(list.getChildAt(i), R.id.text2));
        }
        return shown.toString();
    }
}
