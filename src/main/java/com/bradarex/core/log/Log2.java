/*
 * Offers a static facade over one Logger, so each level call turns into a queued record in that
 * Logger. The WithError helpers add the throwable message and formatted stack to the text before
 * delegating. The short aliases d, e, logException and exception forward to debug and
 * errorWithThrowable. A LogSource can be registered for code that reads logs back, and
 * installCrashHandler wires in CrashHandler.
 */
package com.bradarex.core.log;

import com.bradarex.core.ThrowableFormatter;

public class Log2 {
  private static LogSource source;

  public static void setSource(LogSource source) {
    Log2.source = source;
  }
  public static LogSource getSource() {
    return source;
  }

  /**
   * Created when the class loads and never replaced, so every caller shares one queue and one
   * level.
   */
  private static Logger logger = new Logger();

  public static Logger getLogger() { return logger; }

  public static void setLevel(LogLevel level) { getLogger().setLevel(level);}

  /**
   * Logger.trace joins the arguments into one text; for example, Share, a Start state and
   * withLoc("Home") give "Share;; Start;; loc:Home, previousLoc:null, value:null, key:null;; ".
   */
  public static void trace(Object... e) { getLogger().trace(e); }
  public static void verbose(String tag, String message) { getLogger().verbose(tag, message); }
  public static void verboseWithError(String TAG_NAME, String message, Throwable error) {
    String finalMessage = message;
    if(error != null) {
      // Builds "message:cause", then a newline and the stack; a null error leaves the message as
      // given.
      finalMessage = finalMessage + ":" + error.getMessage()+"\n"+ ThrowableFormatter.format(error);
    }
    verbose(TAG_NAME, finalMessage);
  }
  public static void errorWithThrowable(String TAG_NAME, Throwable error) {
    // A null throwable passes a null message on.
    getLogger().error(TAG_NAME, error != null ? error.getMessage() : null, error);
  }
  public static void logDebugCaller(String message){
    StackTraceElement[] elements = Thread.currentThread().getStackTrace();
    // Uses the frame at index 3 as the tag, capped at the last frame when the stack is shorter, so
    // the record names a calling site.
    Log2.debug(elements[Math.min(3, elements.length - 1)].toString(), message);
  }

  public static void debug(String tag, String message) {
    getLogger().debug(tag, message);
  }

  @Deprecated
  public static void logDebugCallerDeprecated(String message){
    StackTraceElement[] elements = Thread.currentThread().getStackTrace();
    debug(elements[Math.min(3, elements.length - 1)].toString(), message);
  }

  public static void debugWithError(String TAG_NAME, String message, Throwable error) {
    String finalMessage = message;
    if(error != null) {
      finalMessage = finalMessage + ":" + error.getMessage()+"\n"+ThrowableFormatter.format(error);
    }
    debug(TAG_NAME, finalMessage);
  }

  public static void info(String tag, String message) {
    getLogger().info(tag, message);
  }

  public static void infoWithError(String TAG_NAME, String message, Throwable error) {
    String finalMessage = message;
    if(error != null) {
      finalMessage = finalMessage + ":" + error.getMessage()+"\n"+ThrowableFormatter.format(error);
    }
    info(TAG_NAME, finalMessage);
  }

  public static void warn(String tag, String message) { getLogger().warn(tag, message); }

  public static void warnWithError(String TAG_NAME, String message, Throwable error) {
    String finalMessage = message;
    if(error != null) {
      finalMessage = finalMessage + ":" + error.getMessage()+"\n"+ThrowableFormatter.format(error);
    }
    warn(TAG_NAME, finalMessage);
  }

  public static void error(String tag, String message, Throwable tr) { getLogger().error(tag, message, tr); }

  public static void d(String tag, String message) { debug(tag, message); }

  public static void e(String tag, Throwable error) { errorWithThrowable(tag, error); }

  public static void logException(String tag, Throwable error) { errorWithThrowable(tag, error); }

  public static void exception(String tag, Throwable error) { errorWithThrowable(tag, error); }

  public static void wtf(String tag, String message, Throwable tr) {
    getLogger().wtf(tag, message, tr);
  }

  public static CrashHandler installCrashHandler(boolean exit) {
    // The first call anywhere also replaces the thread default handler.
    return CrashHandler.install(exit);
  }
}
