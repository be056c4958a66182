/*
 * Checks the showroom tab and the showroom detail screen: listing, car count, opening a car,
 * contacting the dealer as guest or logged in, and the share sheet. firstShowroom() reads the
 * expected car count for shop1 from the backend store, so the counts follow the data rather than a
 * fixed number. emptyShowroom() inserts a shop with only a name and an address and opens it by id.
 * The contact test also reads the store to check that exactly one message left this account.
 */
package com.jalrivia.car.content;

import static com.jalrivia.car.AppDriver.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.jalnelia.template.activity.MainActivity;
import com.jalnelia.template.activity.NewCarDetailsActivity;
import com.jalnelia.template.activity.ShopShowDetailActivity;
import com.jalnelia.template.activity.WelcomeActivity;
import com.jalnelia.template.i052Chatactivity;
import com.jalnelia.template.user.LoginActivity;
import com.jalrivia.backend.Ctx;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.AppTest;

import java.util.List;

import org.junit.Test;

/** Showrooms, contacting a dealer, share. */
public class ShowroomTest extends AppTest {

    /** Opens the first showroom of the tab (the data file's first shop) and waits for its cars. */
    private ShopShowDetailActivity firstShowroom() {
        // Counts the store's cars whose shopid is shop1; both the label and the detail list are
        // compared against this number.
        int cars = AppDriver.store().count("cars", c -> "shop1".equals(Ctx.s(c, "shopid")));
        app.click("bottom_menu_layout[1]");
        // At least three showrooms must be listed before the first one is checked.
        assertTrue(app.waitFor(() -> items(app.view("recycler")).size() >= 3, 5000));
        assertEquals("天津港保税区城市展厅", app.text("tv_name"));
        assertEquals("在售车型：" + cars + "款", app.text("sale_num"));
        app.click("recycler[0]");
        ShopShowDetailActivity detail = app.waitForActivity(ShopShowDetailActivity.class, 3000);
        // The detail list must hold exactly as many items as the store has cars for shop1.
        assertTrue(app.waitFor(() -> items(app.view("recycler")).size() == cars, 5000));
        return detail;
    }

    @Test
    public void showroomTabOpensAShowroomAndItsCars() {
        app.start(WelcomeActivity.class);
        app.waitForActivity(MainActivity.class, 10000);
        firstShowroom();
        assertEquals("天津港保税区城市展厅", app.text("name"));
        assertEquals("天津市滨海新区港城大道88号", app.text("address"));
        assertEquals("丰田 兰德酷路泽 4000 GXR", app.text("tv_name"));
        // The item at position 1 of the detail list opens car1.
        app.click("recycler[1]");
        assertEquals("car1", app.waitForActivity(NewCarDetailsActivity.class, 3000).getIntent().getStringExtra("id"));
    }

    /** Opens a showroom without cars or pictures and waits for its info above the empty list. */
    private void emptyShowroom() {
        JsonObject shop = new JsonObject();
        shop.addProperty("shopname", "空展厅");
        shop.addProperty("shopaddress", "天津市河西区友谊路1号");
        // The store assigns the new shop its id, which is read back from the inserted object.
        String id = Ctx.s(AppDriver.store().insert("shops", shop), "id");
        app.start(new Intent(AppDriver.app(), ShopShowDetailActivity.class).putExtra("shopId", id));
        // With no cars the list never fills, so the header layout showing up is what marks the
        // screen as loaded.
        assertTrue(app.waitFor(() -> app.find("top_layout") != null, 5000));
    }

    @Test
    public void aShowroomWithoutCarsShowsItsInfoAboveTheEmptyList() {
        emptyShowroom();
        assertEquals("空展厅", app.text("name"));
        assertEquals("天津市河西区友谊路1号", app.text("address"));
        // The car list stays empty for a shop with no cars.
        assertTrue(items(app.view("recycler")).isEmpty());
    }

    @Test
    public void aShowroomWithoutPicturesOpensTheShareSheet() {
        emptyShowroom();
        app.click("iv_right");
        // The share sheet opens even when the showroom has no pictures to share.
        assertTrue(app.find("layout1") != null);
    }

    @Test
    public void aGuestIsSentToLoginToContactTheDealer() {
        app.start(WelcomeActivity.class);
        app.waitForActivity(MainActivity.class, 10000);
        firstShowroom();
        app.click("phone_layout");
        // Without a login, the phone button leads to the login screen instead of the dealer's
        // number.
        app.waitForActivity(LoginActivity.class, 3000);
    }

    @Test
    public void contactTheDealerByChatOrPhone() {
        // Both permissions are granted up front so the call button starts the call intent
        // directly.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        String phone = AppDriver.newPhone();
        app.startLoggedIn(phone, "abc123");
        firstShowroom();

        app.click("phone_layout");
        assertEquals("022-25600001", app.text("phone_number"));
        app.view("call").performClick();
        // Runs pending work so the call intent has been started before it is read.
        app.idle();
        Intent call = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:022-25600001", call.getDataString());

        app.click("service_layout");
        i052Chatactivity chat = app.waitForActivity(i052Chatactivity.class, 3000);
        // The dealer chat is opened with a chat id made from the shop id.
        assertEquals("service-shop1", chat.getIntent().getStringExtra("chatId"));
        assertEquals("天津港保税区城市展厅", app.text("tv_title"));
        app.type("et_content", "红杉还有现车吗");
        app.click("tv_send");
        assertTrue(app.waitFor(() -> items(app.view("recycler")).size() == 1, 5000));
        assertEquals("红杉还有现车吗", app.text("tv_content"));
        String me = AppDriver.accountId(phone);
        // Exactly one stored message comes from this account, and it is addressed to the dealer's
        // chat id.
        List<JsonObject> sent = AppDriver.store().find("messages", m -> me.equals(Ctx.s(m, "from")));
        assertEquals(1, sent.size());
        assertEquals("service-shop1", Ctx.s(sent.get(0), "to"));
    }

    @Test
    public void sharingWithoutWechatSaysSo() {
        app.start(WelcomeActivity.class);
        app.waitForActivity(MainActivity.class, 10000);
        firstShowroom();
        app.click("iv_right");
        app.click("layout1");
        assertEquals("您还没有安装微信", AppDriver.toast());
        // Choosing the share target without the needed app installed shows a toast and closes the
        // sheet.
        assertTrue(app.find("layout1") == null);
    }
}
