/*
 * Runs a CountDownTimer from sec seconds and shows the remaining time on each tick, telling the
 * listener the remaining seconds and then the finish. setSec only stores the value; start cancels
 * any running timer and begins a new one, and stop or detaching from the window cancels it.
 */
package com.calnotro.facai.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.calnotro.facai.utils.FormatUtils;

/**
 * Counts down sec seconds once a second, shown as hours:minutes:seconds; same API as
 * EventCountDownTextView, without its text prefix (the seckill title sits beside it).
 */
public class CountDownTextView extends AppCompatTextView {

    private CountDownListener listener;
    private CountDownTimer timer;
    /**
     * Start value in seconds; the countdown itself does not change it.
     */
    private int sec;

    public interface CountDownListener {

        void onCount(int sec);

        void onFinish();
    }

    public CountDownTextView(Context context) {
        super(context);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void showTime(long sec) {
        // Hours, minutes and seconds from sec: 3725 gives 1, 2 and 5; hours do not wrap at 24.
        setText(FormatUtils.padTwoDigits((int) (sec / 3600)) + ":" + FormatUtils.padTwoDigits((int) (sec / 60 % 60))
                + ":" + FormatUtils.padTwoDigits((int) (sec % 60)));
    }

    public void setListener(CountDownListener listener) {
        this.listener = listener;
    }

    public void setSec(int value) {
        // Takes effect at the next start.
        sec = value;
    }

    public void start() {
        // Cancels any running timer, so a second start does not leave two timers updating the
        // text.
        stop();
        // Zero or negative shows zero at once and never calls the listener.
        if (sec <= 0) {
            showTime(0);
            return;
        }
        // One extra interval so the first tick still shows sec (as in EventCountDownTextView).
        timer = new CountDownTimer(sec * 1000L + 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // With sec 10 the timer runs 11000 ms and the first tick has just under 11000
                // left, so integer division shows 10.
                showTime(millisUntilFinished / 1000);
                if (listener != null) {
                    // The listener gets the same whole seconds as the text.
                    listener.onCount((int) (millisUntilFinished / 1000));
                }
            }

            @Override
            public void onFinish() {
                // Text reads zero before the listener hears of the finish.
                showTime(0);
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        timer.start();
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            // Cleared so a later stop or start sees no timer.
            timer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The timer is not restarted on reattach; start must be called again.
        stop();
    }
}
