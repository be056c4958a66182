package com.jalnelia.template;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Account values kept in SharedPreferences: file is the preferences name, key the entry.
 */
public class SharepreferenceUserInfo {

    /**
     * Null when the key was never written or was cleared.
     */
    public static String getValue(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * A null value removes the key.
     */
    public static void putValue(Context context, String file, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.commit();
    }
}
