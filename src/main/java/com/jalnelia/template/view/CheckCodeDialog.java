package com.jalnelia.template.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jalnelia.template.user.CountDownTimer;
import com.jalrivia.car.R;

/**
 * SMS code dialog. The code is typed into register_phone; the clicks on cancel, call (confirm)
 * and register_get_code (send again) all go to the caller's listener, which sends the requests
 * and closes the dialog. The send-again button waits 120 seconds after the dialog opens and after
 * each press, as the caller requests a code at those moments.
 */
public class CheckCodeDialog extends Dialog implements View.OnClickListener {

    private View.OnClickListener mOnClickListener;
    private Button codeBtn;
    private CountDownTimer verifyTimer;

    /**
     * @param phoneTail the last digits of the phone the code is sent to, shown in the tip
     */
    public CheckCodeDialog(Context context, View.OnClickListener listener, String phoneTail) {
        super(context, R.style.dialog_normal_Dim);
        mOnClickListener = listener;
        View winView = LayoutInflater.from(context).inflate(R.layout.dialog_check_code_layout, null);
        TextView tip = (TextView) winView.findViewById(R.id.check_code_tip);
        tip.setText(String.format("验证码将发送至尾号为%1$s的手机", phoneTail));
        codeBtn = (Button) winView.findViewById(R.id.register_get_code);
        codeBtn.setOnClickListener(this);
        winView.findViewById(R.id.cancel).setOnClickListener(this);
        winView.findViewById(R.id.call).setOnClickListener(this);

        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(winView);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowUtils.getScreenWidthAndHeight()[0]
                - (int) context.getResources().getDimension(R.dimen.dp_40) * 2;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    @Override
    public void show() {
        super.show();
        startCountDown();
    }

    /**
     * Stops the countdown so no tick writes to a closed dialog.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (verifyTimer != null) {
            verifyTimer.cancel();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.register_get_code) {
            startCountDown();
        }
        if (mOnClickListener != null) {
            mOnClickListener.onClick(view);
        }
    }

    private void startCountDown() {
        if (verifyTimer != null) {
            verifyTimer.cancel();
        }
        codeBtn.setEnabled(false);
        codeBtn.setText("120秒");
        codeBtn.setBackgroundResource(R.drawable.shape_wait_vercode);
        verifyTimer = new CountDownTimer(120 * 1000, 1000, new CountDownTimer.ICountDownTimerListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                codeBtn.setText(String.format("%1$d秒", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                codeBtn.setEnabled(true);
                codeBtn.setText("获取验证码");
                codeBtn.setBackgroundResource(R.drawable.shape_ver_code);
            }
        });
        verifyTimer.start();
    }
}
