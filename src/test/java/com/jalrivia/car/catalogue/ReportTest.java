/*
 * Checks the report form. A blank text is refused with a toast. A sent report is stored with the
 * car id, the chosen reason and the text, and the form returns to the details screen. A report on
 * an unknown car id shows the error message and keeps the form open.
 */
package com.jalrivia.car.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.jalnelia.template.activity.NewCarDetailsActivity;
import com.jalnelia.template.index.i125Activity;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.AppTest;

import java.util.List;

import org.junit.Test;

public class ReportTest extends AppTest {

    /** The report form needs a text; sent, it is stored and the form closes. */
    @Test
    public void aReportIsStoredAndTheFormCloses() {
        Catalogue.lastListCity("天津");
        String phone = AppDriver.newPhone();
        app.startLoggedIn(phone, "abc123");
        Catalogue.openModel(app, Catalogue.TILE_GLS);
        app.waitFor(() -> app.find("recycler") != null && Catalogue.texts(app, "recycler", "tv_name").size() == 1, 5000);
        app.click("recycler[0]");
        app.waitForActivity(NewCarDetailsActivity.class, 5000);
        app.click("report");
        app.waitForActivity(i125Activity.class, 5000);

        // Submitting before any text is entered is refused with a toast.
        app.click("submit");
        assertEquals("请输入举报内容", AppDriver.toast());
        // image1 picks the reason stored as infosham; pricesham is stored as 空 because no price
        // reason was picked.
        app.click("image1");
        app.type("content", "电话打不通，车已卖出");
        app.click("submit");
        assertTrue(app.waitFor(() -> app.find("dialog_result_message") != null, 5000));
        assertEquals("举报成功，我们会尽快核实", app.text("dialog_result_message"));
        // The form closes back to the details screen after the dialog.
        app.waitForActivity(NewCarDetailsActivity.class, 3000);

        List<JsonObject> reports = AppDriver.mine("reports", phone);
        assertEquals(1, reports.size());
        assertEquals("car4", reports.get(0).get("carid").getAsString());
        assertEquals("车源虚假或已不存在", reports.get(0).get("infosham").getAsString());
        assertEquals("空", reports.get(0).get("pricesham").getAsString());
        // The text is stored under the key commnet, spelled as it stands.
        assertEquals("电话打不通，车已卖出", reports.get(0).get("commnet").getAsString());
    }

    /** A report on a car that is gone shows the error and keeps the form open. */
    @Test
    public void aReportOnACarThatIsGoneShowsTheError() {
        app.startLoggedIn(AppDriver.newPhone(), "abc123");
        // Opens the form directly with a carId extra that matches no stored car.
        app.start(new Intent(AppDriver.app(), i125Activity.class).putExtra("carId", "no-such-car"));
        app.type("content", "价格不实");
        app.click("submit");
        assertTrue(app.waitFor(() -> app.find("dialog_result_message") != null, 5000));
        assertEquals("车辆不存在", app.text("dialog_result_message"));
        // Waits 1.5 s, then checks that the form is still the top screen.
        app.waitMs(1500);
        assertTrue(app.current() instanceof i125Activity);
    }
}
