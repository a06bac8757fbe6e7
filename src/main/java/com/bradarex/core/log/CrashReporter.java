package com.bradarex.core.log;

/**
 * Receives the text body CrashHandler builds for each reported crash.
 */
public interface CrashReporter {
  // crash report sent
  void report(String BODY);
}
