/*
 * Reads the default display's metrics once, in the constructor. Later calls return those pixel
 * counts even if the screen turns afterward.
 */
package com.jalnelia.template.view.timepicker;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels of the display an Activity is on.
 */
public class ScreenInfo {
    private int width;
    private int height;

    public ScreenInfo(Activity activity) {
        DisplayMetrics metric = new DisplayMetrics();
        // getMetrics fills the passed object in place.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;
        height = metric.heightPixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
