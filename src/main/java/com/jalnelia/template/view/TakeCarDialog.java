/*
 * Shows a centred dialog with two text fields and cancel and confirm buttons. Confirm passes both
 * field values to OnOperateListen only when neither is empty; otherwise it shows a toast through
 * ToastUtil. The width is computed from WindowUtils rather than filling the screen, and confirming
 * does not dismiss the dialog.
 */
package com.jalnelia.template.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalnelia.template.i052.ToastUtil;
import com.jalrivia.car.R;

public class TakeCarDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private OnOperateListen mOnOperateListen;
    private EditText editText1;
    private EditText editText2;

    public TakeCarDialog(Context context, final OnOperateListen onOperateListen) {
        super(context);
        mContext = context;
        mOnOperateListen = onOperateListen;
        View winView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_take_car_layout, null);
        editText1 = (EditText) winView.findViewById(R.id.edit1);
        editText2 = (EditText) winView.findViewById(R.id.edit2);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(winView);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = getWindow().getAttributes();

        // The cast binds before the multiply, so the dimension is truncated and then doubled. If
        // the first element of getScreenWidthAndHeight() is 1080 and dp_40 resolves to 52.5 px,
        // the width is 1080 - 52 * 2 = 976.
        params.width = WindowUtils.getScreenWidthAndHeight()[0] - (int) context.getResources().getDimension(R.dimen.dp_40) * 2;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);

        winView.findViewById(R.id.cancel).setOnClickListener(this);
        winView.findViewById(R.id.confirm).setOnClickListener(this);
    }

    public interface OnOperateListen {
        /**
         * @param plateNumber
         * @param frameNumber
         */
        void onClick(String plateNumber, String frameNumber);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.cancel) {
            dismiss();
        } else if (id == R.id.confirm) {
            // Either field being empty blocks the callback. edit1's text goes first as plateNumber
            // and edit2's second as frameNumber, and the listener is not null-checked.
            if (TextUtils.isEmpty(editText1.getText().toString()) || TextUtils.isEmpty(editText2.getText().toString())) {
                ToastUtil.showShortToast(mContext, "车牌号或车架号不能为空");
             } else
                mOnOperateListen.onClick(editText1.getText().toString(), editText2.getText().toString());

        }
    }
}
