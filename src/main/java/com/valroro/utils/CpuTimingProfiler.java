/*
 * Measures how much CPU time the current thread spends on named operations, and keeps a running
 * total and call count for each name in a static map. A caller takes a start reading from
 * getCpuTimeNanos and runs the work. It then passes that reading and an operation name to
 * logAndAccumulate, which also writes a debug log line, or to recordTiming, which only adds to the
 * totals. The first recorded timing creates the map and stores its own start reading as the
 * class-wide start time.
 */
package com.valroro.utils;

import android.os.Debug;
import android.util.Log;

import java.util.HashMap;

//For CPU intensive operations. CPU time of individual thread is recorded, 
//not including idle time waiting for I/O or blocking on another thread.
public class CpuTimingProfiler {
	/**
	 * Sum of elapsed thread CPU nanoseconds over every recording of one operation; count is how
	 * many recordings were added.
	 */
	private long totalTime;
	private int count;
	/**
	 * Keyed by operation name and created lazily, so it stays null until the first timing is
	 * recorded; startTime is set once, at that same moment.
	 */
	private static HashMap<String, CpuTimingProfiler> entries;
	private static long startTime;

	public static long getCpuTimeNanos() {
		return readThreadCpuTime();
	}
	
	public static void logAndAccumulate(long startTime, String operation) {
		long endTime = readThreadCpuTime();
		logElapsed(startTime, endTime, operation);
		accumulateEntry(startTime, endTime, operation);
	}
	
	private static long readThreadCpuTime() {
		return Debug.threadCpuTimeNanos();
	}
	
	private static void logElapsed(long startTime, long endTime, String operation) {
		StringBuilder timing = new StringBuilder(operation);
		timing.append(" took ");
		// A minimum length of 0 means the number is never padded with spaces.
		appendFormattedNanos(timing, endTime - startTime, 0);
		Log.d("timing", timing.toString());
	}
	
	public static void recordTiming(long startTime, String operation) {
		long endTime = readThreadCpuTime();
		accumulateEntry(startTime, endTime, operation);
	}
	
	private static CpuTimingProfiler accumulateEntry(long startTime, long endTime, String operation) {
		HashMap<String, CpuTimingProfiler> entries = CpuTimingProfiler.entries;
		if (entries == null) {
			entries = CpuTimingProfiler.entries = new HashMap<String, CpuTimingProfiler>();
			CpuTimingProfiler.startTime = startTime;
		}
		CpuTimingProfiler entry = entries.get(operation);
		if (entry == null) {
			entry = new CpuTimingProfiler();
			entries.put(operation, entry);
		}
		// The elapsed time is end minus start, so the caller's start value must come from the same
		// thread's CPU clock.
		entry.totalTime += (endTime - startTime);
		++entry.count;

		return entry;
	}
	
	/**
	 * Prints nanoseconds as milliseconds with six decimals by zero-padding the digits to at least
	 * 7 and inserting a point before the last six, e.g. 1234 becomes "0001234" and then
	 * "0.001234"; spaces are then added on the left up to minLength.
	 */
	private static void appendFormattedNanos(StringBuilder sb, long nanos, int minLength) {
		StringBuilder number = new StringBuilder();
		number.append(nanos);
		while (number.length() < 7)
			number.insert(0, '0');
		int left = number.length() - 6;
		number.insert(left, '.');
		while (number.length() < minLength) {
			number.insert(0, ' ');
		}
		sb.append(number);
	}
	
}
