package com.jalnelia.template.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

import java.io.File;

/**
 * Loads pictures with Glide: banner pictures (a URL string or a resource id) and, for the image
 * picker's grid, local picture files.
 */
public class GlideImageLoader extends ImageLoader implements com.lzy.imagepicker.loader.ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        if (width > 0 && height > 0) {
            Glide.with(activity).load(new File(path)).override(width, height).centerCrop().into(imageView);
        } else {
            Glide.with(activity).load(new File(path)).centerCrop().into(imageView);
        }
    }
}
