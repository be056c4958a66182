/*
 * Reads and writes string values in private SharedPreferences files, opened by file name on every
 * call.
 */
package com.jalnelia.template;

import android.content.Context;

/**
 * String settings in SharedPreferences, by file name and key.
 */
public class PreferenceHelper {

    public static String readString(Context context, String file, String key) {
        // A key that was never written reads as the empty string, not null.
        return readString(context, file, key, "");
    }

    public static String readString(Context context, String file, String key, String defValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void write(Context context, String file, String key, String value) {
        // commit writes synchronously on the calling thread, so the value is stored by the time
        // the method returns.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
