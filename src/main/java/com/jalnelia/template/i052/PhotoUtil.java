package com.jalnelia.template.i052;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks pictures before upload.
 */
public class PhotoUtil {

    private static final String TAG = "PhotoUtil";

    /**
     * Decodes the file at path, halving its width and height until the file size divided by the
     * pixel reduction is at most size KB. Null when the file cannot be decoded.
     */
    public static Bitmap decodeBitmapBySize(String path, int size) {
        long kb = new File(path).length() / 1024;
        int sample = 1;
        while (size > 0 && kb / ((long) sample * sample) > size) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes the bitmap as a JPEG into the cache directory. Null when there is no bitmap or the
     * file cannot be written.
     */
    public static File saveToFile(Bitmap bitmap, Context context) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(context.getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return file;
        } catch (IOException e) {
            Log.e(TAG, "saveToFile", e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
