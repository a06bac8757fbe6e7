package com.bradarex.core.log;

/**
 * Destination for log records.
 */
public interface LogTarget {
  /**
   * Returns true on success; HandlerList's publish loop ignores the result.
   */
  boolean publish(LogRecord record);

  /** Flush the output. */
  boolean flush();

  /** @param msg text-only data */
  boolean publishText(String msg);

  boolean isClosed();

  /** Empties the target; the targets do this in isClosed(). */
  default boolean clear() {
    return isClosed();
  }

  /** Lets go of the target's resources; by default it only flushes. */
  default boolean release() {
    return flush();
  }
}
