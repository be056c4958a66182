package com.jalnelia.template;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.baidu.mapapi.SDKInitializer;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.template.utils.GlideImageLoader;
import com.jalrivia.car.R;
import com.lzy.imagepicker.ImagePicker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.litepal.LitePal;

/**
 * The application: starts the backend connection, the image loaders and the stand-in SDKs, and
 * holds app-wide state.
 */
public class MyApplication extends Application {

    /** Prefix that turns a file id into an image address; replaced by server_info.download_path at login. */
    public static String imagePah = "";

    /** The application's resources, set in onCreate. */
    public static Resources resouce;

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        resouce = getResources();

        APIConnection.init(this, getString(R.string.server_url));

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        ImagePicker.getInstance().setImageLoader(new GlideImageLoader());

        LitePal.initialize(this);

        SDKInitializer.initialize(this);
    }

    public ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    /**
     * Hides the keyboard of the view that has focus in the activity, if any.
     */
    public void hideInputMethod(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * {width, height} of the screen in pixels.
     */
    public static int[] getScreenWidthAndHeight() {
        DisplayMetrics dm = resouce.getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * Height of the status bar in pixels, 0 when the system does not say.
     */
    public static int getStatusBarHeight() {
        int id = resouce.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resouce.getDimensionPixelSize(id) : 0;
    }
}
