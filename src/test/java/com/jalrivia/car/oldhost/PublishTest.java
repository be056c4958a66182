/*
 * Drives publishing from the old tab host. One path takes a find-car request through its form to
 * the payment screen. Another takes a car source with a picture through the gallery and crop
 * results to 车源管理. A third opens a paid request's record and chooses a dealer's bid. Payment and
 * bids are set up through OldHost.act and OldHostActs before the screens open. Each test checks
 * the stored record through mine or store alongside what the screens show.
 */
package com.jalrivia.car.oldhost;

import static com.jalrivia.car.AppDriver.mine;
import static com.jalrivia.car.AppDriver.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalnelia.template.car.CarManagerActivity;
import com.jalnelia.template.car.PayActivity;
import com.jalnelia.template.index.PublishCarActivity;
import com.jalnelia.template.index.PublishFindCarActivity;
import com.jalnelia.template.index.SearchCarActivity;
import com.jalnelia.template.mine.MyFindCarRecordActivity;
import com.jalnelia.template.mine.SearchCarDetailActivity;
import com.jalrivia.backend.Ctx;
import com.jalrivia.backend.OldHostActs;
import com.jalrivia.backend.OrderActs;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.AppTest;
import com.jalrivia.car.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Publishing a find-car request and a car source; the request's record with the dealers' bids. */
public class PublishTest extends AppTest {

    /**
     * Typed in order from find_car_edit4 onward, so FORM[i] goes into find_car_edit(i+4): FORM[0]
     * into edit4 and FORM[9] into edit13.
     */
    private static final String[] FORM = {"国六", "现车", "齐全", "增值税发票", "68万", "全景天窗", "无", "王先生",
            "13812345678", "30"};

    /** 我要寻车 → 发布 → the request is stored unpaid and the payment screen shows it. */
    @Test
    public void publishAFindCarRequest() {
        String phone = OldHost.login(app);
        // Tab 0 is the home tab, where index_text2_1_2 opens the search screen and its title
        // button opens the request form.
        OldHost.open(app, 0, "index_text2_1_2", SearchCarActivity.class);
        app.click("title_right_layout[0]");
        app.waitForActivity(PublishFindCarActivity.class, 5000);
        app.click("find_car_text1");
        // pickCar leaves the form for the car picker; the wait confirms the return before the next
        // field.
        app.pickCar();
        app.waitForActivity(PublishFindCarActivity.class, 5000);
        app.click("find_car_text2");
        OldHost.item(app, "listview", 0);
        app.type("find_car_edit2", "白色/米色");
        // A submit before the region is chosen is refused with 请选择区域.
        app.click("find_car_text14");
        assertEquals("请选择区域", AppDriver.toast());
        app.click("find_car_text3");
        OldHost.pickCity(app, "天津");
        app.waitForActivity(PublishFindCarActivity.class, 5000);
        for (int i = 0; i < FORM.length; i++) {
            app.type("find_car_edit" + (i + 4), FORM[i]);
        }
        app.click("find_car_text14");
        // The request is already stored once the result dialog shows, with status 待付款 and the
        // region from the city pick. Confirming then opens the payment screen with the same
        // values.
        OldHost.dialog(app);
        JsonObject s = mine("searches", phone).get(0);
        assertEquals("待付款", Ctx.s(s, "status"));
        assertEquals("中东版", Ctx.s(s, "carsource"));
        assertEquals("天津", Ctx.s(s, "region"));
        app.click("diaglog_confirm");
        app.waitForActivity(PayActivity.class, 5000);
        assertEquals("天津", app.text("text2_4"));
        assertEquals("中东版", app.text("text2_2"));
    }

    /** A paid request's record shows the dealers' bids; choosing one ends the bidding. */
    @Test
    public void myFindCarRecordAndChoosingABid() {
        OldHost.login(app);
        // Creates a search request and pays it with TYPE_SEARCH so it takes bids. Two bids are
        // then added straight in the store, and the second one's id is kept to check the choice.
        String id = Ctx.s(OldHost.act(app, "mysearchrequest", "carbrand", "丰田", "cartype", "红杉", "carsource", "美规",
                "color", "黑色", "region", "上海", "deadline", "现车", "name", "李先生", "phone", "13812345678",
                "days", "30"), "id");
        OldHost.act(app, "alipayinfo", "id", id, "type", OrderActs.TYPE_SEARCH);
        assertTrue(app.providerPaid(id));
        OldHostActs.addBid(store(), id, "天津港车行", "刘经理", "82.00");
        String second = Ctx.s(OldHostActs.addBid(store(), id, "上海外高桥车行", "陈经理", "81.50"), "id");

        OldHost.open(app, 3, "text12", MyFindCarRecordActivity.class);
        app.rows("expandlistview", 2);
        // A paid request with bids reads 竞价中, and its pay button reads 查看 and opens the detail.
        assertEquals("竞价中", app.text("text5"));
        assertEquals("查看", app.text("pay"));
        app.click("pay");
        app.waitForActivity(SearchCarDetailActivity.class, 5000);
        // Child 1 is the row that the assertions below tie to the second bid, 上海外高桥车行.
        ViewGroup bids = app.rows("expandlistview", 2);
        bids.getChildAt(1).findViewById(R.id.text5).performClick();
        // Choosing needs the 选择竞价 confirm. Afterwards the request is 已寻到 and its bidding_id names
        // the chosen bid.
        app.clickText("选择竞价");
        app.waitForActivity(MyFindCarRecordActivity.class, 5000);
        assertEquals("已选择上海外高桥车行的竞价", AppDriver.toast());
        JsonObject s = store().get("searches", id);
        assertEquals("已寻到", Ctx.s(s, "status"));
        assertEquals(second, Ctx.s(s, "bidding_id"));
    }

