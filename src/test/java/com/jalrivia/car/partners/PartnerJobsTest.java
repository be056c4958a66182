package com.jalrivia.car.partners;

import static com.jalrivia.car.partners.Partners.id;
import static com.jalrivia.car.partners.Partners.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;

import com.google.gson.JsonObject;
import com.jalnelia.template.activity.InReViewActivity;
import com.jalnelia.template.activity.PartnerApplyActivity;
import com.jalnelia.template.activity.PartnerApplyMotifyActivity;
import com.jalnelia.template.activity.PartnerCenterActivity;
import com.jalrivia.backend.Store;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.AppTest;

import org.junit.Test;

/** J40, J41: Mine tab → 合伙人 card, by the review state partnerquery answers. */
public class PartnerJobsTest extends AppTest {

    private void openCard(String phone) {
        app.startLoggedIn(phone, Partners.PW);
        app.click("bottom_menu_layout[3]");
        app.click("card3");
    }

    @Test
    public void j40_newPartnerAppliesThenSeesTheReviewPage() {
        String phone = AppDriver.newPhone();
        Partners.locateAt(39.0, 117.71, "天津", "天津");
        AppDriver.putImage("partner-doc", Color.BLUE);
        openCard(phone);
        app.waitForActivity(PartnerApplyActivity.class, 5000);
        app.click("btn_submit");
        assertEquals("负责人姓名不能为空", AppDriver.toast());
        assertEquals(null, store().application(id(phone), Store.PARTNER));

        Partners.fillCompanyForm(app, "津港车行");
        assertEquals("天津", app.text("tv_address"));
        app.click("btn_submit");
        assertTrue(app.waitFor(() -> !(app.current() instanceof PartnerApplyActivity), 5000));
        assertEquals("提交成功，请耐心等待结果", AppDriver.toast());
        JsonObject sent = store().application(id(phone), Store.PARTNER);
        assertEquals("02", sent.get("state").getAsString());
        assertEquals("津港车行", sent.get("companyname").getAsString());
        assertEquals(39.0, sent.get("latitude").getAsDouble(), 1e-6);
        assertEquals(117.71, sent.get("longitude").getAsDouble(), 1e-6);
        assertEquals(1, sent.getAsJsonArray("pictures").size());

        app.click("card3");
        app.waitForActivity(InReViewActivity.class, 5000);
        assertEquals("合伙人入驻", app.text("tv_title"));
    }

    @Test
    public void refusedApplicationReopensFilledAndIsSentAgain() throws Exception {
        String phone = AppDriver.newPhone();
        new Partners.Phone(phone).act("partnerrequest", Partners.companyForm("津港车行"));
        assertTrue(store().refuseApplication(id(phone), Store.PARTNER));

        openCard(phone);
        app.waitForActivity(PartnerApplyActivity.class, 5000);
        assertEquals(View.VISIBLE, app.view("layout_refuse").getVisibility());
        assertEquals("津港车行", app.text("et_companyname"));
        assertEquals("天津天津", app.text("tv_address"));
        Partners.rows(app, "rv_add_photo", 2);
        app.type("et_companyname", "津港名车");
        app.click("btn_submit");
        assertTrue(app.waitFor(() -> "02".equals(store().application(id(phone), Store.PARTNER)
                .get("state").getAsString()), 5000));
        JsonObject sent = store().application(id(phone), Store.PARTNER);
        assertEquals("津港名车", sent.get("companyname").getAsString());
        assertEquals("doc-a", sent.get("opepic").getAsString());
        assertEquals(39.0, sent.get("latitude").getAsDouble(), 1e-6);
        assertEquals("shop-a", sent.getAsJsonArray("pictures").get(0).getAsString());
    }

    @Test
    public void j41_partnerCentreShowsItsFiguresAndSavesEditedData() throws Exception {
        String phone = AppDriver.newPhone();
        Partners.approved(phone, "partnerrequest", Partners.companyForm("津港车行"));
        openCard(phone);
        app.waitForActivity(PartnerCenterActivity.class, 5000);
        assertTrue(app.waitFor(() -> "津港车行".equals(app.text("tv_name")), 5000));
        assertEquals("0款车型在售", app.text("tv_my_car_sell"));
        assertEquals(store().count("cars", c -> "上架".equals(c.get("status").getAsString())) + "款车型",
                app.text("tv_car_type_num"));

        app.click("iv_right");
        app.waitForActivity(PartnerApplyMotifyActivity.class, 5000);
        assertEquals("津港车行", app.text("et_companyname"));
        assertTrue(!app.view("et_companyname").isEnabled());
        app.click("btn_submit");
        assertEquals("保存", app.text("btn_submit"));
        app.type("et_companyname", "津港名车");
        app.click("btn_submit");
        assertTrue(app.waitFor(() -> "修改成功".equals(AppDriver.toast()), 5000));
        JsonObject saved = store().application(id(phone), Store.PARTNER);
        assertEquals("津港名车", saved.get("companyname").getAsString());
        assertEquals(39.0, saved.get("latitude").getAsDouble(), 1e-6);
        assertEquals(117.71, saved.get("longitude").getAsDouble(), 1e-6);
        assertEquals("津港名车", store().get("shops", saved.get("shopid").getAsString()).get("shopname").getAsString());

        app.click("iv_back");
        app.waitForActivity(PartnerCenterActivity.class, 5000);
        assertTrue(app.waitFor(() -> "津港名车".equals(app.text("tv_name")), 5000));
    }
}
