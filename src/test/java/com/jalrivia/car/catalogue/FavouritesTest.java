/*
 * Checks 我的收藏: a car favourited on its details screen is listed there with its name and price and
 * opens again, and a new user sees the empty view. The first test favourites the car through the
 * UI, backs out to MainActivity, then reaches i149Activity through Mine's card2. The id extra ties
 * the reopened details to the favourited car.
 */
package com.jalrivia.car.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalnelia.template.activity.MainActivity;
import com.jalnelia.template.activity.NewCarDetailsActivity;
import com.jalnelia.template.mine.i149Activity;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.AppTest;

import java.util.Collections;

import org.junit.Test;

public class FavouritesTest extends AppTest {

    /** A car favourited on its details is listed under Mine → 我的收藏 and opens from there. */
    @Test
    public void aFavouritedCarIsListedAndOpensItsDetails() {
        Catalogue.lastListCity("天津");
        app.startLoggedIn(AppDriver.newPhone(), "abc123");
        Catalogue.openModel(app, Catalogue.TILE_GLS);
        // This tile has one listing in 天津.
        app.waitFor(() -> app.find("recycler") != null && Catalogue.texts(app, "recycler", "tv_name").size() == 1, 5000);
        app.click("recycler[0]");
        app.waitForActivity(NewCarDetailsActivity.class, 5000);
        assertTrue(app.waitFor(() -> !app.text("tv_name").isEmpty(), 5000));
        app.click("shoucang");
        // Waits for the result dialog, not for the store.
        assertTrue(app.waitFor(() -> app.find("dialog_result_message") != null, 5000));
        // Presses back until MainActivity is on top, however many screens are open.
        while (!(app.current() instanceof MainActivity)) {
            app.back();
        }

        app.click("bottom_menu_layout[3]");
        app.click("card2");
        app.waitForActivity(i149Activity.class, 5000);
        assertEquals("我的收藏", app.text("tv_title"));
        assertTrue(Catalogue.waitForTexts(app, "recycler", "tv_name",
                Collections.singletonList("奔驰 GLS GLS450 3.0T")));
        // The price is shown in 万 with two decimals.
        assertEquals(Collections.singletonList("￥112.00万"), Catalogue.texts(app, "recycler", "tv_price"));
        app.click("recycler[0]");
        app.waitForActivity(NewCarDetailsActivity.class, 5000);
        // car4 is the id of this listing, the same car used in ReportTest.
        assertEquals("car4", Catalogue.extra(app, "id"));
    }

    /** Someone with no favourites sees the empty view. */
    @Test
    public void withoutFavouritesTheListIsEmpty() {
        // A fresh phone has no favourites stored.
        app.startLoggedIn(AppDriver.newPhone(), "abc123");
        app.click("bottom_menu_layout[3]");
        app.click("card2");
        app.waitForActivity(i149Activity.class, 5000);
        assertTrue(Catalogue.waitForTexts(app, "recycler", "tv_title", Collections.singletonList("暂无数据")));
    }
}
