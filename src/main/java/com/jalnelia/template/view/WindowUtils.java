package com.jalnelia.template.view;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen helpers that need no Context: they read the display metrics of the system resources.
 */
public class WindowUtils {

    private WindowUtils() {
    }

    /**
     * @return [0] screen width, [1] screen height, in pixels
     */
    public static int[] getScreenWidthAndHeight() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * dp to px, rounded to the nearest pixel.
     */
    public static int dip2px(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
