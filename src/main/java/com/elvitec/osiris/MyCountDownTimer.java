/*
 * Wraps CountDownTimer so the caller gets tick and finish events through MyCallBack, while the
 * class counts ticks and completed runs and tracks the time left. With endless set, each finish
 * starts the next run at once, which makes a repeating timer.
 */
package com.elvitec.osiris;

import android.os.CountDownTimer;

public class MyCountDownTimer extends CountDownTimer {

    long nTicks = 0;
    long nTouts = 0;
    long nRemMs;

    boolean mEndless;
    long mTotalMs;
    long mTickMs;

    public MyCountDownTimer(boolean endless, final long totalMs,long tickMs, MyCallBack callback) {
        super(totalMs, tickMs);

        mEndless = endless;
        nRemMs = totalMs;
        mTotalMs = totalMs;
        mTickMs = tickMs;
        // Both the tick and finish hooks call this without a null check, so it must not be null.
        mMyCallBack = callback;
    }

    MyCallBack mMyCallBack;
    public static interface MyCallBack {
        public void tickCallback();
        public void doneCallback();
    }

    @Override
    public void onTick(long remMs) {
        nTicks++;
        nRemMs = remMs;

        mMyCallBack.tickCallback() ;
    }

    @Override
    public void onFinish() {
        // Endless timers restart themselves
        if (mEndless) {
            start();
        }

        nTicks++;
        nTouts++;
        // Resets to the full period, the value the restarted run begins from.
        nRemMs = mTotalMs;

        mMyCallBack.doneCallback();

    }
}
