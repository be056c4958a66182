package com.jalnelia.template.view.timepicker;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;

import com.jalrivia.car.R;

import java.util.Calendar;

/**
 * Year / month / day wheels, with hour and minute wheels for a date and time. The month and day
 * wheels only offer dates inside the allowed range and follow the chosen year and month (28 to 31
 * days). It plays for TimePickerDialog the part WheelDate plays for DateTimePickerDialog, with the
 * same wheels, adapters and text size rule.
 */
public class WheelMain {

    /** years offered after the starting year when no end date is given */
    private static final int YEAR_SPAN = 10;

    private View view;
    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;
    private WheelView wv_hours;
    private WheelView wv_mins;
    private Context mContext;
    public int screenheight;
    public int screenwidth;

    /** false: date only (initDataTimePicker) */
    private boolean hasTime;
    /** first and last selectable date */
    private Calendar minDate;
    private Calendar maxDate;
    /** the values behind the items of each wheel; months are 0-based like Calendar */
    private int[] yearValues;
    private int[] monthValues;
    private int[] dayValues;
    /** true while the wheels are refilled, so their change events are not handled again */
    private boolean updating;

    public WheelMain(Context context, View view) {
        this.mContext = context;
        this.view = view;
        wv_year = (WheelView) view.findViewById(R.id.year);
        wv_month = (WheelView) view.findViewById(R.id.month);
        wv_day = (WheelView) view.findViewById(R.id.day);
        wv_hours = (WheelView) view.findViewById(R.id.hour);
        wv_mins = (WheelView) view.findViewById(R.id.min);
        wv_year.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!updating) {
                    int month = currentValue(wv_month, monthValues);
                    int day = currentValue(wv_day, dayValues);
                    updating = true;
                    updateMonths(month);
                    updateDays(day);
                    updating = false;
                }
            }
        });
        wv_month.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!updating) {
                    int day = currentValue(wv_day, dayValues);
                    updating = true;
                    updateDays(day);
                    updating = false;
                }
            }
        });
    }

    /**
     * Date and time picker starting at the given moment (month 0-based; values past their range
     * roll over, e.g. hour 24 is 00 of the next day). Years run from that year to YEAR_SPAN years
     * later.
     */
    public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(year, month, day, hour, minute);
        hasTime = true;
        minDate = dateOf(start.get(Calendar.YEAR), Calendar.JANUARY, 1);
        maxDate = dateOf(start.get(Calendar.YEAR) + YEAR_SPAN, Calendar.DECEMBER, 31);
        initDateWheels(start);

        String[] hours = new String[24];
        for (int i = 0; i < hours.length; i++) {
            hours[i] = String.format("%02d时", i);
        }
        wv_hours.setAdapter(new ArrayWheelAdapter<String>(hours, hours.length));
        wv_hours.setCyclic(true);
        wv_hours.setCurrentItem(start.get(Calendar.HOUR_OF_DAY));

        String[] mins = new String[60];
        for (int i = 0; i < mins.length; i++) {
            mins[i] = String.format("%02d分", i);
        }
        wv_mins.setAdapter(new ArrayWheelAdapter<String>(mins, mins.length));
        wv_mins.setCyclic(true);
        wv_mins.setCurrentItem(start.get(Calendar.MINUTE));

        wv_hours.setVisibility(View.VISIBLE);
        wv_mins.setVisibility(View.VISIBLE);
        applyTextSize();
    }

    /**
     * Date picker limited to the dates from the first to the second date, both included (months
     * 0-based; a month of 12 is January of the next year). It starts at the first date.
     */
    public void initDataTimePicker(int year, int month, int day, int endYear, int endMonth, int endDay) {
        hasTime = false;
        minDate = dateOf(year, month, day);
        maxDate = dateOf(endYear, endMonth, endDay);
        if (maxDate.before(minDate)) {
            maxDate = (Calendar) minDate.clone();
        }
        initDateWheels(minDate);
        wv_hours.setVisibility(View.GONE);
        wv_mins.setVisibility(View.GONE);
        applyTextSize();
    }

    /**
     * @return "yyyy-MM-dd HH:mm", or "yyyy-MM-dd" for the date-only picker
     */
    public String getFormatTime() {
        StringBuffer sb = new StringBuffer();
        sb.append(currentValue(wv_year, yearValues))
                .append("-").append(String.format("%02d", currentValue(wv_month, monthValues) + 1))
                .append("-").append(String.format("%02d", currentValue(wv_day, dayValues)));
        if (hasTime) {
            sb.append(" ").append(String.format("%02d", wv_hours.getCurrentItem()))
                    .append(":").append(String.format("%02d", wv_mins.getCurrentItem()));
        }
        Log.d("getFormatTime", sb.toString());
        return sb.toString();
    }

    private static Calendar dateOf(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        // Reading a field makes the lenient calendar roll over values such as month 12.
        calendar.get(Calendar.YEAR);
        return calendar;
    }

    private static int currentValue(WheelView wheel, int[] values) {
        return values == null || values.length == 0 ? 0 : values[Math.min(wheel.getCurrentItem(), values.length - 1)];
    }

    private void initDateWheels(Calendar selected) {
        int minYear = minDate.get(Calendar.YEAR);
        int maxYear = maxDate.get(Calendar.YEAR);
        yearValues = new int[maxYear - minYear + 1];
        String[] years = new String[yearValues.length];
        for (int i = 0; i < yearValues.length; i++) {
            yearValues[i] = minYear + i;
            years[i] = yearValues[i] + "年";
        }
        updating = true;
        wv_year.setAdapter(new ArrayWheelAdapter<String>(years, years.length));
        wv_year.setCyclic(false);
        int year = Math.max(minYear, Math.min(maxYear, selected.get(Calendar.YEAR)));
        wv_year.setCurrentItem(year - minYear);
        updateMonths(selected.get(Calendar.MONTH));
        updateDays(selected.get(Calendar.DAY_OF_MONTH));
        updating = false;
    }

    /**
     * Refills the month wheel for the chosen year and selects wantedMonth, or the nearest month
     * allowed.
     */
    private void updateMonths(int wantedMonth) {
        int year = currentValue(wv_year, yearValues);
        int from = year == minDate.get(Calendar.YEAR) ? minDate.get(Calendar.MONTH) : Calendar.JANUARY;
        int to = year == maxDate.get(Calendar.YEAR) ? maxDate.get(Calendar.MONTH) : Calendar.DECEMBER;
        monthValues = new int[to - from + 1];
        String[] months = new String[monthValues.length];
        for (int i = 0; i < monthValues.length; i++) {
            monthValues[i] = from + i;
            months[i] = (monthValues[i] + 1) + "月";
        }
        wv_month.setAdapter(new ArrayWheelAdapter<String>(months, months.length));
        // Only a full year turns round.
        wv_month.setCyclic(monthValues.length == 12);
        wv_month.setCurrentItem(Math.max(from, Math.min(to, wantedMonth)) - from);
    }

    /**
     * Refills the day wheel for the chosen year and month and selects wantedDay, or the nearest
     * day allowed.
     */
    private void updateDays(int wantedDay) {
        int year = currentValue(wv_year, yearValues);
        int month = currentValue(wv_month, monthValues);
        int maxDay = dateOf(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        int from = 1;
        int to = maxDay;
        if (year == minDate.get(Calendar.YEAR) && month == minDate.get(Calendar.MONTH)) {
            from = minDate.get(Calendar.DAY_OF_MONTH);
        }
        if (year == maxDate.get(Calendar.YEAR) && month == maxDate.get(Calendar.MONTH)) {
            to = Math.min(maxDay, maxDate.get(Calendar.DAY_OF_MONTH));
        }
        dayValues = new int[to - from + 1];
        String[] days = new String[dayValues.length];
        for (int i = 0; i < dayValues.length; i++) {
            dayValues[i] = from + i;
            days[i] = dayValues[i] + "日";
        }
        wv_day.setAdapter(new ArrayWheelAdapter<String>(days, days.length));
        // Only a whole month turns round.
        wv_day.setCyclic(from == 1 && to == maxDay);
        wv_day.setCurrentItem(Math.max(from, Math.min(to, wantedDay)) - from);
    }

    /**
     * Same rule as WheelDate: 3 % of the screen height, or of the width in landscape.
     */
    private void applyTextSize() {
        int textSize;
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            textSize = (screenwidth / 100) * 3;
        } else {
            textSize = (screenheight / 100) * 3;
        }
        // Without a screen size the wheels keep their own default size.
        if (textSize > 0) {
            wv_year.TEXT_SIZE = textSize;
            wv_month.TEXT_SIZE = textSize;
            wv_day.TEXT_SIZE = textSize;
            wv_hours.TEXT_SIZE = textSize;
            wv_mins.TEXT_SIZE = textSize;
        }
    }
}
