/*
 * Exercises the Mine tab end to end against the backend store: each test seeds an account or data
 * through the store, logs in through the app driver, drives the screens, and then checks both what
 * the screen shows and what the store holds afterwards. The mine, openRealName, back and
 * waitForDialog helpers share one pattern. Each one acts and then blocks until a visible sign
 * shows that the server reply has been handled. Later steps read views that only hold the expected
 * text once that has happened.
 */
package com.jalrivia.car.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.jalnelia.template.MyApplication;
import com.jalnelia.template.SharepreferenceUserInfo;
import com.jalnelia.template.activity.MainActivity;
import com.jalnelia.template.activity.RealNameActivity;
import com.jalnelia.template.activity.SettingActivity;
import com.jalnelia.template.activity.WalletActivity;
import com.jalnelia.template.mine.i150Activity;
import com.jalrivia.backend.Account;
import com.jalrivia.backend.Store;
import com.jalrivia.backend.WalletActs;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.AppTest;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.Arrays;
import java.nio.file.Files;

import org.junit.Test;

/** The Mine tab, profile photo, real-name check and feedback. */
public class ProfileTest extends AppTest {

    /**
     * Backend store shared with the app under test; tests write seed data into it and read results
     * back from it, so assertions can check server-side effects as well as the UI.
     */
    private final Store store = AppDriver.store();

    /** Logs in at start and opens the Mine tab once its summary has arrived. */
    private Account mine(String phone) {
        // Every test account here uses the same password, so the login and the account creation
        // elsewhere must agree on it.
        app.startLoggedIn(phone, "abc123");
        // Index 3 of the bottom menu is the Mine tab that the rest of this class drives.
        app.click("bottom_menu_layout[3]");
        // Opening the tab is not enough: the phone label only equals the phone once the summary
        // reply is shown, so later reads of nickname, money or shiming see server data.
        assertTrue(app.waitFor(() -> phone.equals(app.text("phone")), 10000));
        return store.byPhone(phone);
    }

    private void back() {
        // Calling onBackPressed and then idle lets the previous activity come back to the front
        // before the caller waits for it or clicks on it.
        app.current().onBackPressed();
        app.idle();
    }

    private void waitForDialog(String text) {
        // Both conditions are needed: the view must exist and its text must match exactly, so an
        // older or different result dialog does not satisfy the wait; the failure message names
        // the expected text.
        assertTrue("dialog " + text, app.waitFor(() -> app.find("dialog_result_message") != null
                && text.equals(app.text("dialog_result_message")), 10000));
    }

    /** Opens the real-name screen from the Mine tab and waits for the state reply. */
    private void openRealName() {
        app.click("shiming");
        app.waitForActivity(RealNameActivity.class, 2000);
        // The loading layout goes away once the screen has its auth-state reply, so layouts like
        // layout or layout_refuse can then be asserted present or absent.
        assertTrue(app.waitFor(() -> app.find("loading_layout") == null, 10000));
    }

    @Test
    public void mineTabShowsTheSummaryAndOpensItsEntries() {
        String phone = AppDriver.newPhone();
        Account a = AppDriver.store().byPhone(AppDriver.account(phone, "abc123"));
        // The 1250.5 sale is booked before login, so the first Mine summary already includes it.
        WalletActs.trade(store, a.id, new BigDecimal("1250.5"), "销售收入", null);
        mine(phone);
        // The credit of 1250.5 is expected as a fullwidth currency sign followed by 1250.50, which
        // shows that the amount is rendered with two decimals.
        assertTrue(app.waitFor(() -> "余额\uffe51250.50".equals(app.text("money")), 10000));
        assertEquals(a.displayName(), app.text("nickname"));
        assertEquals("实名认证", app.text("shiming"));
        assertNull(app.find("order_num1"));
        app.click("card1");
        app.waitForActivity(WalletActivity.class, 2000);
        // Each entry is closed with back before the next click, because the next card is on the
        // Mine tab and not on the screen just opened.
        back();
        app.click("card7");
        app.waitForActivity(i150Activity.class, 2000);
        back();
        app.click("iv_right");
        app.waitForActivity(SettingActivity.class, 2000);
        back();
        app.click("shiming");
        app.waitForActivity(RealNameActivity.class, 2000);
        back();
        app.waitForActivity(MainActivity.class, 2000);
    }

