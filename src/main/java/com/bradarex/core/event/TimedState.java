/*
 * Describes one phase of a tracked event with a name, a numeric state code and its creation time
 * in milliseconds. Start and Single states stand alone. Stop_done and Stop_cancelled states link
 * to the start they close, and getElapsed uses that link to report a duration.
 */
package com.bradarex.core.event;

public class TimedState {
  private String name;
  /**
   * The four factories use codes 1 Single, 2 Start, 3 Stop_done and 4 Stop_cancelled; isFinished
   * and isStopped also test 5.
   */
  private int state;
  private TimedState parent;
  private long startTime;

  public static TimedState createStart() { return new TimedState("Start", 2); }
  public static TimedState createStopDone(TimedState timedState) {
    TimedState s = new TimedState("Stop_done", 3);
    s.parent = timedState;
    return s;
  }
  public static TimedState createStopCancelled(TimedState timedState) {
    TimedState s = new TimedState("Stop_cancelled", 4);
    s.parent = timedState;
    return s;
  }
  public static TimedState createSingle() { return new TimedState("Single", 1); }

  private TimedState(String name, int code) {
    this(name, code, null);
  }

  private TimedState(String name, int code, TimedState parent) {
    this.name = name;
    this.state = code;
    this.parent = parent;
    // Each state is time-stamped at creation, so a stop's timestamp marks the moment its factory
    // was called.
    this.startTime = System.currentTimeMillis();
  }

  public String toString() { return name; }
  public long getStartTime() { return startTime; }
  public boolean isStart() { return state == 2; }
  public boolean isFinished() { return state == 5;}
  public boolean isCancelled() { return state == 4; }
  public boolean isStopDone() { return state == 3; }
  public boolean isStopped() {return state == 4 || state == 3 || state == 5; }
  public boolean isSingle() { return state == 1; }
  public long getElapsed() {
    // Returns -1 for a state with no parent; a stop created 250 ms after its start returns 250.
    if(parent == null) return -1;
    return startTime - parent.getStartTime();
  }
  public boolean equals(Object other) {
    boolean res = false;

    if(other != null) {
      if(other == this) {
        res = true;
      }
      else if (other instanceof TimedState) {
        TimedState otherTs = (TimedState) other;;
        // Equality compares only the state code, so two distinct Start states are equal whatever
        // their time or parent.
        if(this.state == otherTs.state)
          res = true;
      }
    }
    return res;
  }
}
