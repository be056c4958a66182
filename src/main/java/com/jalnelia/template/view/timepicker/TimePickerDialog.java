/*
 * Shows a dialog with a date/time wheel picker seeded from the current time, and passes the
 * picker's formatted time string to the caller's OnConfrimListen when confirm is pressed. The
 * constructor wires both buttons to onClick, gives WheelMain the screen size and then seeds it
 * from Calendar.
 */
package com.jalnelia.template.view.timepicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.jalrivia.car.R;

import java.util.Calendar;

public class TimePickerDialog extends Dialog implements View.OnClickListener {
    private int year;

    private int month;

    private int day;

    private int hour;

    private int min;

    public WheelMain wheelMain;

    private OnConfrimListen onConfrimListen;

    public TimePickerDialog(Context context, OnConfrimListen onConfrimListen, boolean limitoday) {
        super(context, R.style.dialog_normal_Dim);
        this.onConfrimListen = onConfrimListen;
        LayoutInflater inflater = LayoutInflater.from(context);
        final View timepickerview = inflater.inflate(R.layout.timepickernew, null);
        timepickerview.findViewById(R.id.btnSetDateCancle).setOnClickListener(this);
        timepickerview.findViewById(R.id.btnSetDateConfirm).setOnClickListener(this);
        // The context is cast to Activity, so passing any other kind of Context throws
        // ClassCastException.
        ScreenInfo screenInfo = new ScreenInfo((Activity) context);
        wheelMain = new WheelMain(context, timepickerview);
        wheelMain.screenheight = screenInfo.getHeight();
        wheelMain.screenwidth = screenInfo.getWidth();
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        min = calendar.get(Calendar.MINUTE);
        // The hour passed to initDateTimePicker is one past the current hour.
        hour++;
        // When limitoday is true, initDataTimePicker gets today's year, month and day, then the
        // same values with month plus one. Otherwise initDateTimePicker gets today's date plus the
        // advanced hour and the current minute.
        if (limitoday)
            wheelMain.initDataTimePicker(year, month, day,year,month+1,day);
        else
            wheelMain.initDateTimePicker(year, month, day, hour, min);
        // This must come before setContentView, because Android rejects window feature requests
        // once content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(timepickerview);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The dialog is dismissed before the id is checked, so either button closes it; only
        // confirm calls the listener.
        dismiss();
        if (id == R.id.btnSetDateCancle) {
        } else if (id == R.id.btnSetDateConfirm) {
            onConfrimListen.handlerTime(wheelMain.getFormatTime());
        }
    }

    public interface OnConfrimListen {
        void handlerTime(String time);
    }

}
