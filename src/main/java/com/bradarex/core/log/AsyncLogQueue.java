package com.bradarex.core.log;

import java.util.concurrent.BlockingQueue;

public class AsyncLogQueue extends HandlerList {
	private BlockingQueue<LogRecord> queue;
	private Object lock = new Object();
	private QueueConsumer consumer = new QueueConsumer();
	
	public AsyncLogQueue(BlockingQueue<LogRecord> queue, LogTarget primary) {
		super(primary);
		this.queue = queue;
		if (primary != null) {
			this.primary = primary;
		}
		
		// The worker thread starts inside the constructor, so it can consume records before a
		// subclass finishes constructing.
		consumer.start();
	}
		
	@Override
	public boolean isEmpty() {
		// check and wait under the same lock so a notify from the consumer cannot be missed
		synchronized(lock) {
			// Blocks until the consumer finishes a record with nothing left queued. Each notify
			// wakes every waiter, and an interrupt returns false.
			while (!queue.isEmpty() || (consumer.pending > 0) || consumer.busy) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		return true;
	}
	
	private class QueueConsumer implements Runnable {
		Thread worker;
		public boolean busy = false;
		public int pending = 0;
		
		@Override
		public void run() {
			try {
				do {
					LogRecord r = queue.take();
					if (r == null) {
						return;
					}
					
					synchronized(lock) {
						// The count is taken after take(), so 0 means this record was the last one
						// queued.
						pending = queue.size();
						busy = true;
					}

					publish(r);
	
					synchronized (lock) {
						busy = false;
						if (pending == 0) {
							lock.notifyAll();
						}
					}
				} while (worker == Thread.currentThread());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		public void start() {
			worker = new Thread(this);
			worker.start();
		}
	}
}
