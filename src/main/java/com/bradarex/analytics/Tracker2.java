/*
 * Turns app events into trace records sent through Log2.trace, in two forms. Single-shot calls log
 * the event with a fresh Single state plus an action label, a location string or session values.
 * Timed calls log a Start state and keep it either on the Event constant itself or in a
 * caller-supplied ValueHolder. A later call logs a Stop_done or Stop_cancelled state whose parent
 * is that start, so the stop record can give the elapsed time. A stop call whose stored start is
 * null logs nothing, so the start has to be sent first.
 */
package com.bradarex.analytics;

import com.bradarex.core.event.Event;
import com.bradarex.core.event.EventParams;
import com.bradarex.core.event.SessionInfoValues;
import com.bradarex.core.event.TimedState;
import com.bradarex.core.log.Log2;
import com.bradarex.core.util.ValueHolder;

/**
 * Tracker2
 * Events for instrumentation.
 */
public class Tracker2 {

  /**
   * Analytics send
   *
   * @param event Event to send.
   */
  public static void send(Event event) {
    // AnalyticsLabel.None marks a plain send that carries no specific action.
    Tracker2.sendAction(event, AnalyticsLabel.None);
  }

  //-------------------------------------------------------------------------
  //region Base
  public static void sendAction(Event event, AnalyticsLabel action) {
    Log2.trace(event, TimedState.createSingle(), action);
  }

  public static void sendLabel(Event event, String label) {
    Log2.trace(event, TimedState.createSingle(), EventParams.withLoc(label));
  }

  public static void sendActionAt(Event event, AnalyticsLabel loc, long value) {
    // The long value is boxed into the Long field of EventParams, and loc takes the label's
    // toString text.
    EventParams params = new EventParams();
    params.value = value;
    params.loc = loc.toString();
    Log2.trace(event, TimedState.createSingle(), params);
  }

  public static void sendWithSession(Event event, SessionInfoValues sessionInfoValues, AnalyticsLabel action) {
    EventParams eventParams = new EventParams();
    // The action label travels in the loc field, and the session values go to the trace as a
    // separate argument.
    eventParams.loc = action.toString();
    Log2.trace(event, TimedState.createSingle(), eventParams, sessionInfoValues);
  }
  //endregion

  //-------------------------------------------------------------------------
  //region Events with State

  // Allways sends the current event and state
  public static void sendStart(Event event, boolean b) {
    // The start state is stored on the enum constant before logging, so a later sendCurrentIf on
    // the same Event can close it. A second start on the same Event overwrites the first.
    TimedState timedState = TimedState.createStart();
    event.setState(timedState);
    Log2.trace(event, timedState);
  }

  public static void sendStartLabel(Event event, String label, boolean b) {
    TimedState timedState = TimedState.createStart();
    event.setState(timedState);
    Log2.trace(event, timedState, EventParams.withLoc(label));
  }

  public static void sendStartWithSession(Event event, SessionInfoValues sessionInfoValues, boolean b) {
    TimedState timedState = TimedState.createStart();
    event.setState(timedState);
    Log2.trace(event, timedState, sessionInfoValues);
  }

  ////////////////////////////////////////////////////////////////////////////
  // Allways sends with current state
  public static void sendCurrentIf(Event event, boolean b) {
    // Logs the state last stored on this Event by a sendStart call as done. Nothing is logged when
    // b is false or nothing was started.
    if(b)
      sendStopDone(event, event.getState());
  }

  public static void sendStopDone(Event event, TimedState timedState) {
    if(timedState != null)
      Log2.trace(event, TimedState.createStopDone(timedState));
  }

  public static void sendStopCancelled(Event event, TimedState timedState) {
    if(timedState != null)
      Log2.trace(event, TimedState.createStopCancelled(timedState));
  }

  //endregion

  //-------------------------------------------------------------------------
  //region Event with state and callback
  public static void sendActionWithCallback(Event event, AnalyticsLabel action, ValueHolder<TimedState> timedStateCallback) {
    // The start state goes back to the caller through the holder before logging, so the caller
    // keeps it for sendStopDoneFromHolder or sendStopCancelledFromHolder.
    TimedState timedState = TimedState.createStart();
    timedStateCallback.setValue(timedState);
    // report event
    Log2.trace(event, timedState, action);
  }

  public static void sendActionAtWithCallback(Event event, AnalyticsLabel loc, long value, ValueHolder<TimedState> timedStateCallback) {
    sendLabelAtWithCallback(event, loc.toString(), value, timedStateCallback);
  }

  public static void trackLabelAt(Event event, String loc, long value, ValueHolder<TimedState> timedStateCallback) {
    sendLabelAtWithCallback(event, loc, value, timedStateCallback);
  }

  public static void sendLabelAtWithCallback(Event event, String loc, long value, ValueHolder<TimedState> timedStateCallback) {
    // A null location returns early without touching the holder. A following stop call from that
    // holder then reads whatever the holder held before, and sends nothing if that is null.
    if(loc == null)
      return;
    TimedState timedState = TimedState.createStart();
    timedStateCallback.setValue(timedState);
    EventParams params = new EventParams();
    params.loc = loc.toString();
    params.value = value;
    Log2.trace(event, timedState, params);
  }

  public static void sendStopDoneFromHolder(Event event, ValueHolder<TimedState> callback) {
    // Reads the start that sendActionWithCallback or sendLabelAtWithCallback put in the holder.
    // The holder is not cleared, so calling this twice logs two stops for one start.
    TimedState timedState = callback.getValue();
    if(timedState != null)
      Log2.trace(event, TimedState.createStopDone(timedState));
  }

  public static void sendStopCancelledFromHolder(Event event, ValueHolder<TimedState> callback) {
    TimedState timedState = callback.getValue();
    if(timedState != null)
      Log2.trace(event, TimedState.createStopCancelled(timedState));
  }

  public static void sendCancelledLabelAt(Event event, String currentLabel, long value, ValueHolder<TimedState> callback) {
    TimedState timedState = callback.getValue();
    // Logs nothing when the holder is empty; otherwise the stop record carries the label and value
    // as EventParams.
    if(timedState != null) {
      TimedState timedStateCancelled = TimedState.createStopDone(timedState);
      EventParams params = EventParams.withLoc(currentLabel);
      params.value = value;
      Log2.trace(event, timedStateCancelled, params);
    }
  }

  public static void sendCancelledLabelAtLater(Event event, String currentLabel, long value, ValueHolder<TimedState> callback) {
    TimedState timedState = callback.getValue();
    if(timedState != null) {
      EventParams params = EventParams.withLoc(currentLabel);
      params.value = value;
      // The held start becomes the parent of the cancelled state, so getElapsed on the logged
      // state measures the time from that start.
      Log2.trace(event, TimedState.createStopCancelled(timedState), params);
    }
  }

  //endregion
}