    /** On 发布车源: every field but the pictures (美规, 本家, 现货, 上海, 齐全). */
    private void fillCarSource() {
        // Each picker hands back to PublishCarActivity. Position 1 of listview1 and position 0 of
        // listview3 give the values the doc lists.
        app.click("text1");
        OldHost.item(app, "listview1", 1);
        app.click("text2");
        app.pickCar();
        app.waitForActivity(PublishCarActivity.class, 5000);
        app.type("edit3", "黑色/红色", "edit4", "夜色套件", "edit5", "188");
        app.view("btn_1").performClick();
        app.view("btn_2").performClick();
        app.click("text7");
        OldHost.pickCity(app, "上海");
        app.waitForActivity(PublishCarActivity.class, 5000);
        app.click("text8");
        OldHost.item(app, "listview3", 0);
    }

    /** 发布车源 with a picture from the gallery, cropped and uploaded; then 车源管理. */
    @Test
    public void publishACarSource() throws Exception {
        String phone = OldHost.login(app);
        // The form instance is kept so activity results can be fed to it directly.
        PublishCarActivity form = OldHost.open(app, 0, "index_text3_2", PublishCarActivity.class);
        fillCarSource();
        // A submit without any picture is refused.
        app.click("i102_text9");
        assertEquals("请上传车辆图片", AppDriver.toast());

        // The add tile opens 相册; the system gallery and crop screens answer with a picture.
        ((ViewGroup) app.view("gridview[0]")).getChildAt(0).performClick();
        app.clickText("相册");
        // Request code 3 answers the gallery pick with a media uri. small.jpg is then written,
        // four bytes in external storage, before the crop result with code 5 is delivered, so that
        // answer has a file behind it.
        shadowOf(form).callOnActivityResult(3, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        File small = new File(Environment.getExternalStorageDirectory(), "small.jpg");
        small.getParentFile().mkdirs();
        Files.write(small.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        shadowOf(form).callOnActivityResult(5, Activity.RESULT_OK, null);
        // Gives the upload a second to finish before submitting again.
        app.waitMs(1000);
        app.click("i102_text9");
        OldHost.dialog(app);
        JsonObject car = mine("cars", phone).get(0);
        assertEquals("美规", Ctx.s(car, "carsource"));
        assertEquals("本家", Ctx.s(car, "sourceinfo"));
        assertEquals("现货", Ctx.s(car, "deadline"));
        // The stored picture entry is a file id, and the store must hold bytes under it.
        String fid = Ctx.text(car.getAsJsonArray("picture").get(0));
        assertTrue(store().file(fid).bytes.length > 0);
        // Confirming the result dialog opens 车源管理, listing the one car.
        app.click("diaglog_confirm");
        app.waitForActivity(CarManagerActivity.class, 5000);
        app.rows("listview", 1);
    }

    /**
     * An add tap cancelled with back leaves no empty entry in the pictures sent, and the
     * result dialog's 确定 opens 车源管理 once: back from it returns to the form, also after 5 s.
     */
    @Test
    public void aCancelledPickLeavesNoGapAndConfirmOpensTheCarListOnce() {
        String phone = OldHost.login(app);
        OldHost.open(app, 0, "index_text3_2", PublishCarActivity.class);
        fillCarSource();
        // An image is put in place under a name built from the phone before the gallery is opened.
        // No results are delivered by hand here, unlike the test above.
        AppDriver.putImage("car" + phone, 0xFF202020);
        View add = ((ViewGroup) app.view("gridview[0]")).getChildAt(0);
        // The first tap on the add tile is cancelled with back, and only the second picks a
        // picture. The sent picture array must still hold exactly one entry.
        app.tap(add);
        app.back();
        app.tap(add);
        app.clickText("相册");
        // 提交 answers 请上传车辆图片 until the picture's upload has come back; the user taps again.
        assertTrue(app.waitFor(() -> {
            // Counts toasts around each submit. A tap that raises none got past the picture check
            // and ends the loop, within 10 s.
            int toasts = ShadowToast.shownToastCount();
            app.click("i102_text9");
            return ShadowToast.shownToastCount() == toasts;
        }, 10000));
        OldHost.dialog(app);
        JsonArray picture = mine("cars", phone).get(0).getAsJsonArray("picture");
        assertEquals(picture.toString(), 1, picture.size());
        assertNotNull(store().file(Ctx.text(picture.get(0))));
        app.click("diaglog_confirm");
        app.waitForActivity(CarManagerActivity.class, 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // past the 5 s follow-up, on the looper clock
        // Back must land on the form, which shows that confirming opened the car list only once,
        // even after the 5 s follow-up.
        app.back();
        app.waitForActivity(PublishCarActivity.class, 5000);
    }
}
