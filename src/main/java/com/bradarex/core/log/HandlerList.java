/*
 * Keeps an ordered list of log targets plus one primary target. It sends each published record to
 * every listed target under the list's own lock. Subclasses supply isEmpty, which flush returns.
 */
package com.bradarex.core.log;

import java.util.LinkedList;

public abstract class HandlerList implements LogHandlers {
  /**
   * Starts as a placeholder that accepts and drops everything and is not in targets, so a list
   * with no real target still has a primary.
   */
  LogTarget primary = new NoOpTarget();
  LinkedList<LogTarget> targets = new LinkedList<LogTarget>();

  public HandlerList(LogTarget initialTarget) {
    // A null initial target adds nothing, and the placeholder stays primary.
    this.add(initialTarget, true);
  }

  @Override
  public void add(LogTarget target, boolean isPrimary) {
    if(target != null) {
      synchronized (this) {
        targets.add(target);
        if (isPrimary)
          primary = target;
        else {
          // A non-primary add takes the primary slot only while the placeholder still holds it, so
          // the first real target becomes primary. For example, adding A and then B, both
          // non-primary, leaves A as primary.
          if(primary == null || primary instanceof NoOpTarget)
            primary = target;
        }
      }
    }
  }

  @Override
  public void addTarget(LogTarget target, boolean isPrimary) {
    add(target, isPrimary);
  }

  @Override
  public boolean flush() {
    return isEmpty();
  }

  @Override
  public boolean release() {
    synchronized (this) {
      for (LogTarget t : targets) {
        t.release();
      }
    }
    return true;
  }

  @Override
  public int size() {
    return targets.size();
  }

  @Override
  public LogTarget get(int index) {
    return targets.get(index);
  }

  protected boolean publish(LogRecord record) {
    synchronized(this) {
      for(LogTarget t : targets) {
        // Each target's result is ignored, and this method always returns true.
        t.publish(record);
      }
    }
    return true;
  }

  private static class NoOpTarget implements LogTarget {
    @Override
    public boolean publish(LogRecord record) {
      return true;
    }

    @Override
    public boolean flush() {
      return true;
    }

    @Override
    public boolean isClosed() {
      return true;
    }

    @Override
    public boolean publishText(String msg) {
      return true;
    }

  }
}
