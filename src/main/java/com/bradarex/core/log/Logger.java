/*
 * Turns log calls into LogRecord objects on an unbounded queue shared with an AsyncLogQueue, which
 * also serves as the target list returned by getHandlers and getTargets. Each level method first
 * checks the configured level, except trace. The default is W, so verbose, debug and info records
 * are dropped until setLevel lowers it.
 */
package com.bradarex.core.log;

import com.bradarex.core.ThrowableFormatter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class Logger {
  private static final LogLevel DEFAULT_LEVEL = LogLevel.W;
  private LogLevel level = DEFAULT_LEVEL;

  private BlockingQueue<LogRecord> queue;
  private AsyncLogQueue handlers;

  public Logger() {
    queue = new LinkedBlockingQueue<LogRecord>();
    // The same queue object is handed over, so records offered here reach that handler list.
    handlers = new AsyncLogQueue(queue, null);
  }

  public LogHandlers getHandlers() { return handlers; }

  public LogHandlers getTargets() { return handlers; }

  public void errorWithThrowable(String tag, Throwable tr) {
    error(tag, tr != null ? tr.getMessage() : null, tr);
  }

  public void setLevel(LogLevel level) {
    this.level = level;
  }

  public LogLevel getLevel() {
    return level;
  }

  // Trace records are queued regardless of the current level
  public void trace(Object... msgs) {
    StringBuilder sb = new StringBuilder();

    for(Object e : msgs) {
      if(e != null) {
        sb.append(e.toString()).append(";; ");
      }
    }

    LogRecord rec = new LogRecord(LogLevel.T, "TRACK", sb.toString(), msgs);
    // A LinkedBlockingQueue built without a capacity accepts offers until Integer.MAX_VALUE
    // records are pending, and offer never blocks.
    queue.offer(rec);
  }

  public void verbose(String tag, String message) {
    // The record is queued only when the configured level is not above V. With the default W, 5 >
    // 2, so it is dropped, while setLevel(V) lets it through.
    if(!level.isHigherThan(LogLevel.V)) {
      LogRecord rec = new LogRecord(LogLevel.V, tag, message);
      queue.offer(rec);
    }
  }

  public void debug(String tag, String message) {
    if(!level.isHigherThan(LogLevel.D)) {
      LogRecord rec = new LogRecord(LogLevel.D, tag, message);
      queue.offer(rec);
    }
  }

  public void info(String tag, String message) {
    if(!level.isHigherThan(LogLevel.I)) {
      LogRecord rec = new LogRecord(LogLevel.I, tag, message);
      queue.offer(rec);
    }
  }

  public void warn(String tag, String message) {
    if(!level.isHigherThan(LogLevel.W)) {
      LogRecord rec = new LogRecord(LogLevel.W, tag, message);
      queue.offer(rec);
    }
  }

  public void error(String tag, String message, Throwable tr) {
    // With DisableLogs, 9 > 6, so errors are dropped; the throwable text is added only after this
    // check.
    if(!level.isHigherThan(LogLevel.E)) {
      if(tr != null) {
        // A null message becomes the text null followed by the cause's message and stack.
        message = message + ":" + tr.getMessage()+"\n"+ ThrowableFormatter.format(tr);
      }
      LogRecord rec = new LogRecord(LogLevel.E, tag, message, tr);
      queue.offer(rec);
    }
  }

  public void wtf(String tag, String message, Throwable tr) {
    if(!level.isHigherThan(LogLevel.WTF)) {
      if(tr != null) {
        message = message + ":" + tr.getMessage()+"\n"+ThrowableFormatter.format(tr);
      }
      LogRecord rec = new LogRecord(LogLevel.WTF, tag, message, tr);
      queue.offer(rec);
    }
  }
}
