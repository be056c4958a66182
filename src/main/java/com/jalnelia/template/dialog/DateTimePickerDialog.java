/*
 * Shows a date picker built from WheelDate inside a dialog with cancel and confirm buttons. The
 * constructor builds and styles the dialog but does not show it, so the caller must call show.
 * Either button dismisses the dialog first. Only confirm then hands WheelDate's formatted time to
 * the OnConfrimListen given at construction.
 */
package com.jalnelia.template.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.jalnelia.template.view.timepicker.WheelDate;
import com.jalrivia.car.R;

public class DateTimePickerDialog extends Dialog implements View.OnClickListener {

    private WheelDate wheelDate;
    private OnConfrimListen onConfrimListen;

    public DateTimePickerDialog(Context context, OnConfrimListen onConfrimListen) {
        super(context, R.style.dialog_normal_Dim);
        this.onConfrimListen = onConfrimListen;
        View timepickerview = LayoutInflater.from(context).inflate(R.layout.date_timepickernew, null);
        // WheelDate works on the inflated view, so it must be created before the view becomes the
        // content.
        wheelDate = new WheelDate(context, timepickerview);
        timepickerview.findViewById(R.id.cancel).setOnClickListener(this);
        timepickerview.findViewById(R.id.confirm).setOnClickListener(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(timepickerview);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Dismissing before the callback means the dialog has closed even if handlerTime opens
        // another screen or throws.
        dismiss();
        if (id == R.id.cancel) {
            // cancel only closes the dialog
        } else if (id == R.id.confirm) {
            // The listener is not null-checked, so the constructor must be given one for confirm
            // to work.
            onConfrimListen.handlerTime(wheelDate.getFormatTime());
        }

    }

    public interface OnConfrimListen {
        void handlerTime(String time);
    }

}
