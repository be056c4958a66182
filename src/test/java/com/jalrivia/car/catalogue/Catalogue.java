package com.jalrivia.car.catalogue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.StandInHost;
import com.jalnelia.template.activity.BuyCarActivity;
import com.jalnelia.template.activity.MainActivity;
import com.jalnelia.template.activity.NewCarListActivity;
import com.jalnelia.template.activity.WelcomeActivity;
import com.jalrivia.car.AppDriver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Steps the catalogue tests share. */
final class Catalogue {

    /** The BuyCar grid tiles, as the data file's brands list them. */
    static final int TILE_GLS = 1;
    static final int TILE_LAND_CRUISER = 4;
    static final int TILE_SEQUOIA = 6;
    static final int TILE_RANGE_ROVER_SPORT = 8;

    private Catalogue() {
    }

    /** The permissions the list and detail screens ask for before locating. */
    static void grantLocation() {
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    /** The device's last known position, and the city Android's Geocoder names for it. */
    static void locateAt(double latitude, double longitude, String city) {
        grantLocation();
        Application a = AppDriver.app();
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
        Address address = new Address(Locale.CHINA);
        address.setLocality(city);
        StandInHost.remember(a);
        shadowOf(StandInHost.geocoder()).setFromLocation(Collections.singletonList(address));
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
        app.waitFor(() -> app.find("index_gridview1") != null
                && ((ViewGroup) app.find("index_gridview1")).getChildCount() > tile, 5000);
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

    /** Clicks the first shown view under rootId that reads text (or the row holding it). */
    static void clickText(AppDriver app, String rootId, String text) {
        View v = withText(app.view(rootId), text);
        if (v == null) {
            throw new AssertionError("no '" + text + "' under " + rootId);
        }
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        app.idle();
        app.current();
    }

    /** True if a shown view under rootId reads text. */
    static boolean shows(AppDriver app, String rootId, String text) {
        return withText(app.view(rootId), text) != null;
    }

    private static View withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = withText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Closes the top screen, as the back key does. */
    static void back(AppDriver app) {
        app.current().finish();
        app.idle();
        app.current();
    }

    /** The extra the top screen was started with. */
    static String extra(AppDriver app, String name) {
        Intent i = app.current().getIntent();
        Object v = i.getExtras() == null ? null : i.getExtras().get(name);
        return v == null ? null : v.toString();
    }
}
