package com.jalnelia.template.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrivia.car.R;

/**
 * Result dialog: one message under a success or failure mark. It has no buttons; callers dismiss
 * it (often a second later), and a tap outside or back closes it too.
 * The two-button confirm dialog is com.jalnelia.template.dialog.CommonDialog.
 */
public class CommonDialog extends Dialog {

    private ImageView iconView;
    private TextView messageView;

    /**
     * @param message text shown, e.g. the reply's "info" on success or "ustr"/"error" on failure
     * @param success true shows the success mark, false the failure mark
     */
    public CommonDialog(Context context, String message, boolean success) {
        super(context, R.style.dialog_normal_Dim);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_result_layout, null);
        iconView = (ImageView) view.findViewById(R.id.dialog_result_icon);
        messageView = (TextView) view.findViewById(R.id.dialog_result_message);
        iconView.setImageResource(success ? R.mipmap.shunting_success : R.mipmap.shunt_pay_close);
        messageView.setText(message);

        setCanceledOnTouchOutside(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Same width rule as the confirm dialog: the screen width less dp_25 on each side.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowUtils.getScreenWidthAndHeight()[0]
                - (int) context.getResources().getDimension(R.dimen.dp_25) * 2;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }
}
