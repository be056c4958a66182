/* Stand-in for the youth Banner 1.4 library (not served by any reachable registry): the app's way of putting one
   banner image (whatever object was given to setImages) into an ImageView. */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
