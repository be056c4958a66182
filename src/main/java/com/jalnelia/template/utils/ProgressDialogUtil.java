/*
 * Shows a blocking, non-cancelable progress dialog with an empty message and returns it, so the
 * caller can hand that same dialog to cancel when its work ends.
 */
package com.jalnelia.template.utils;

import android.app.Activity;
import android.app.ProgressDialog;

public class ProgressDialogUtil {
    public  static ProgressDialog show(Activity context) {
        // The parameter is already an Activity, so only a null argument fails this check and
        // throws.
        if (context instanceof Activity ==false)throw new IllegalArgumentException("Context 必须是Activity");

        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("");
        progressDialog.setCancelable(false);
        progressDialog.show();

        return progressDialog;
    }

    public static void cancel(ProgressDialog progressDialog){
        progressDialog.cancel();
    }

}
