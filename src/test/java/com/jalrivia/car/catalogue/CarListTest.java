/*
 * Checks the model listings screen: which city it lists, the city picker, the sort, configuration
 * and source filters, and that a car published by a partner is listed after approval. Lists are
 * compared through Catalogue.waitForTexts, which polls the rows' text views, so row order is part
 * of every list assertion. The city comes from the location, the saved last city or the picker.
 * The published car's stored id links the approval to the id extra of the details screen.
 */
package com.jalrivia.car.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.activity.NewCarDetailsActivity;
import com.jalnelia.template.activity.NewCarListActivity;
import com.jalnelia.template.activity.SelectNewCityActivity;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.AppTest;
import com.jalrivia.backend.SellActs;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class CarListTest extends AppTest {

    private static final String GXR = "丰田 兰德酷路泽 4000 GXR";
    private static final String VXR = "丰田 兰德酷路泽 4000 VXR";

    /** The located city lists the model's cars there; a city picked from the index replaces it. */
    @Test
    public void theLocatedCityListsTheModelAndAPickedCityReplacesIt() {
        // The located city shows in full as 天津市, while a city picked from the index shows as 上海.
        AppDriver.locateAt(39.0, 117.7, null, "天津市");
        Catalogue.openModelAsGuest(app, Catalogue.TILE_LAND_CRUISER);
        assertEquals("丰田兰德酷路泽", app.text("tv_title"));
        assertTrue(Catalogue.waitForTexts(app, "recycler", "tv_name", Arrays.asList(GXR, VXR)));
        assertEquals("天津市", app.text("iv_right"));
        // The deal lines follow row order: GXR is in stock and VXR is a futures listing.
        assertEquals(Arrays.asList("现货", "期货"), Catalogue.texts(app, "recycler", "tv_dealline"));

        app.click("iv_right");
        app.waitForActivity(SelectNewCityActivity.class, 5000);
        // The city index must have loaded, seen through 深圳, before 上海 is picked.
        assertTrue(app.waitFor(() -> app.withText("深圳") != null, 5000));
        app.clickText("上海");
        app.waitForActivity(NewCarListActivity.class, 5000);
        assertEquals("上海", app.text("iv_right"));
        // No such car in 上海: the list gives way to the empty view.
        assertTrue(Catalogue.waitForTexts(app, "recycler", "tv_title", Collections.singletonList("暂无数据")));
    }

    /** Filters: sort by price, a configuration from the reply, then a source no car has. */
    @Test
    public void filtersReorderAndNarrowTheListing() {
        Catalogue.lastListCity("天津");
        Intent intent = new Intent(AppDriver.app(), NewCarListActivity.class);
        intent.putExtra("carbrand", "丰田");
        intent.putExtra("cartype", "兰德酷路泽");
        // Started directly by Intent with the brand and model extras; the city comes from the
        // saved 天津.
        app.start(intent);
        assertTrue(Catalogue.waitForTexts(app, "recycler", "tv_name", Arrays.asList(GXR, VXR)));

        // layout3 opens the sort options in recycler2; picking 价格优先 at index 1 reverses the rows
        // to VXR, GXR.
        app.click("layout3");
        assertEquals(Arrays.asList("默认排序", "价格优先"), Catalogue.texts(app, "recycler2", "car_config"));
        app.click("recycler2[1]");
        assertEquals("价格优先", app.text("text3"));
        assertTrue(Catalogue.waitForTexts(app, "recycler", "tv_name", Arrays.asList(VXR, GXR)));

        app.click("layout1");
        // The configuration options start with 所有; index 1 keeps only the GXR row.
        assertEquals(Arrays.asList("所有", "4000 GXR", "4000 VXR"), Catalogue.texts(app, "recycler2", "car_config"));
        app.click("recycler2[1]");
        assertTrue(Catalogue.waitForTexts(app, "recycler", "tv_name", Collections.singletonList(GXR)));

        app.click("layout2");
        // Index 2 of the source options is 美规, and no listing has that source, so the empty view
        // shows.
        app.click("recycler2[2]");
        assertEquals("美规", app.text("text2"));
        assertTrue(Catalogue.waitForTexts(app, "recycler", "tv_title", Collections.singletonList("暂无数据")));
    }

    /** A car a partner published is listed in its city once approved, and opens with its owner's data. */
    @Test
    public void aPublishedCarIsListedOnceApproved() {
        String phone = AppDriver.newPhone();
        app.startLoggedIn(phone, "abc123");
        // The raw carsourcerequest is sent by the user logged in above, so the new car is stored
        // under that phone; its 95.00 price shows later as ￥95.00万.
        JSONObject source = new JSONObject().xput("obj", "user").xput("act", "carsourcerequest")
                .xput("carsource", "欧规").xput("carbrand", "路虎").xput("cartype", "揽胜运动")
                .xput("carconfig", "3.0T HSE").xput("color", "白色").xput("light", "黑色内饰")
                .xput("price", "95.00").xput("supplyprice", "93.00").xput("freeze", "否")
                .xput("sourceinfo", "本家").xput("deadline", "现货").xput("sourceplace", "南京")
                .xput("procedure", "齐全").xput("comment", "一手车源").xput("picture", new JSONArray().put("rr-a"));
        APIConnection.send(source);
        // The send returns before the car is stored, so the test waits for it.
        assertTrue(app.waitFor(() -> AppDriver.mine("cars", phone).size() == 1, 5000));
        String id = AppDriver.mine("cars", phone).get(0).get("id").getAsString();
        // Approves the stored car by its id.
        SellActs.approveCar(AppDriver.store(), id);

        // 南京 matches the car's sourceplace, which the details show in text5.
        Catalogue.lastListCity("南京");
        Catalogue.openModel(app, Catalogue.TILE_RANGE_ROVER_SPORT);
        assertTrue(Catalogue.waitForTexts(app, "recycler", "tv_name", Collections.singletonList("路虎 揽胜运动 3.0T HSE")));
        app.click("recycler[0]");
        app.waitForActivity(NewCarDetailsActivity.class, 5000);
        assertTrue(app.waitFor(() -> "￥95.00万".equals(app.text("tv_price")), 5000));
        assertEquals("南京", app.text("text5"));
        assertEquals(id, Catalogue.extra(app, "id"));
    }
}
