package com.jalrivia.car.selling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalnelia.template.activity.MyGarageActivity;
import com.jalnelia.template.activity.PulishCarActivity;
import com.jalrivia.backend.SellActs;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.R;

import org.junit.Test;

/** J48: my garage lists my cars; one goes off sale, one is deleted, one is edited (J47). */
public class GarageTest extends PartnerTest {

    @Test
    public void myGarageTakesACarOffSaleDeletesOneAndEditsOne() throws Exception {
        String phone = AppDriver.newPhone();
        Device d = partner(phone);
        String onSale = d.publish("66");
        SellActs.approveCar(store(), onSale);
        String pending = d.publish("70");
        openCenter(phone);
        app.click("layout_my_garage");
        app.waitForActivity(MyGarageActivity.class, 5000);
        RecyclerView list = rows("recycler", 2);
        // Newest first: the car waiting for review, then the one on sale.
        assertEquals("待审核", text(list.getChildAt(0), R.id.tv_state));
        assertEquals("上架", text(list.getChildAt(1), R.id.tv_state));

        int lists = app.replies("carcenterlist");
        click(list.getChildAt(1).findViewById(R.id.iv_car_down), true);
        // The carupdown reply reloads the list twice (directly and through PartnerModifyEvent).
        app.waitFor(() -> app.replies("carcenterlist") >= lists + 2, 8000);
        assertEquals("下架", text(list.getChildAt(1), R.id.tv_state));
        assertEquals("下架", car(onSale).get("status").getAsString());

        // The deleted row leaves the list at once, and the car the store.
        click(list.getChildAt(0).findViewById(R.id.iv_car_del), true);
        app.waitFor(() -> car(pending) == null, 8000);
        assertNull(car(pending));
        assertEquals(1, ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size());
        assertEquals("66万", text(list.getChildAt(0), R.id.tv_price));

        click(list.getChildAt(0).findViewById(R.id.iv_car_edit), false);
        app.waitForActivity(PulishCarActivity.class, 5000);
        app.waitFor(() -> "66".equals(app.text("et_price")), 8000);
        assertEquals("丰田普拉多", app.text("tv_type_car"));
        app.type("et_price", "65");
        app.click("btn_submit");
        app.waitForActivity(MyGarageActivity.class, 8000);
        assertEquals("修改成功", AppDriver.toast());
        assertEquals("65", car(onSale).get("price").getAsString());
        app.waitFor(() -> "65万".equals(text(rows("recycler", 1).getChildAt(0), R.id.tv_price)), 8000);
        assertEquals("65万", text(rows("recycler", 1).getChildAt(0), R.id.tv_price));
    }
}
