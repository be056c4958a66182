/*
 * Covers choosing a model from the letter-indexed brand list. From 宜车购's last tile,
 * FindCarActivity lists brands and their models, and a model opens its listings. In the second
 * test SelectCarActivity is started for a result: CarConfigActivity offers the model's
 * configurations, and the pick comes back as extras on the caller's result intent.
 */
package com.jalrivia.car.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.jalnelia.template.activity.BuyCarActivity;
import com.jalnelia.template.activity.FindCarActivity;
import com.jalnelia.template.activity.MainActivity;
import com.jalnelia.template.activity.NewCarListActivity;
import com.jalnelia.template.activity.WelcomeActivity;
import com.jalnelia.template.index.CarConfigActivity;
import com.jalnelia.template.index.SelectCarActivity;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.AppTest;

import java.util.Arrays;

import org.junit.Test;

public class FindCarTest extends AppTest {

    /** Home → 宜车购 → the last ("more") tile → the letter-indexed brands → a model's listings. */
    @Test
    public void aModelOfTheBrandListOpensItsListings() {
        app.start(WelcomeActivity.class);
        app.waitForActivity(MainActivity.class, 5000);
        app.click("one_buy");
        app.waitForActivity(BuyCarActivity.class, 5000);
        app.rows("index_gridview1", 2);
        // The index of the last child, the child count minus 1, is the "more" tile.
        app.click("index_gridview1[" + (((ViewGroup) app.view("index_gridview1")).getChildCount() - 1) + "]");
        app.waitForActivity(FindCarActivity.class, 5000);
        // Waits until more than one brand group has loaded before the first two are compared.
        assertTrue(app.waitFor(() -> Catalogue.texts(app, "expandlistview", "car_model_name").size() > 1, 5000));
        assertEquals(Arrays.asList("奔驰", "宝马"), Catalogue.texts(app, "expandlistview", "car_model_name").subList(0, 2));
        assertEquals("B", app.text("sort_key"));
        app.click("car_gridview[1]");
        app.waitForActivity(NewCarListActivity.class, 5000);
        // The title joins brand and model without a space.
        assertEquals("奔驰GLS", app.text("tv_title"));
    }

    /** Picking a model for a form: its configurations come from the catalogue and the pick goes back. */
    @Test
    public void aPickedModelOffersItsConfigurations() {
        // start returns the activity, which is kept so its result intent can be read after it
        // finishes.
        Activity select = app.start(new Intent(AppDriver.app(), SelectCarActivity.class).putExtra("action", 5));
        app.waitFor(() -> app.find("car_gridview") != null, 5000);
        app.click("car_gridview[0]");
        app.waitForActivity(CarConfigActivity.class, 5000);
        assertEquals("奔驰 G级", app.text("tv_car"));
        assertTrue(Catalogue.waitForTexts(app, "recycler", "tv_config", Arrays.asList("G550 4.0T", "G63 AMG")));
        app.click("recycler[1]");
        // Picking a configuration finishes the selecting screen, which carries the result.
        assertTrue(app.waitFor(select::isFinishing, 5000));
        // Reads the result intent that select set, through Robolectric's shadow.
        Intent result = shadowOf(select).getResultIntent();
        assertEquals("G63 AMG", result.getStringExtra("carConfig"));
        assertEquals("奔驰", result.getStringExtra("brand"));
        assertEquals("G级", result.getStringExtra("subType"));
    }
}
