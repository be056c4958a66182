/*
 * Checks the new-car details screen: the fields it shows for a listed car, its shop, navigation
 * and chat links, the favourite heart, the share sheet for a car without pictures, and the
 * redirect to login for guests. Each test saves a list city with Catalogue.lastListCity, opens a
 * model's listings with openModel or openModelAsGuest, and taps the first row once the expected
 * number of rows has loaded. heart() reports which mipmap the heart image was created from.
 * favourites() counts the user's stored favourites, so both heart taps are checked on screen and
 * in the store.
 */
package com.jalrivia.car.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.jalnelia.template.activity.NaviActivity;
import com.jalnelia.template.activity.NewCarDetailsActivity;
import com.jalnelia.template.activity.ShopShowDetailActivity;
import com.jalnelia.template.i052Chatactivity;
import com.jalnelia.template.user.LoginActivity;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.AppTest;
import com.jalrivia.car.R;

import java.util.Collections;

import org.junit.Test;

public class CarDetailsTest extends AppTest {

    /** A listed car's details, and its shop, navigation and chat entries. */
    @Test
    public void detailShowsTheCarAndOpensShopNavigationAndChat() {
        // The located city and the saved list city both name 天津.
        AppDriver.locateAt(39.1, 117.2, null, "天津市");
        Catalogue.lastListCity("天津");
        app.startLoggedIn(AppDriver.newPhone(), "abc123");
        Catalogue.openModel(app, Catalogue.TILE_LAND_CRUISER);
        // The model has two listings in 天津; the first is opened.
        app.waitFor(() -> app.find("recycler") != null && Catalogue.texts(app, "recycler", "tv_name").size() == 2, 5000);
        app.click("recycler[0]");
        app.waitForActivity(NewCarDetailsActivity.class, 5000);
        assertTrue(app.waitFor(() -> "丰田 兰德酷路泽 4000 GXR".equals(app.text("tv_name")), 5000));
        // The counter shows the first of three pictures.
        assertEquals("1/3", app.text("tv_image_num"));
        assertEquals("￥68.50万", app.text("tv_price"));
        assertEquals("中东版", app.text("tv_type"));
        assertEquals("现货", app.text("tv_dealline"));
        assertEquals("天窗、冰箱、倒车影像", app.text("text6"));
        assertEquals("天津港保税区城市展厅", app.text("text8"));
        assertEquals("天津市滨海新区港城大道88号", app.text("text9"));
        // Only checks that text10 gets filled in, not what it holds.
        assertTrue(app.waitFor(() -> !app.text("text10").isEmpty(), 5000));
        // The shop sells this car at one price.
        assertTrue(app.find("order_layout") != null);

        // Each link opens its screen with an extra, and back returns to the details before the
        // next link is tried.
        app.click("text11");
        app.waitForActivity(ShopShowDetailActivity.class, 5000);
        assertEquals("shop1", Catalogue.extra(app, "shopId"));
        app.back();
        app.click("text12");
        app.waitForActivity(NaviActivity.class, 5000);
        // The address passed to navigation equals the one shown in text9.
        assertEquals("天津市滨海新区港城大道88号", Catalogue.extra(app, "address"));
        app.back();
        app.click("service_layout");
        app.waitForActivity(i052Chatactivity.class, 5000);
        // The chat id is the shop id shown above with a service- prefix.
        assertEquals("service-shop1", Catalogue.extra(app, "chatId"));
    }

    /** The heart favourites the car, and a second tap takes it back. */
    @Test
    public void theHeartFavouritesAndUnfavouritesTheCar() {
        Catalogue.lastListCity("天津");
        String phone = AppDriver.newPhone();
        app.startLoggedIn(phone, "abc123");
        Catalogue.openModel(app, Catalogue.TILE_SEQUOIA);
        app.waitFor(() -> app.find("recycler") != null && Catalogue.texts(app, "recycler", "tv_name").size() == 1, 5000);
        app.click("recycler[0]");
        app.waitForActivity(NewCarDetailsActivity.class, 5000);
        // Waiting on tv_name as well makes sure the car has loaded before the heart is tapped.
        assertTrue(app.waitFor(() -> heart() == R.mipmap.unshoucang && !app.text("tv_name").isEmpty(), 5000));

        app.click("shoucang");
        assertTrue(app.waitFor(() -> heart() == R.mipmap.shoucanged, 5000));
        assertEquals("收藏成功", app.text("dialog_result_message"));
        // Exactly one favourite is stored for this user after the first tap.
        assertEquals(1, favourites(phone));

        app.click("shoucang");
        // A second tap on the same heart removes the favourite, so the count goes back to 0.
        assertTrue(app.waitFor(() -> heart() == R.mipmap.unshoucang, 5000));
        assertEquals("已取消收藏", app.text("dialog_result_message"));
        assertEquals(0, favourites(phone));
    }

    /** A car listed without pictures (none on sale in the data file's catalogue) opens the share sheet. */
    @Test
    public void aCarWithoutPicturesOpensTheShareSheet() {
        // The car is inserted with no picture field, priced 138.00 in 天津, so it is listed under
        // the X7 tile.
        JsonObject car = new JsonObject();
        car.addProperty("carbrand", "宝马");
        car.addProperty("cartype", "X7");
        car.addProperty("carconfig", "M60i 4.4T");
        car.addProperty("price", "138.00");
        car.addProperty("city", "天津");
        AppDriver.store().insert("cars", car);
        Catalogue.lastListCity("天津");
        Catalogue.openModelAsGuest(app, Catalogue.TILE_X7);
        assertTrue(Catalogue.waitForTexts(app, "recycler", "tv_name", Collections.singletonList("宝马 X7 M60i 4.4T")));
        app.click("recycler[0]");
        app.waitForActivity(NewCarDetailsActivity.class, 5000);
        assertTrue(app.waitFor(() -> "宝马 X7 M60i 4.4T".equals(app.text("tv_name")), 5000));
        app.click("iv_right");
        // layout1 appears only once the share sheet is open.
        assertTrue(app.find("layout1") != null);
    }

    /** A guest's favourite and report taps open the login screen. */
    @Test
    public void aGuestIsSentToLoginToFavouriteOrReport() {
        Catalogue.lastListCity("天津");
        // No login: openModelAsGuest starts the app from WelcomeActivity.
        Catalogue.openModelAsGuest(app, Catalogue.TILE_SEQUOIA);
        app.waitFor(() -> app.find("recycler") != null && Catalogue.texts(app, "recycler", "tv_name").size() == 1, 5000);
        app.click("recycler[0]");
        app.waitForActivity(NewCarDetailsActivity.class, 5000);
        assertTrue(app.waitFor(() -> !app.text("tv_name").isEmpty(), 5000));
        app.click("shoucang");
        app.waitForActivity(LoginActivity.class, 5000);
        // Back returns to the details screen, so the report tap also starts as a guest.
        app.back();
        app.click("report");
        app.waitForActivity(LoginActivity.class, 5000);
    }

    /**
     * Reads the resource id that the heart's drawable was created from, through Robolectric's
     * shadow, for comparison with the R.mipmap values.
     */
    private int heart() {
        ImageView v = (ImageView) app.view("shoucang");
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /**
     * Counts the favourites records stored for the phone.
     */
    static int favourites(String phone) {
        return AppDriver.mine("favourites", phone).size();
    }
}
