/*
 * Shows a full-width refund dialog with a reason field and an amount field, which can be
 * prefilled. On submit it checks that both are non-empty before passing them to OnSubmitListen.
 * Prefilling never hides the submit button, and the dialog does not dismiss itself.
 */
package com.jalnelia.template.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalrivia.car.R;

public class RefundDialog extends Dialog implements View.OnClickListener{

    private Context mContext;
    OnSubmitListen mOnClickListener;

    EditText text1;
    EditText text2;

    public RefundDialog(Context context, final RefundDialog.OnSubmitListen listener, Object... params){
        super(context);
        mContext = context;
        mOnClickListener = listener;

        View winView = LayoutInflater.from(context)
                .inflate(R.layout.refund_dialog_layout, null);

        text1 = (EditText)winView.findViewById(R.id.edit1);
        text2 = (EditText)winView.findViewById(R.id.edit2);

        // Prefill happens only with exactly two String arguments; any other count leaves both
        // fields as the layout defines them.
        if(params != null && params.length == 2){
            text1.setText((String)params[0]);
            text2.setText((String)params[1]);
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(winView);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params1 = getWindow().getAttributes();
        params1.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params1.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params1);

        winView.findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The reason is checked before the amount, so only the first missing field is reported.
        if(TextUtils.isEmpty(text1.getText().toString())){
            Toast.makeText(mContext, "请填写退款原因!", Toast.LENGTH_SHORT).show();
        }

        else if(TextUtils.isEmpty(text2.getText().toString())){
            Toast.makeText(mContext, "请填写退款金额!", Toast.LENGTH_SHORT).show();
        } else {
            if(mOnClickListener != null){
                // The amount is passed as raw text without parsing, so any numeric checks fall to
                // the listener.
                mOnClickListener.onSubmit(text1.getText().toString(), text2.getText().toString());
            }
        }
    }

    public interface OnSubmitListen {
        void onSubmit(String reason, String money);
    }
}
