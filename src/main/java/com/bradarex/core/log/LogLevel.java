/*
 * Orders log levels from VERBOSE (2) up to TRACE (8), with DisableLogs (9) above them all. Logger
 * drops a record when the configured level is higher than the record's level.
 */
package com.bradarex.core.log;

public enum LogLevel {
  V(2,"VERBOSE"),
  D(3,"DEBUG"),
  I(4,"INFO"),
  W(5,"WARN"),
  E(6,"ERROR"),
  WTF(7,"WTF"),
  T(8,"TRACE"),
  DisableLogs(9, "DisableLogs");

  private int level;
  private String label;

  private LogLevel(int level, String label) {
    this.level = level;
    this.label = label;
  }

  public int getLevel() { return level; }

  @Override public String toString() {
    return label;
  }

  /**
   * The comparison is strict, so W.isHigherThan(W) is false and a W setting still lets warnings
   * through.
   */
  public boolean isHigherThan(LogLevel other) { return this.level > other.getLevel(); }
}
