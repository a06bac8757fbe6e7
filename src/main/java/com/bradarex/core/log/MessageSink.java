package com.bradarex.core.log;

/** Interface to accept a text message. */
public interface MessageSink {
  /**
   * Takes a single text message; returns nothing, so failures are not reported.
   */
  void accept(String message);
}
