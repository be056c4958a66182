/*
 * One test drives the partner's garage screen from start to end. It publishes two cars from a new
 * partner phone, approves the first through SellActs, then checks both states, takes the approved
 * car off sale, deletes the pending one and edits the price of the one left. Each step is checked
 * both on the list rows and on the car's record in the store, read through car(id). The same
 * RecyclerView reference is kept throughout, so later asserts read the rows it has re-bound after
 * each reload.
 */
package com.jalrivia.car.selling;

import static com.jalrivia.car.AppDriver.items;
import static com.jalrivia.car.AppDriver.store;
import static com.jalrivia.car.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;

import com.jalnelia.template.activity.MyGarageActivity;
import com.jalnelia.template.activity.PulishCarActivity;
import com.jalrivia.backend.SellActs;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.Phone;
import com.jalrivia.car.R;

import org.junit.Test;

/** My garage lists my cars; one goes off sale, one is deleted, one is edited. */
public class GarageTest extends PartnerTest {

    @Test
    public void myGarageTakesACarOffSaleDeletesOneAndEditsOne() throws Exception {
        String phone = AppDriver.newPhone();
        Phone d = Phone.partner(phone);
        // Priced "66", which the list later shows as "66万" and the edit screen as "66" in
        // et_price.
        String onSale = publish(d, "66");
        SellActs.approveCar(store(), onSale);
        String pending = publish(d, "70");
        app.openPartnerCentre(phone);
        app.click("layout_my_garage");
        app.waitForActivity(MyGarageActivity.class, 5000);
        RecyclerView list = app.rows("recycler", 2);
        // Newest first: the car waiting for review, then the one on sale.
        assertEquals("待审核", text(list.getChildAt(0), R.id.tv_state));
        assertEquals("上架", text(list.getChildAt(1), R.id.tv_state));

        // The count is taken before the tap, so the wait below counts only reloads caused by this
        // off-sale action.
        int lists = app.replies("carcenterlist");
        // Row 1 is the approved car; right_txt confirms the action.
        app.tap(list.getChildAt(1).findViewById(R.id.iv_car_down));
        app.click("right_txt");
        // The carupdown reply reloads the list twice (directly and through PartnerModifyEvent).
        app.waitFor(() -> app.replies("carcenterlist") >= lists + 2, 8000);
        assertEquals("下架", text(list.getChildAt(1), R.id.tv_state));
        // The row label and the stored status must both read 下架.
        assertEquals("下架", car(onSale).get("status").getAsString());

        // The deleted row leaves the list at once, and the car the store.
        app.tap(list.getChildAt(0).findViewById(R.id.iv_car_del));
        app.click("right_txt");
        // The wait's result is not asserted; assertNull repeats the check, so a timeout fails
        // there.
        app.waitFor(() -> car(pending) == null, 8000);
        assertNull(car(pending));
        // Only the off-sale car is left, now at position 0.
        assertEquals(1, items(list).size());
        assertEquals("66万", text(list.getChildAt(0), R.id.tv_price));

        app.tap(list.getChildAt(0).findViewById(R.id.iv_car_edit));
        app.waitForActivity(PulishCarActivity.class, 5000);
        // The edit screen fills its fields after it opens, so the price is awaited before it is
        // read or changed.
        app.waitFor(() -> "66".equals(app.text("et_price")), 8000);
        assertEquals("丰田普拉多", app.text("tv_type_car"));
        app.type("et_price", "65");
        app.click("btn_submit");
        app.waitForActivity(MyGarageActivity.class, 8000);
        assertEquals("修改成功", AppDriver.toast());
        // The store holds the new price as the string "65".
        assertEquals("65", car(onSale).get("price").getAsString());
        // The list is fetched again through rows(), asked for one row, until the edited price
        // shows; the assert below repeats the check.
        app.waitFor(() -> "65万".equals(text(app.rows("recycler", 1).getChildAt(0), R.id.tv_price)), 8000);
        assertEquals("65万", text(app.rows("recycler", 1).getChildAt(0), R.id.tv_price));
    }
}
