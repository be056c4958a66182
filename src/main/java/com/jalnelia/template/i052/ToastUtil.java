/*
 * Shows a short toast with the given text, making a new Toast on each call.
 */
package com.jalnelia.template.i052;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
