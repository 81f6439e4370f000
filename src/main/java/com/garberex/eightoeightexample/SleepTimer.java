package com.garberex.eightoeightexample;

import android.os.CountDownTimer;

/**
 * Keeps the time left in the activity's timerMillis and stops playback when it runs out.
 */
class SleepTimer extends CountDownTimer {
    final MainActivity activity;

    SleepTimer(MainActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        activity.timerMillis = millisUntilFinished;
    }

    @Override
    public void onFinish() {
        activity.timerRunning = false;
        activity.stopPlayback();
    }
}
