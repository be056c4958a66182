/*
 * Static string helpers for the UI: an empty check, truncation with an ellipsis, a width-weighted
 * cut, and two formatters that turn a count of seconds into day, hour, minute and second text. The
 * methods share no state and each works only on its arguments.
 */
package com.jalnelia.template.utils;

import android.text.TextUtils;

public class StringUtils {

    /**
     * Null or "" is empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Cuts to the first textNumber characters and adds "..." when the text is at least that long,
     * so an exact fit is marked too: ("abc", 3) gives "abc..." while ("ab", 3) stays "ab"; null or
     * empty text comes back unchanged.
     */
    public static String mostTextSize(String oldText, int textNumber) {
        String newText = oldText;
        if (!TextUtils.isEmpty(oldText) && oldText.length() >= textNumber) {
            newText = oldText.substring(0, textNumber) + "...";
        }
        return newText;
    }

    public static String mostTextSize(String oldText) {
        int length = 14; //默认截取的长度
        return mostTextSize(oldText, length);
    }

    /**
     * Counts chars with codes 65 to 122 as one unit and all others, digits included, as two, and
     * stops before a char once the units reach 2*len; e.g. len 2 turns "abcde" into "abcd" and a
     * three-char Chinese text into its first two chars.
     */
    public static String subStr(String str, int len) {
        if (TextUtils.isEmpty(str) || len <= 0)
            return "";
        StringBuffer stringBuffer = new StringBuffer();
        int sum = 0;
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            if (sum >= len * 2)
                break;
            char bt = chars[i];
            if (bt > 64 && bt < 123) {
                stringBuffer.append(String.valueOf(bt));
                sum++;
            } else {
                stringBuffer.append(String.valueOf(bt));
                sum += 2;
            }
        }
        return stringBuffer.toString();
    }

    /**
     * 获取剩余时间转换为友好的字符串
     */
    public static String remainingTime(int remainingTime) {
        // 不足1分钟的，单位秒 如：00时00分59
        // 不足1小时且大于1分钟，单位分 如：00时01分02
        // 不足1天且大于1小时，单位时 如：01时06分45
        // 大于1天，则在前面加上天数，如01天06时24分45


        int tempHour;
        int tempmintue;
        int sencond;
        String time = "";
        // Each branch pads its fields to two digits; e.g. 59 gives 00时00分59 and 62 gives 00时01分02.
        if (remainingTime < 60) {
            sencond = remainingTime % 60;
            if (sencond < 10) {
                time += "00时00分0" + sencond;
            } else {
                time += "00时00分" + sencond;
            }
        } else if (remainingTime < 3600) {
            tempmintue = remainingTime / 60;
            if (tempmintue < 10) {
                time = "00时0" + tempmintue;
            } else {
                time = "00时" + tempmintue;
            }
            sencond = remainingTime % 60;
            sencond = sencond % 60;
            if (sencond < 10) {
                time += "分0" + sencond;
            } else {
                time += "分" + sencond;
            }
        } else if (remainingTime < 86400) {
            // For 3725 the hour is 1, the minutes are 3725 % 3600 / 60 = 2 and the seconds are 5,
            // giving 01时02分05.
            tempHour = remainingTime / (60 * 60);
            if (tempHour < 10) {
                time += "0" + tempHour;
            } else {
                time += tempHour;
            }
            tempmintue = remainingTime % 3600 / 60;
            if (tempmintue < 10) {
                time += "时0" + tempmintue;
            } else {
                time += "时" + tempmintue;
            }
            sencond = remainingTime % 60;
            sencond = sencond % 60;
            if (sencond < 10) {
                time += "分0" + sencond;
            } else {
                time += "分" + sencond;
            }
        } else {
            int day = remainingTime / 86400;
            if (day < 10) {
                time += "0" + day + "天";
            } else {
                time += day + "天";
            }
            // The leftover seconds go through this same method, so 90061 becomes 01天 followed by
            // the text for 3661, which is 01时01分01.
            time += remainingTime(remainingTime - day * 86400);
        }
        return time;
    }

    /**
     * 将秒数转换为剩余天数和小时的字符串
     */
    public static String calData(long arg) {
        // Works in milliseconds; for 90061 seconds, days = 1 and hours = 3,661,000 / 3,600,000 =
        // 1, giving 剩余1天1时过期.
        arg = arg * 1000;
        long diff = arg; // 时间差
        long days = diff / (1000 * 60 * 60 * 24);
        long hours = (diff - (1000 * 60 * 60 * 24) * days)
                / (1000 * 60 * 60);
        long minutes = (diff - (1000 * 60 * 60 * 24) * days - (1000 * 60 * 60)
                * hours)
                / (1000 * 60);
        long l = (diff - (1000 * 60 * 60 * 24) * days - (1000 * 60 * 60)
                * hours - (1000 * 60) * minutes)
                / 1000;

        String time = "剩余" + days + "天" + hours + "时过期";

        return "" + time;
    }
}
