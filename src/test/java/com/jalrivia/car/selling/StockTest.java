/*
 * One test publishes a car priced 1.23 from a new partner, approves it and opens the stock screen
 * from the partner centre. It switches the sort order and checks that this car is first. It then
 * opens a different stock car by name and checks the extras passed to its detail screen. Last, it
 * re-lists that car through the publish screen and checks the partner's second car.
 */
package com.jalrivia.car.selling;

import static com.jalrivia.car.AppDriver.store;
import static com.jalrivia.car.AppDriver.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.jalnelia.template.activity.NewCarDetailsActivity;
import com.jalnelia.template.activity.PulishCarActivity;
import com.jalnelia.template.activity.VehicleSourceActivity;
import com.jalrivia.backend.SellActs;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.Phone;
import com.jalrivia.car.R;

import org.junit.Test;

/** The YCB stock, filtered by sort; a car opens its supplier view and is re-listed. */
public class StockTest extends PartnerTest {

    @Test
    public void theStockListsPublishedCarsCheapestFirst() throws Exception {
        String phone = AppDriver.newPhone();
        String car = publish(Phone.partner(phone), "1.23");
        SellActs.approveCar(store(), car);
        AppDriver.grantLocation();
        app.openPartnerCentre(phone);
        app.click("layout_vehicle_source");
        app.waitForActivity(VehicleSourceActivity.class, 5000);
        // The stock list must show one row before the sort menu is used.
        app.rows("recycler", 1);
        // 默认排序 → 价格优先: the car just published is the cheapest 中东版 car in stock.
        app.click("layout3");
        app.rows("recycler2", 2);
        // The sort list is asked for two rows and the second, index 1, is chosen.
        app.click("recycler2[1]");
        RecyclerView list = (RecyclerView) app.view("recycler");
        // The list reloads after sorting, so the wait lasts until the top row's price, "1.23"
        // formatted as "￥ 1.23 万", shows.
        app.waitFor(() -> list.getChildCount() > 0 && "￥ 1.23 万".equals(text(list.getChildAt(0), R.id.tv_price)), 8000);
        // The name joins the published carbrand, cartype and carconfig.
        assertEquals("丰田 普拉多 2700 TX", text(list.getChildAt(0), R.id.tv_name));

        app.clickText("丰田 兰德酷路泽 4000 GXR");
        NewCarDetailsActivity detail = app.waitForActivity(NewCarDetailsActivity.class, 5000);
        Intent intent = detail.getIntent();
        // The detail screen is opened with id "car1" and status "1" as Intent extras.
        assertEquals("car1", intent.getStringExtra("id"));
        assertEquals("1", intent.getStringExtra("status"));

        // Re-listed, the stock car keeps its one-price offer.
        app.click("publish_layout");
        app.waitForActivity(PulishCarActivity.class, 5000);
        // The publish screen fills the price from the stock car, so submit waits until et_price is
        // no longer empty.
        app.waitFor(() -> app.text("et_price").length() > 0, 5000);
        app.click("btn_submit");
        app.waitFor(() -> AppDriver.mine("cars", phone).size() == 2, 5000);
        // Index 1 is read as the re-listed car, which must carry ycgpresent "是".
        assertEquals("是", AppDriver.mine("cars", phone).get(1).get("ycgpresent").getAsString());
    }
}
