/*
 * Formats timestamps for display; each call builds its own SimpleDateFormat in the default locale
 * and time zone.
 */
package com.jalnelia.template.i052;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

    /**
     * Millisecond time as MM-dd HH:mm.
     */
    public static String formatTimeNoYear(long millis) {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
