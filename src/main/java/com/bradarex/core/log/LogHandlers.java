package com.bradarex.core.log;

/**
 * Holds the log targets that queued records are published to.
 */
public interface LogHandlers {
  int size();
  LogTarget get(int i);
  /**
   * Adds a target; makePrimary marks it as the primary one.
   */
  void add(LogTarget target, boolean makePrimary);
  boolean isEmpty();

  void addTarget(LogTarget target, boolean makePrimary);

  /** Writes out what is pending; the handler lists do this in isEmpty(). */
  boolean flush();

  /** Releases every target. */
  boolean release();
}
