/*
 * Acts as the process-wide uncaught exception handler, created once through getInstance. On first
 * use it becomes the thread default and remembers the previous default. On each crash it logs the
 * throwable, stamps the crash timer and builds a short text body for the reporter. It then passes
 * the crash to the remembered handler or exits. Timer and reporter start as no-op implementations
 * and can be swapped through setTimer and setReporter.
 */
package com.bradarex.core.log;

import com.bradarex.core.CrashTimer;
import com.bradarex.core.ServiceException;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
  private static CrashHandler instance = null;
  private static Object lock = new Object();
  private CrashTimer crashTimer = new NoOpTimer();
  private CrashReporter reporter = new NoOpReporter();
  private Thread.UncaughtExceptionHandler defaultHandler;
  private boolean exitOnCrash = false;
  private boolean throttled = false;

  public static CrashHandler getInstance() {
    synchronized (lock) {
      // Creation happens under the lock, so concurrent first calls build and install only one
      // handler.
      if(instance == null) {
        instance = new CrashHandler();
      }
    }
    return instance;
  }

  public static CrashHandler install(boolean exit) {
    CrashHandler.getInstance();
    // Reads the static field that the getInstance call just above has set.
    instance.exitOnCrash = exit;
    return instance;
  }

  private CrashHandler() {
    // The old default has to be read before installing this handler; otherwise the saved default
    // would be this object.
    defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(this);
  }

  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
    Log2.error("SLogCrashHandler", "Caught uncaughtException!!!: " + thread.getName(), ex);

    boolean logsClosed = Log2.getLogger().getHandlers().isEmpty();

    // A repeated crash within 5 seconds goes straight to the default handler
    if(this.throttled) {
      long now = System.currentTimeMillis();
      // With the no-op timer getLastTime is -1, so now minus it is always above 5000 ms and
      // nothing is throttled.
      if (now - crashTimer.getLastTime() < 5000) {
        defaultHandler.uncaughtException(thread, ex);
        return;
      }
    }

    // Time stamp this crash.
    try {
      // A timer failure is only logged, and the report still goes out.
      crashTimer.start();
    } catch (ServiceException e) {
      Log2.error("SLogCrashHandler", "Uncaught exception:", e);
    }


    // Build information Body
    StringBuffer strb = new StringBuffer();
    strb.append("Message: " + ex.getLocalizedMessage() + "\n");
    strb.append("Exception: " + ex.getClass() + "\n");
    StackTraceElement[] elems = ex.getStackTrace();
    // At most two stack frames are kept, so an exception with ten frames contributes only its top
    // two.
    int len = 2;
    strb.append("More: ");
    for (int i = 0; i < elems.length && i < len; i++) {
      strb.append(elems[i].toString() + "\n");
    }
    reporter.report(strb.toString());

    if (!exitOnCrash) {
      if (defaultHandler != null) {
        defaultHandler.uncaughtException(thread, ex);
      }
    }
    else {
      System.exit(-1);
      defaultHandler.uncaughtException(thread, ex);
    }
  }

  public void setTimer(CrashTimer timer) {
    if(timer == null) {
      // Null restores a no-op timer instead of storing null, so uncaughtException never calls
      // through a null timer.
      this.crashTimer = new NoOpTimer();
    }
    else {
      this.crashTimer = timer;
    }
  }

  public CrashTimer getTimer() {
    return this.crashTimer;
  }

  public void setReporter(CrashReporter reporter) {
    // Null falls back to a reporter that drops the body.
    if(reporter == null) {
      this.reporter = new NoOpReporter();
    }
    else {
      this.reporter = reporter;
    }
  }

  private static class NoOpTimer implements CrashTimer {
    @Override
    public void start() throws ServiceException {
    }

    @Override public long getLastTime() {
      return -1;
    }
  }

  private static class NoOpReporter implements CrashReporter {
    @Override
    public void report(String BODY) {
    }
  }

}
