/* Stand-in for the lzy ImagePicker library (not served by any reachable registry): the app's way of showing a
   picked-from-storage image (a file path) in an ImageView of the picker's grid. */
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

public interface ImageLoader {

    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
