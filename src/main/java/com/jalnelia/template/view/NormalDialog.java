/*
 * Shows a wrap-content notice dialog whose first text lines come from the constructor arguments
 * and whose fourth line counts down while it is showing. show starts the shared CountDownTimer and
 * dismiss cancels it, so the countdown runs only between those calls. The confirm button just
 * forwards its click to the supplied View.OnClickListener, which is left to handle any dismissal.
 */
package com.jalnelia.template.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelia.template.user.CountDownTimer;
import com.jalrivia.car.R;

public class NormalDialog extends Dialog implements View.OnClickListener{

    View.OnClickListener mOnClickListener;
    CountDownTimer verifyTimer;


    TextView text1;
    TextView text2;
    TextView text3;
    TextView text4;

    public NormalDialog(Context context, final View.OnClickListener listener, Object... params){
        super(context);
        mOnClickListener = listener;

        View winView = LayoutInflater.from(context)
                .inflate(R.layout.apply_dialog_layout, null);

        text1 = (TextView)winView.findViewById(R.id.text1);
        text2 = (TextView)winView.findViewById(R.id.text2);
        text3 = (TextView)winView.findViewById(R.id.text3);
        text4 = (TextView)winView.findViewById(R.id.text4);

        // One argument fills text1 and hides text2; two also fill and show text2; three also fill
        // and show text3. Four or more leave every line as the layout defines it. text3's
        // visibility is touched only in the three-argument case.
        if(params != null && params.length > 0){
            if (params.length == 1) {
                text1.setText((String) params[0]);
                text2.setVisibility(View.GONE);
            } else if (params.length == 2) {
                text1.setText((String) params[0]);
                text2.setText((String) params[1]);
                text2.setVisibility(View.VISIBLE);
            } else if (params.length == 3) {
                text1.setText((String) params[0]);
                text2.setText((String) params[1]);
                text3.setText((String) params[2]);
                text2.setVisibility(View.VISIBLE);
                text3.setVisibility(View.VISIBLE);
            }
        }
        // Built with 6000 and 1000 and a listener that writes only into text4.
        verifyTimer = new CountDownTimer(6000, 1000, new CountDownTimer.ICountDownTimerListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds come from integer division, so 5400 ms remaining shows 5 and 900
                // ms would show 0.
                text4.setText(String.format("%1$d秒后自动返回上一级......", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // The finish text is fixed at 1 rather than derived from the remaining time.
                text4.setText(String.format("%1$d秒后自动返回上一级......", 1));

            }
        });

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(winView);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params1 = getWindow().getAttributes();
        params1.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        params1.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params1);

        winView.findViewById(R.id.diaglog_confirm).setOnClickListener(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if(verifyTimer != null){
            verifyTimer.cancel();
        }

    }

    @Override
    public void show() {
        super.show();
        if(verifyTimer != null){
            verifyTimer.start();
        }

    }

    @Override
    public void onClick(View view) {
        if(mOnClickListener !=null){
            mOnClickListener.onClick(view);
        }
    }

}
