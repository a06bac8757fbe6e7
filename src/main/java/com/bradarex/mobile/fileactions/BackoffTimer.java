/*
 * Debounces a callback: each schedule call cancels the pending run and starts a new one after
 * currentDelay milliseconds. A call within 500 ms of the previous one doubles the delay, up to
 * maxDelay, and a slower call resets it to minDelay. For min 100 and max 1000, calls at 0, 200,
 * 400, 600 and 800 ms get delays of 100, 200, 400, 800 and 1000. The Timer thread only posts to
 * the Handler, so the callback runs on the Handler's thread, and by default all instances share
 * one static Timer.
 */
package com.bradarex.mobile.fileactions;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class BackoffTimer {
    private static final String TAG = BackoffTimer.class.getSimpleName();
    private static Timer sharedTimer = new Timer();

    private final Runnable callback;
    private final Clock clock;
    private final Timer timer;
    private ScheduledTask pendingTask;
    private final Handler handler;
    private final int minDelay;
    private final int maxDelay;
    private int currentDelay;
    private long lastScheduleTime;
    private final String name;

    public BackoffTimer(String name, Runnable callback, Handler handler, int minDelay, int maxDelay) {
        this(name, callback, handler, minDelay, maxDelay, Clock.DEFAULT, sharedTimer);
    }

    public BackoffTimer(String name, Runnable callback, Handler handler, int minDelay, int maxDelay, Clock clock, Timer timer) {
        // Rejects a maxDelay below minDelay. A minDelay of 0 never grows, since doubling zero
        // stays zero.
        if (maxDelay < minDelay) throw new IllegalArgumentException();
        this.name = name;
        this.callback = callback;
        this.clock = clock;
        this.timer = timer;
        this.handler = handler;
        this.minDelay = minDelay;
        this.maxDelay = maxDelay;
        this.currentDelay = this.minDelay;
    }

    private boolean hasPendingTask() {
        return pendingTask != null;
    }

    public void cancelPending() {
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }
    }

    public void updateDelay() {
        long currentTime = clock.currentTime();

        // we exponentially increase the delay if schedules call fall inside the tolerance interval
        if ((currentTime - lastScheduleTime) <= 500) {
            currentDelay *= 2;
            if (currentDelay >= maxDelay) {
                currentDelay = maxDelay;
            }
        } else {
            currentDelay = minDelay;
        }

        lastScheduleTime = currentTime;
    }

    public void schedule() {
        updateDelay();
        if (hasPendingTask()) {
            cancelPending();
        }

        pendingTask = new ScheduledTask();
        timer.schedule(pendingTask, currentDelay);
    }

    private class ScheduledTask extends TimerTask {
        private boolean cancelled;

        @Override
        public void run() {
            handler.post(new PostRunnable());
        }

        @Override
        public boolean cancel() {
            cancelled = true;
            return super.cancel();
        }

        private class PostRunnable implements Runnable {
            @Override
            public void run() {
                // Clears pendingTask only if no newer task has replaced it, so a schedule made
                // after this task fired is not lost.
                if (pendingTask == ScheduledTask.this) {
                    pendingTask = null;
                }
                // Checked here on the Handler's thread because the Timer may have posted this
                // runnable before cancelPending ran; the flag still stops the callback.
                if(!cancelled) {
                    callback.run();
                }
            }
        }
    }

}
