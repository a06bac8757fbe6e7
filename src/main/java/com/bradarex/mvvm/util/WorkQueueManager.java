package com.bradarex.mvvm.util;

import android.os.AsyncTask;

import com.pelvaro.common.async.callback.ResultCallback;
import com.bradarex.core.log.Log2;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Simple process queue. Sets a fixed number of workers to run the processItem operation.
 */
public abstract class WorkQueueManager<T> {

	/**
	 * Up to five workers pull items from one shared iterator until it runs out. onFinished runs
	 * once, after every worker has reported.
	 */
	protected final boolean isEmpty;
	/**
	 * The number of items in the queue.
	 */
	protected final int totalCount;
	
	/**
	 * If there are workers, this is how many need to report in before we are done.
	 */
	private int pendingWorkers;

    /**
     * The source of the items to process.
     */
	private final List<T> items;
    private final Iterator<T> iterator;
	
    private final int workerCount;

    protected final ResultCallback callback;

    private int processedCount;

    protected final boolean hasSingleItem;
    
    public WorkQueueManager(List<T> items, ResultCallback callback) {
        super();
        this.callback = callback;
        // A null or empty list creates no workers. start then returns at once and onFinished is
        // never called.
        this.isEmpty = (items == null || items.isEmpty());
        if (!isEmpty) {
            totalCount = items.size();
            this.items = items;
            this.iterator = items.iterator();
            // One worker per item, at most five. For example, 3 items give 3 workers and 12 items
            // give 5.
            this.workerCount = Math.min(totalCount, 5);
        }
        else {
            totalCount = 0;
            this.items = null;
            this.iterator = null;
            this.workerCount = 0;
        }
        this.hasSingleItem = (totalCount == 1);
    }

    /**
     * Each item will be processed in a background thread and the final count will be reported to onFinished.
     */
    public void start(Executor executor) {
        if (isEmpty) {
            return;
        }
        // With a null executor no work starts and onFinished is never called.
        if (executor == null) {
            Log2.errorWithThrowable("WorkQueueManager",
                    new IllegalArgumentException("Executor implementation can not be Null."));
            return;
        }

        this.pendingWorkers = this.workerCount;

        for (int i = 0; i < this.workerCount; i++) {
            WorkQueueWorker<T> worker = new WorkQueueWorker<T>(this);
            worker.executeOnExecutor(executor);
        }
    }

    /**
     * Start with the default thread pool executor.
     */
    public void start() {
        start(AsyncTask.THREAD_POOL_EXECUTOR);
    }
	
	/**
	 * Synchronized so two workers never take the same item. A null return ends the worker, so a
	 * null element in the list also stops it.
	 */
	private T nextItem() {
        T result = null;
        if (!isEmpty) {
            synchronized(this) {
                if (iterator.hasNext()) {
                    result = iterator.next();
                }
            }
        }
        return result;
	}
	
	/**
	 * @param count The number of items processed.
	 */
	private final void onWorkerFinished(int count) {
		this.processedCount += count;
		pendingWorkers--;
		if (pendingWorkers == 0) {
			onFinished(processedCount);
		}
	}

	private static class WorkQueueWorker<T> extends AsyncTask<Object, Integer, Integer> {

		WorkQueueManager manager;
		
		WorkQueueWorker(WorkQueueManager manager) {
			super();
			this.manager = manager;
		}

		protected Integer doInBackground(Object ... params) {
			int count = 0;
			while (manager != null) {
				Object item = manager.nextItem();
				// Cancellation is checked only between items.
				if (item == null || isCancelled()) {
					// nothing left to process. break...
					break;
				}
                if (manager.processItem(item)) {
                    count++;
                }
			}
			return count;
		}
		
		protected void onPostExecute(Integer value) {
			reportResult(value);
		}
		
		/**
		 * A cancelled worker still reports its partial count, so pendingWorkers still reaches
		 * zero.
		 */
		protected void onCancelled(Integer value) {
			reportCancelled(value);
		}

		protected void reportResult(Integer value) {
			if (manager != null) {
				manager.onWorkerFinished(value);
			}
		}
		
		protected void reportCancelled(Integer value) {
			if (manager != null) {
				manager.onWorkerFinished(value);
			}
		}
	}

	/**
	 * Override to work on a particular object on the queue. 
	 * WARNING: this is executed on a background thread so implement no UI calls.
	 */
	protected abstract boolean processItem(T obj);
	
	/**
	 * Called with the number of items processed. This is
	 * run on the UI thread.
	 */
	protected abstract void onFinished(int processedCount);

}
