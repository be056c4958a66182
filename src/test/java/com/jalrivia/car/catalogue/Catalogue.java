package com.jalrivia.car.catalogue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelia.template.activity.BuyCarActivity;
import com.jalnelia.template.activity.MainActivity;
import com.jalnelia.template.activity.NewCarListActivity;
import com.jalnelia.template.activity.WelcomeActivity;
import com.jalrivia.car.AppDriver;

import java.util.ArrayList;
import java.util.List;

/** Steps the catalogue tests share. */
final class Catalogue {

    /** The BuyCar grid tiles, as the data file's brands list them. */
    static final int TILE_GLS = 1;
    static final int TILE_X7 = 3;
    static final int TILE_LAND_CRUISER = 4;
    static final int TILE_SEQUOIA = 6;
    static final int TILE_RANGE_ROVER_SPORT = 8;

    private Catalogue() {
    }

    /** The city the car list last used (what a previous visit left). */
    static void lastListCity(String city) {
        AppDriver.app().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("carListLastCity", city).commit();
    }

    /** Home → 宜车购 → a model tile: that model's listings (the program's start must be done). */
    static NewCarListActivity openModel(AppDriver app, int tile) {
        app.waitForActivity(MainActivity.class, 10000);
        app.click("one_buy");
        app.waitForActivity(BuyCarActivity.class, 5000);
        app.rows("index_gridview1", tile + 1);
        app.click("index_gridview1[" + tile + "]");
        return app.waitForActivity(NewCarListActivity.class, 5000);
    }

    static NewCarListActivity openModelAsGuest(AppDriver app, int tile) {
        app.start(WelcomeActivity.class);
        return openModel(app, tile);
    }

    /** The texts of the view textId in each row of the list listId. */
    static List<String> texts(AppDriver app, String listId, String textId) {
        int id = AppDriver.app().getResources().getIdentifier(textId, "id", AppDriver.app().getPackageName());
        ViewGroup list = (ViewGroup) app.view(listId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View t = list.getChildAt(i).findViewById(id);
            if (t instanceof TextView) {
                out.add(((TextView) t).getText().toString());
            }
        }
        return out;
    }

    /** Waits until the list listId shows these texts in its rows' textId views. */
    static boolean waitForTexts(AppDriver app, String listId, String textId, List<String> want) {
        return app.waitFor(() -> want.equals(texts(app, listId, textId)), 5000);
    }

    /** The extra the top screen was started with. */
    static String extra(AppDriver app, String name) {
        Intent i = app.current().getIntent();
        Object v = i.getExtras() == null ? null : i.getExtras().get(name);
        return v == null ? null : v.toString();
    }
}
