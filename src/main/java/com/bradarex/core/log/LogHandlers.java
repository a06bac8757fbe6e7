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
}
