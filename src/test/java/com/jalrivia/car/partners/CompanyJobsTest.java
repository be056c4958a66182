/*
 * Drives the partner and importer cards of the Mine tab through each review state. A new applicant
 * fills and sends the form and then sees the review page. A refused applicant reopens the form
 * already filled and sends it again. An approved one reaches its centre and edits its data.
 * Applications are prepared through Phone acts and store calls, so each card opens whichever
 * screen the stored state leads to. The shared helpers take the card id, the form class and the
 * application kind, so partner and importer run the same steps.
 */
package com.jalrivia.car.partners;

import static com.jalrivia.car.AppDriver.accountId;
import static com.jalrivia.car.AppDriver.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.google.gson.JsonObject;
import com.jalnelia.template.activity.*;
import com.jalrivia.backend.SellActs;
import com.jalrivia.backend.Store;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.AppTest;
import com.jalrivia.car.Phone;

import org.junit.Test;

/** Partner application and centre (Mine tab → 合伙人 card) and importer application and centre (→ 进口商 card), by the review state the query answers. */
public class CompanyJobsTest extends AppTest {

    /** A new applicant sends the whole form, then the card shows the review page. */
    private JsonObject applyAndSeeReview(String card, Class<? extends Activity> form, String kind, String title) {
        // A fresh phone, a fixed location and an image named doc prepare the form. The address
        // field then reads 天津, and the stored point is 39.0, 117.71.
        String phone = AppDriver.newPhone();
        AppDriver.locateAt(39.0, 117.71, "天津", "天津");
        AppDriver.putImage("doc", Color.BLUE);
        app.openMineCard(phone, card, form);
        // An empty submit is refused at the first field, the name of the person in charge.
        app.click("btn_submit");
        assertEquals("负责人姓名不能为空", AppDriver.toast());
        Partners.fillCompanyForm(app, "津港车行");
        assertEquals("天津", app.text("tv_address"));
        app.click("btn_submit");
        // Success shows as the form leaving the top, followed by the 提交成功 toast.
        assertTrue(app.waitFor(() -> !form.isInstance(app.current()), 5000));
        assertEquals("提交成功，请耐心等待结果", AppDriver.toast());
        app.click(card);
        app.waitForActivity(InReViewActivity.class, 5000);
        assertEquals(title, app.text("tv_title"));
        app.back();
        // Back from the review page must leave it, not reopen it.
        assertFalse(app.current() instanceof InReViewActivity);
        JsonObject sent = store().application(accountId(phone), kind);
        // Every send leaves the stored application in state 02, the state in which the card opens
        // the review page.
        assertEquals("02", sent.get("state").getAsString());
        assertEquals(39.0, sent.get("latitude").getAsDouble(), 1e-6);
        assertEquals(117.71, sent.get("longitude").getAsDouble(), 1e-6);
        return sent;
    }

    @Test
    public void newPartnerAppliesThenSeesTheReviewPage() {
        JsonObject sent = applyAndSeeReview("card3", PartnerApplyActivity.class, Store.PARTNER, "合伙人入驻");
        assertEquals("津港车行", sent.get("companyname").getAsString());
        assertEquals(1, sent.getAsJsonArray("pictures").size());
    }

    @Test
    public void newImporterAppliesThenSeesTheReviewPage() {
        JsonObject sent = applyAndSeeReview("card4", ImportEnterApplyActivity.class, Store.IMPORTER, "进口商入驻");
        assertEquals("91120116MA00000000", sent.get("number").getAsString());
    }

    /** A refused application: the card reopens the form filled in, and it goes back to review. */
    private void refusedAndSentAgain(String card, Class<? extends Activity> form, String act, String kind)
            throws Exception {
        String phone = AppDriver.newPhone();
        // Sends the application from a separate Phone client and then refuses it in the store, so
        // the card opens the form in its refused state with layout_refuse shown.
        new Phone(phone).act(act, Phone.companyForm("津港车行"));
        assertTrue(store().refuseApplication(accountId(phone), kind));
        app.openMineCard(phone, card, form);
        assertEquals(View.VISIBLE, app.view("layout_refuse").getVisibility());
        assertEquals("天津天津", app.text("tv_address"));
        app.rows("rv_add_photo", 2);
        app.type("et_companyname", "津港名车");
        app.click("btn_submit");
        String id = accountId(phone);
        // The resend is seen in the store as the state returning to 02. The new company name is
        // saved, and the earlier documents, doc-a and shop-a, are kept.
        assertTrue(app.waitFor(() -> "02".equals(store().application(id, kind).get("state").getAsString()), 5000));
        JsonObject sent = store().application(id, kind);
        assertEquals("津港名车", sent.get("companyname").getAsString());
        assertEquals("doc-a", sent.get("opepic").getAsString());
        assertEquals("shop-a", sent.getAsJsonArray("pictures").get(0).getAsString());
    }

