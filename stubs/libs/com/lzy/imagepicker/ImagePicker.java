/* Stand-in for the lzy ImagePicker library (not served by any reachable registry): the shared picker settings (the
   app's image loader, the select limit) and the result contract of ImageGridActivity (result code 1004, the picked ImageItems under "extra_result_items"). */
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;

public class ImagePicker {

    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    private static final ImagePicker INSTANCE = new ImagePicker();

    /** Most images the grid lets the user tick. */
    private final int selectLimit = 9;
    /** Stored for the app's calls; the grid hands back the picked files as they are (no crop screen). */
    private boolean crop = true;
    private ImageLoader imageLoader;

    private ImagePicker() {
    }

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public int getSelectLimit() {
        return selectLimit;
    }
}
