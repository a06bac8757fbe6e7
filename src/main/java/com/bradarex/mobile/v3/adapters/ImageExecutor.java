/*
 * Process-wide pool that runs thumbnail download tasks, created lazily by getInstance. It listens
 * to the fast-connection flag. While its queue is empty, it replaces the pool with one of 8 core
 * threads on a fast connection or 4 otherwise, with 8 as the maximum either way. submit and cancel
 * lock on the single instance.
 */
package com.bradarex.mobile.v3.adapters;

import com.pelvaro.binding.observable.ValueListener;
import com.bradarex.mvvm.ViewModels;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageExecutor {

    private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;
    private static ImageExecutor instance = null;

    private ThreadPoolExecutor executor;
    private ValueListener<Boolean> connectionListener = new ValueListener<Boolean>() {
        @Override
        public void onChanged(Boolean aBoolean, Boolean aBoolean2) {
            updatePoolSize();
        }
    };

    /**
     * Unbounded, so ThreadPoolExecutor never starts threads beyond the core size. With 4 core
     * threads, the maximum of 8 is not reached, and extra tasks wait here.
     */
    private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(
    );

    private ImageExecutor() {
        ViewModels.getConnectionState().getFastConnection().addListener(connectionListener);
        updatePoolSize();
    }

    private void updatePoolSize() {
        // The pool is swapped only while nothing waits in the queue; otherwise this change is
        // skipped until the next connection change.
        if(queue.isEmpty()) {
            int poolSize = ViewModels.getConnectionState().getFastConnection().get() ? 8 : 4;
            if(executor != null) {
                // shutdown lets tasks that are already running finish.
                executor.shutdown();
            }
            executor = new ThreadPoolExecutor(poolSize, 8, 1L, keepAliveUnit, queue);
        }
    }

    public static ImageExecutor getInstance() {
        if(instance == null) {
            instance = new ImageExecutor();
        }

        return instance;
    }

    public void cancelAll() {
        // Iterates only over tasks still waiting in the queue; tasks already running are not
        // reached.
        synchronized(instance) {
            for(Runnable runnable : queue) {
                cancelTask((ImageDownloadTask)runnable);
            }
        }
    }

    public void cancel(final ImageDownloadTask task) {
        synchronized(instance) {
            cancelTask(task);
        }
    }

    private void cancelTask(final ImageDownloadTask task) {
        Thread thread = task.getWorkerThread();
        if (thread != null && !thread.isInterrupted()) {
            thread.interrupt();
        }

        // Removes the task if it is still queued; a task already running is only interrupted.
        executor.remove(task);
    }

    public void submit(final ImageDownloadTask task) {
        synchronized(instance) {
            executor.execute(task);
        }
    }
}
