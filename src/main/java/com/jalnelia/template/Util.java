package com.jalnelia.template;

import android.content.Context;
import android.util.TypedValue;

import com.baidu.mapapi.model.LatLng;
import com.jalnelia.template.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * General static helpers: empty checks, the login/register form rules, sizes, times, distances.
 */
public class Util {

    /** 11 digits: 1, then 3-9, then 9 more digits. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** 6-15 digits, letters or underscores. */
    private static final Pattern PASSWORD = Pattern.compile("^[0-9A-Za-z_]{6,15}$");

    /**
     * Null or "" is empty.
     */
    public static boolean isEmpty(String str) {
        return StringUtils.isEmpty(str);
    }

    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * 密码只能为6-15位数字、字母、下划线
     */
    public static boolean isPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static int dp2px(int dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Millisecond time as yyyy-MM-dd.
     */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Great-circle distance on a 6371 km sphere: below 1 km whole meters ("456m"), otherwise two
     * decimals ("3.14km"), as in MapBaseActivity.getDistance.
     */
    public static String getDistance(LatLng target1, LatLng target2) {
        double lat1 = Math.toRadians(target1.latitude);
        double lat2 = Math.toRadians(target2.latitude);
        double lon1 = Math.toRadians(target1.longitude);
        double lon2 = Math.toRadians(target2.longitude);

        double R = 6371; // 地球半径km
        double cos = Math.sin(lat1) * Math.sin(lat2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1);
        // rounding can push the cosine just past 1 for the same point
        double d = Math.acos(Math.max(-1, Math.min(1, cos))) * R;
        if (d < 1) {
            return (int) (d * 1000) + "m";
        }
        return String.format("%.2f", d) + "km";
    }
}