    @Test
    public void refusedPartnerApplicationIsSentAgain() throws Exception {
        refusedAndSentAgain("card3", PartnerApplyActivity.class, "partnerrequest", Store.PARTNER);
    }

    @Test
    public void refusedImporterApplicationIsSentAgain() throws Exception {
        refusedAndSentAgain("card4", ImportEnterApplyActivity.class, "shopimportrequest", Store.IMPORTER);
    }

    /** On the data screen: 编辑, change a field, 保存; the record and the shop change, the point stays. */
    private JsonObject edit(String phone, String kind, String field, String value) {
        // Fields start disabled. The first btn_submit tap switches to editing and relabels the
        // button 保存, and the second tap saves.
        assertFalse(app.view(field).isEnabled());
        app.click("btn_submit");
        assertEquals("保存", app.text("btn_submit"));
        app.type(field, value);
        app.click("btn_submit");
        assertTrue(app.waitFor(() -> "修改成功".equals(AppDriver.toast()), 5000));
        JsonObject saved = store().application(accountId(phone), kind);
        assertEquals(39.0, saved.get("latitude").getAsDouble(), 1e-6);
        assertEquals(117.71, saved.get("longitude").getAsDouble(), 1e-6);
        // Returns the shop that the record's shopid names, so callers can check that the edit
        // reached the shop too, while the point stays at 39.0, 117.71.
        return store().get("shops", saved.get("shopid").getAsString());
    }

    @Test
    public void partnerCentreShowsItsFiguresAndSavesEditedData() throws Exception {
        String phone = AppDriver.newPhone();
        // The partner's car is approved and a second account orders it. The centre therefore
        // counts 1 in total, 1 in progress and 0 finished, with one model on sale.
        Phone partner = Phone.partner(phone);
        String car = partner.act("carsourcerequest", "carsource", "中东版", "carbrand", "丰田", "cartype", "普拉多",
                "price", "45", "supplyprice", "44", "sourceplace", "天津", "picture", new String[]{"car-a"})
                .get("id").getAsString();
        assertTrue(SellActs.approveCar(store(), car));
        new Phone(AppDriver.newPhone()).act("findcarrequest", "id", car, "name", "钱先生",
                "phone", "13700000000", "buyway", "全款购车", "buynumber", "1");
        app.openPartnerCentre(phone);
        assertTrue(app.waitFor(() -> "津港车行".equals(app.text("tv_name")), 5000));
        assertEquals("1", app.text("tv_all"));
        assertEquals("1", app.text("tv_ing"));
        assertEquals("0", app.text("tv_finsh"));
        assertEquals("1款车型在售", app.text("tv_my_car_sell"));

        app.click("iv_right");
        app.waitForActivity(PartnerApplyMotifyActivity.class, 5000);
        // The new company name reaches the shop's shopname and, back on the centre, tv_name.
        assertEquals("津港名车", edit(phone, Store.PARTNER, "et_companyname", "津港名车").get("shopname").getAsString());
        app.click("iv_back");
        app.waitForActivity(PartnerCenterActivity.class, 5000);
        assertTrue(app.waitFor(() -> "津港名车".equals(app.text("tv_name")), 5000));
    }

    @Test
    public void importerCentreShowsItsShopAndSavesEditedData() throws Exception {
        String phone = AppDriver.newPhone();
        // An approved importer with no cars, so the centre shows 0款车型在售.
        Phone.approved(phone, "shopimportrequest", Phone.companyForm("沪港进口车"));
        app.openMineCard(phone, "card4", ImportCenterActivity.class);
        assertTrue(app.waitFor(() -> "沪港进口车".equals(app.text("tv_name")), 5000));
        assertEquals("0款车型在售", app.text("tv_my_car_sell"));
        app.click("layout_name");
        app.waitForActivity(EnterApplyMotifyActivity.class, 5000);
        JsonObject shop = edit(phone, Store.IMPORTER, "et_servicephone", "022-25609999");
        assertEquals("022-25609999", shop.get("servicephone").getAsString());
        // Editing the service phone leaves the shop's shoptype at 进口商.
        assertEquals("进口商", shop.get("shoptype").getAsString());
    }
}
