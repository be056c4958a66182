package com.jalrivia.car.partners;

import static com.jalrivia.car.partners.Partners.id;
import static com.jalrivia.car.partners.Partners.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.google.gson.JsonObject;
import com.jalnelia.template.activity.EnterApplyMotifyActivity;
import com.jalnelia.template.activity.ImportCenterActivity;
import com.jalnelia.template.activity.ImportEnterApplyActivity;
import com.jalnelia.template.activity.InReViewActivity;
import com.jalrivia.backend.Store;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.AppTest;

import org.junit.Test;

/** J49, J50: Mine tab → 进口商 card, by the review state shopquery answers. */
public class ImporterJobsTest extends AppTest {

    private void openCard(String phone) {
        app.startLoggedIn(phone, Partners.PW);
        app.click("bottom_menu_layout[3]");
        app.click("card4");
    }

    @Test
    public void j49_newImporterAppliesThenSeesTheReviewPage() {
        String phone = AppDriver.newPhone();
        Partners.locateAt(31.35, 121.59, "上海", "上海");
        AppDriver.putImage("importer-doc", Color.GREEN);
        openCard(phone);
        app.waitForActivity(ImportEnterApplyActivity.class, 5000);
        Partners.fillCompanyForm(app, "沪港进口车");
        app.click("btn_submit");
        assertTrue(app.waitFor(() -> !(app.current() instanceof ImportEnterApplyActivity), 5000));
        assertEquals("提交成功，请耐心等待结果", AppDriver.toast());
        JsonObject sent = store().application(id(phone), Store.IMPORTER);
        assertEquals("02", sent.get("state").getAsString());
        assertEquals("上海", sent.get("city").getAsString());
        assertEquals(31.35, sent.get("latitude").getAsDouble(), 1e-6);

        app.click("card4");
        app.waitForActivity(InReViewActivity.class, 5000);
        assertEquals("进口商入驻", app.text("tv_title"));
    }

    @Test
    public void j50_importerCentreShowsItsShopAndSavesEditedData() throws Exception {
        String phone = AppDriver.newPhone();
        Partners.approved(phone, "shopimportrequest", Partners.companyForm("沪港进口车"));
        openCard(phone);
        app.waitForActivity(ImportCenterActivity.class, 5000);
        assertTrue(app.waitFor(() -> "沪港进口车".equals(app.text("tv_name")), 5000));
        assertEquals("0款车型在售", app.text("tv_my_car_sell"));

        app.click("layout_name");
        app.waitForActivity(EnterApplyMotifyActivity.class, 5000);
        assertEquals("港城大道88号", app.text("et_address"));
        app.click("btn_submit");
        app.type("et_servicephone", "022-25609999");
        app.click("btn_submit");
        assertTrue(app.waitFor(() -> "修改成功".equals(AppDriver.toast()), 5000));
        JsonObject saved = store().application(id(phone), Store.IMPORTER);
        assertEquals("022-25609999", saved.get("servicephone").getAsString());
        assertEquals(117.71, saved.get("longitude").getAsDouble(), 1e-6);
        assertEquals("进口商", store().get("shops", saved.get("shopid").getAsString()).get("shoptype").getAsString());
    }
}
