/*
 * Collects strings added from any thread and writes them out as info-level records with no tag
 * when isEmpty is called. Adding and draining share the object's monitor. The two lists are
 * swapped under that lock, so publishing runs outside it while new strings go into the other,
 * already cleared list.
 */
package com.bradarex.core.log;

import java.util.ArrayList;
import java.util.List;

public class BufferedLogSink extends HandlerList {
	private static final String tag = BufferedLogSink.class.getSimpleName();
	
	List<String> pending = new ArrayList<String>();
	private List<String> flushBuffer = new ArrayList<String>();
	private boolean flushing = false;
	
	public BufferedLogSink(LogTarget primary) {
		super(primary);
	}


	@Override
	public boolean isEmpty() {
		synchronized(this) {
			if (flushing) {
				Log2.debug(tag, tag + " is flushing. You cannot do two flush at the same time.");
				// A concurrent call returns false without publishing; its strings stay in pending
				// for the next call.
				return false;
			}

			flushing = true;
			// swap
			List<String> t = flushBuffer;
			flushBuffer = pending;
			pending = t;
		}
		
		try {
			for (String s : flushBuffer) {
				this.publish(new LogRecord(LogLevel.I, null, s));
			}
		} finally {
			flushBuffer.clear();
			
			synchronized(this) {
				flushing = false;
			}
		}
	
		return true;
	}
	
	public boolean add(String s) {
		synchronized(this) {
			return this.pending.add(s);
		}
	}
}
