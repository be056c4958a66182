/*
 * Builds three cyclic wheels in the given view: dates starting today, hours 09 to 18, and minutes
 * in steps of ten. It turns their current selections into a yyyy-MM-dd HH:mm string. All setup
 * runs in the constructor through initDate. days and times are parallel arrays indexed by the date
 * wheel's position, so getFormatTime reads both with the same index.
 */
package com.jalnelia.template.view.timepicker;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;

import com.jalrivia.car.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WheelDate {

    /**
     * 所有时间的数组
     */
    private String[] days;
    /**
     * Epoch seconds, one per entry of days, used to recover the calendar date of the selected row.
     */
    private long[] times;

    private View view;
    private WheelView wv_date;
    private WheelView wv_hour;
    private WheelView wv_min;

    private String[] time_array = new String[]{"09", "10", "11", "12", "13", "14", "15", "16", "17", "18"};
    private String[] mins_array = new String[]{"00", "10", "20", "30", "40", "50"};

    /**
     * 1-based month numbers as strings, matched against String.valueOf(month) in initDate.
     */
    String[] months_big = {"1", "3", "5", "7", "8", "10", "12"};
    String[] months_little = {"4", "6", "9", "11"};
    private Calendar calendar;
    private Context mContext;
    public int screenheight;
    public int screenwidth;

    public WheelDate(Context mContext, View view) {
        this.mContext = mContext;
        this.view = view;
        ScreenInfo screenInfo = new ScreenInfo((Activity) mContext);
        this.screenheight = screenInfo.getHeight();
        this.screenwidth = screenInfo.getWidth();
        initDate();
    }

    /**
     * 初始化时间
     */
    private void initDate() {
        List<String> list_big = Arrays.asList(months_big);
        List<String> list_little = Arrays.asList(months_little);

        calendar = Calendar.getInstance();
        // month lists are 1-based, Calendar.MONTH is 0-based
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        int temp = 0;
        // The entry count is one more than the month's length. February gives 30 in a leap year
        // and 29 otherwise, months_big give 32 and months_little give 31. In April, for example,
        // the list runs from today through 30 days ahead.
        if (month == 2) {
            temp = year % 4 == 0 && year % 100 != 0 || year % 400 == 0 ? 30 : 29;
        } else if (list_big.contains(String.valueOf(month))) {
            temp = 32;
        } else if (list_little.contains(String.valueOf(month))) {
            temp = 31;
        }
        days = new String[temp];
        long time = System.currentTimeMillis() / 1000;
        times = new long[temp];
        for (int i = 0; i < temp; i++) {
            // Each step adds 86400 seconds, so entry i is exactly i days after now, at the same
            // time of day.
            long time1 = time + 60 * 60 * 24 * i;
            times[i] = time1;
        }

        for (int i = 0; i < times.length; i++) {
            Date date = new Date(times[i] * 1000);
            calendar.setTime(date);
            // The first label says 今天 instead of a weekday name.
            days[i] = (calendar.get(Calendar.MONTH) + 1) + "月" + String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)) + "日 " + (i == 0 ? "今天" : getWeekOfDate(date));
        }

        wv_date = (WheelView) view.findViewById(R.id.date);
        wv_date.setAdapter(new ArrayWheelAdapter<String>(days, days.length));
        wv_date.setCyclic(true);
        wv_date.setCurrentItem(0);

        wv_hour = (WheelView) view.findViewById(R.id.hour);
        wv_hour.setAdapter(new ArrayWheelAdapter<String>(time_array, time_array.length));
        wv_hour.setCyclic(true);
        wv_hour.setCurrentItem(0);

        wv_min = (WheelView) view.findViewById(R.id.min);
        wv_min.setAdapter(new ArrayWheelAdapter<String>(mins_array, mins_array.length));
        wv_min.setCyclic(true);
        wv_min.setCurrentItem(0);

        int textSize = 0;
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The integer division runs first, so a 1920-pixel height gives 19 * 3 = 57.
            textSize = (screenwidth / 100) * 3;
        } else {
            textSize = (screenheight / 100) * 3;
        }
        wv_date.TEXT_SIZE = textSize;
        wv_hour.TEXT_SIZE = textSize;
        wv_min.TEXT_SIZE = textSize;
    }

    private String getWeekOfDate(Date date) {
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes weekDays directly.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        return weekDays[w];
    }

    public String getFormatTime(){
        // sb only feeds the log; the returned value is built in sb1.
        StringBuffer sb = new StringBuffer();
        StringBuffer sb1 = new StringBuffer();
        String day = days[wv_date.getCurrentItem()];
        sb.append(day);
        String hour = time_array[wv_hour.getCurrentItem()];
        sb.append(" " + hour);
        String min = mins_array[wv_min.getCurrentItem()];
        sb.append(":" + min);
        Log.d("getFormatTime1",sb.toString());


        // Only the date part of the selected row's timestamp is formatted; the hour and minute
        // come from the wheel strings. For example, the third row with 14 and 30 yields that day's
        // date followed by 14:30.
        long selectTime = times[wv_date.getCurrentItem()];
        Date date = new Date(selectTime * 1000);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String time = format.format(calendar.getTime());
        sb1.append(time).append(" ").append(hour).append(":").append(min);
        Log.d("getFormatTime2",sb1.toString());

        return sb1.toString();
    }

}