    @Test
    public void newProfilePhotoIsUploadedAndShownFromTheDownloadPath() throws Exception {
        String phone = AppDriver.newPhone();
        // The red test image is created before the picker opens, and its bytes are later compared
        // with what the store and the download URL return.
        File image = AppDriver.putImage("head" + phone, Color.RED);
        Account a = mine(phone);
        app.click("iv_right");
        app.waitForActivity(SettingActivity.class, 2000);
        app.click("head_layout");
        app.waitForActivity(ImageGridActivity.class, 2000);
        app.pickImages(0);
        app.waitForActivity(SettingActivity.class, 2000);
        waitForDialog("头像修改成功");
        byte[] bytes = Files.readAllBytes(image.toPath());
        // The account's headFid is the store file id of the upload, and that file must hold
        // exactly the picked image's bytes.
        assertArrayEquals(bytes, store.file(a.headFid()).bytes);
        app.waitForActivity(MainActivity.class, 3000);
        // After the success dialog the app goes back to MainActivity and writes the new headFid
        // into its shared preferences under Account; the wait polls until that value matches the
        // store.
        assertTrue(app.waitFor(() -> a.headFid().equals(
                SharepreferenceUserInfo.getValue(AppDriver.app(), "Account", "headFid")), 10000));
        // The image URL is MyApplication.imagePah with the file id appended; reading it back
        // proves the uploaded bytes are served from the download path.
        try (InputStream in = new URL(MyApplication.imagePah + a.headFid()).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void realNameIsSubmittedWithBothIdPhotos() throws Exception {
        String phone = AppDriver.newPhone();
        File front = AppDriver.putImage("front" + phone, Color.BLUE);
        File back = AppDriver.putImage("back" + phone, Color.GREEN);
        Account a = mine(phone);
        openRealName();
        // A fresh account shows neither the under-review layout nor the refusal layout, only the
        // blank form.
        assertNull(app.find("layout"));
        assertNull(app.find("layout_refuse"));
        app.type("name", "张三");
        app.type("num", "110101199001011234");
        app.click("image1");
        app.waitForActivity(ImageGridActivity.class, 2000);
        // Grid indexes 1 and 0 are picked without tying either one to the front or back file. The
        // later check therefore compares the two sides as an unordered set, and it uses
        // Arrays.toString because arrays compare by identity.
        app.pickImages(1);
        app.click("image2");
        app.waitForActivity(ImageGridActivity.class, 2000);
        app.pickImages(0);
        app.click("submit");
        waitForDialog("提交成功，请等待审核");
        // A successful submission leaves the account pending, with the typed name and id number
        // stored as typed.
        assertEquals(Account.AUTH_PENDING, a.authState());
        assertEquals("张三", a.realname());
        assertEquals("110101199001011234", a.idNumber());
        // both picked photos were uploaded, one for each side
        assertEquals(java.util.Set.of(Arrays.toString(Files.readAllBytes(front.toPath())),
                        Arrays.toString(Files.readAllBytes(back.toPath()))),
                java.util.Set.of(Arrays.toString(store.file(a.cardPositive()).bytes),
                        Arrays.toString(store.file(a.cardReverse()).bytes)));
        app.waitForActivity(MainActivity.class, 3000);
    }

    @Test
    public void realNameScreenFollowsTheReviewState() {
        String phone = AppDriver.newPhone();
        Account a = mine(phone);
        // The submission is seeded straight into the store with one-byte photos, so each review
        // state can be reached without going through the form.
        String f1 = store.putFile("front.jpg", "image/jpeg", new byte[]{1});
        String f2 = store.putFile("back.jpg", "image/jpeg", new byte[]{2});
        store.submitAuth(a.id, "张三", "110101199001011234", f1, f2);
        // 02 under review
        openRealName();
        assertNotNull(app.find("layout"));
        back();
        // 01 refused: the form again, filled, with the refusal; it can be sent again
        assertTrue(store.refuseAuth(a.id));
        openRealName();
        assertNotNull(app.find("layout_refuse"));
        assertNull(app.find("layout"));
        assertEquals("张三", app.text("name"));
        // On a refused submission the name comes back prefilled but disabled, so resubmitting
        // sends the stored details without retyping them.
        assertFalse(app.view("name").isEnabled());
        app.click("submit");
        waitForDialog("提交成功，请等待审核");
        // approved: back on the Mine tab it says so and shows the stored details only
        assertTrue(store.approveAuth(a.id));
        app.waitForActivity(MainActivity.class, 3000);
        assertTrue(app.waitFor(() -> "实名信息".equals(app.text("shiming")), 10000));
        assertEquals("张三", app.text("nickname"));
        app.click("shiming");
        app.waitForActivity(RealNameActivity.class, 2000);
        assertTrue(app.waitFor(() -> "110101199001011234".equals(app.text("num")), 10000));
        // An approved account sees its details only: there is no submit button and no
        // photo-picking layout.
        assertNull(app.find("submit"));
        assertNull(app.find("image_layout"));
        back();
        // 03 when the screen asks for the state: the details with their photos, no submit
        app.start(new Intent(AppDriver.app(), RealNameActivity.class));
        assertTrue(app.waitFor(() -> app.find("loading_layout") == null, 10000));
        assertEquals("110101199001011234", app.text("num"));
        assertNotNull(app.find("image1"));
        assertNull(app.find("submit"));
        // findViewById is used here because the check is that the refusal layout exists but is
        // GONE for an approved account.
        assertEquals(View.GONE, app.current().findViewById(com.jalrivia.car.R.id.layout_refuse).getVisibility());
    }

    @Test
    public void feedbackIsSentAndStored() {
        String phone = AppDriver.newPhone();
        mine(phone);
        app.click("card7");
        app.waitForActivity(i150Activity.class, 2000);
        app.click("submit");
        // An empty suggestion is refused with a toast before anything is sent.
        assertEquals("请输入您的建议!", AppDriver.toast());
        app.type("edit", "希望增加更多中东版车型");
        app.click("submit");
        waitForDialog("提交成功，感谢您的建议");
        app.waitForActivity(MainActivity.class, 3000);
        // Exactly one proposals record must hold both this phone and the typed text, so a missing
        // or duplicated submission fails the test.
        assertEquals(1, store.count("proposals", p -> phone.equals(p.get("phone").getAsString())
                && "希望增加更多中东版车型".equals(p.get("proposal").getAsString())));
    }
}
