/*
 * Both tests use fillForm, which makes a new partner, opens the publish screen from the partner
 * centre and fills each field through pickers and text boxes, asserting the labels the pickers
 * set. One test adds a photo and submits, then checks the single stored car's fields, its picture
 * file and its review status. The other submits without a photo and checks the refusal toast, that
 * the screen stays open and that nothing was stored.
 */
package com.jalrivia.car.selling;

import static com.jalrivia.car.AppDriver.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.jalnelia.template.activity.PartnerCenterActivity;
import com.jalnelia.template.activity.PulishCarActivity;
import com.jalnelia.template.activity.SelectNewCityActivity;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.Phone;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.util.List;

import org.junit.Test;

/** The partner publishes a car source from the partner centre. */
public class PublishCarTest extends PartnerTest {

    /** Opens the publish screen and fills every field the screen checks except the photos. */
    private Phone fillForm(String phone) throws Exception {
        Phone d = Phone.partner(phone);
        app.openPartnerCentre(phone);
        app.click("layout_publishing_vehicle_source");
        app.waitForActivity(PulishCarActivity.class, 5000);
        app.click("layout_select_address");
        // Confirming the address picker as it opens leaves tv_address at "中东版", as asserted below.
        app.clickText("确定");
        app.click("layout_area");
        // The car picker returns to the publish screen with tv_type_car set to "奔驰G级".
        app.pickCar();
        app.waitForActivity(PulishCarActivity.class, 5000);
        app.type("et_color", "曜岩黑/红色内饰");
        app.type("et_car_light", "柏林之声");
        app.type("et_price", "188");
        // The supply price is stored as typed; the test later reads it back as "184.5".
        app.type("et_supplyprice", "184.5");
        // These two taps set the options the stored car later shows as sourceinfo "本家" and
        // deadline "到港".
        app.click("layout_good_self");
        app.click("layout_arrival_port");
        app.click("layout_car_area");
        app.waitForActivity(SelectNewCityActivity.class, 5000);
        // The city chosen here is what tv_car_area shows and what is stored as sourceplace.
        app.clickText("上海");
        app.waitForActivity(PulishCarActivity.class, 5000);
        app.click("tv_procedures");
        // Confirming the procedures picker as it opens gives "齐全".
        app.clickText("确定");
        app.type("et_remarks", "夜色套件");
        // The labels filled by pickers are checked here, so a failed pick fails before any submit.
        assertEquals("中东版", app.text("tv_address"));
        assertEquals("奔驰G级", app.text("tv_type_car"));
        assertEquals("上海", app.text("tv_car_area"));
        assertEquals("齐全", app.text("tv_procedures"));
        return d;
    }

    @Test
    public void aPublishedCarWaitsForReview() throws Exception {
        String phone = AppDriver.newPhone();
        fillForm(phone);
        // An image is put in place before the picker opens, so pickImages(0) has one to choose.
        AppDriver.putImage("g-class", 0xFF202020);
        app.click("rv_add_photo[0]");
        app.waitForActivity(ImageGridActivity.class, 5000);
        app.pickImages(0);
        RecyclerView photos = (RecyclerView) app.view("rv_add_photo");
        // One photo added takes the adapter from one item to two; the wait is asserted and allowed
        // 10000 ms.
        assertTrue(app.waitFor(() -> photos.getAdapter().getItemCount() == 2, 10000));
        app.click("btn_submit");
        // A submit that succeeds returns to the partner centre.
        app.waitForActivity(PartnerCenterActivity.class, 8000);

        List<JsonObject> mine = AppDriver.mine("cars", phone);
        // Exactly one car for this phone shows the submit was sent once.
        assertEquals(1, mine.size());
        JsonObject car = mine.get(0);
        // The stored name joins the brand, model and configuration chosen in the car picker.
        assertEquals("奔驰 G级 G550 4.0T", car.get("name").getAsString());
        assertEquals("184.5", car.get("supplyprice").getAsString());
        assertEquals("本家", car.get("sourceinfo").getAsString());
        assertEquals("到港", car.get("deadline").getAsString());
        assertEquals("上海", car.get("sourceplace").getAsString());
        // The first picture id must resolve to a file in the store, so the photo was uploaded
        // along with the car.
        assertNotNull(store().file(car.getAsJsonArray("picture").get(0).getAsString()));
        // A new car is stored waiting for review.
        assertEquals("待审核", car.get("status").getAsString());
    }

    /** The form is refused without a photo; nothing is sent. */
    @Test
    public void aCarWithoutAPhotoIsRefused() throws Exception {
        String phone = AppDriver.newPhone();
        fillForm(phone);
        app.click("btn_submit");
        // The screen refuses to submit when no photo was picked.
        assertEquals("至少选择一张车辆图片", AppDriver.toast());
        app.waitMs(500);
        // After 500 ms the publish screen is still on top, so the refusal did not close the form.
        assertTrue(app.current() instanceof PulishCarActivity);
        // Nothing was stored for this phone.
        assertTrue(AppDriver.mine("cars", phone).isEmpty());
    }
}
