/*
 * A text view that shows a countdown as hours, minutes and seconds, starting from a number of
 * seconds set beforehand. start replaces any running timer and ticks once per second. Each tick
 * redraws the text and passes the remaining whole seconds to the listener, and the end shows zero
 * and calls onFinish. Detaching the view from its window stops the timer.
 */
package com.calnotro.facai.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.calnotro.facai.utils.FormatUtils;

public class EventCountDownTextView extends AppCompatTextView {

    private CountDownListener listener;
    private CountDownTimer timer;
    /**
     * Read only by start, so setSec affects the next start and not a running countdown.
     */
    private int sec = 60;
    private final long countdownInterval = 1000;

    public interface CountDownListener {

        void onFinish();

        void onCount(int sec);
    }


    public EventCountDownTextView(Context context) {
        super(context);
    }

    public EventCountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventCountDownTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * For 3725 s: totalMinute 62, hour 1, minute 2, second 5, each passed through padTwoDigits
     * into the format string.
     */
    private static String getTime(long sec) {
        long totalMinute = sec / 60;
        int hour = (int) (totalMinute / 60);
        int minute = (int) (totalMinute % 60);
        int second = (int) (sec % 60);
        return String.format("结束倒计时：%s时%s分%s秒", FormatUtils.padTwoDigits(hour), FormatUtils.padTwoDigits(minute), FormatUtils.padTwoDigits(second));

    }

    /**
     * @param time this value is milliseconds, converted to seconds
     */
    private void showTime(long time) {
        setText(getTime(time / 1000));
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here stops ticks from updating a detached view or calling the listener
        // afterwards.
        stop();
    }

    public void setListener(CountDownListener listener) {
        this.listener = listener;
    }

    public void setSec(int value) {
        sec = value;
    }

    public void start() {
        // Cancels any earlier timer first so repeated start calls never leave two timers ticking.
        stop();
        if (sec > 0) {
            // One extra interval is added so the run spans sec + 1 seconds; sec = 60 gives 61000
            // ms. countdownInterval is long, so the product is computed in long.
            timer = new CountDownTimer(sec * countdownInterval + countdownInterval, countdownInterval) {

                @Override
                public void onFinish() {
                    showTime(0);
                    if (listener != null) {
                        listener.onFinish();
                    }
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    showTime(millisUntilFinished);
                    if (listener != null) {
                        // Remaining milliseconds are truncated to whole seconds, e.g. 4999 ms is
                        // reported as 4.
                        listener.onCount((int) (millisUntilFinished / 1000));
                    }
                }
            };
            timer.start();
        } else {
            // A zero or negative sec shows all zeros at once; no timer runs and onFinish is not
            // called.
            showTime(0);
        }
    }


    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
