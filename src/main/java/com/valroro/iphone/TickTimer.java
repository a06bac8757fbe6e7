package com.valroro.iphone;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Counts down millisInFuture, calling onTick about every countdownInterval ms, then onFinish. The
 * Handler binds to the constructing thread's looper, so callbacks run on that thread.
 */
public abstract class TickTimer {

    /**
     * The interval in millis that the user receives callbacks
     */
    private final long countdownInterval;

    /**
     * boolean representing if the timer was cancelled
     */
    private boolean cancelled = false;

    private long deadline;
    
    private final long millisInFuture;

    private static final int MSG = 1;


    // handles counting down
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Holds the timer's lock so start() cannot reset the deadline in the middle of a tick.
            synchronized(TickTimer.this) {
                final long millisLeft = deadline - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < countdownInterval) {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } else {
                	// The start time is taken before onTick so its run time is subtracted from the
                	// next delay. With an interval of 100 and a 250 ms onTick, the delay is -150,
                	// which the loop raises to 50.
                	long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + countdownInterval - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) delay += countdownInterval;

                    // Checked after onTick, so calling cancel() inside onTick stops further ticks.
                    if (!cancelled) {
                        sendMessageDelayed(obtainMessage(MSG), delay);
                    }
                }
            }
        }
    };


    public TickTimer(long millisInFuture, long countDownInterval)
	{
        this.millisInFuture = millisInFuture;
        this.countdownInterval = countDownInterval;
    }


    public abstract void onFinish();

    public abstract void onTick(long millisUntilFinished);

    
    public final synchronized void cancel() {
        handler.removeMessages(MSG);
        cancelled = true;
    }


    public final synchronized TickTimer start() 
    {
        // A zero or negative duration calls onFinish synchronously and never ticks.
        if (millisInFuture <= 0) {
            onFinish();
        } else {
            deadline = SystemClock.elapsedRealtime() + millisInFuture;
            handler.sendMessage(handler.obtainMessage(MSG));
            cancelled = false;
        }
        return this;
    }

}
