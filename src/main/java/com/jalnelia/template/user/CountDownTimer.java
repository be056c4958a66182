package com.jalnelia.template.user;

/**
 * Android's CountDownTimer reporting to a listener. onTick/onFinish are public so a screen can
 * also call them itself to reset its countdown view.
 */
public class CountDownTimer extends android.os.CountDownTimer {

    private final ICountDownTimerListener listener;

    public CountDownTimer(long millisInFuture, long countDownInterval, ICountDownTimerListener listener) {
        super(millisInFuture, countDownInterval);
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (listener != null) {
            listener.onTick(millisUntilFinished);
        }
    }

    @Override
    public void onFinish() {
        if (listener != null) {
            listener.onFinish();
        }
    }

    public interface ICountDownTimerListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }
}
