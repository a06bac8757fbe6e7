/*
 * Checks CrashHandler's handling of an uncaught exception. The crash is reported through the
 * reporter as a text body, and the lock file timer is stamped with a time. The same throwable is
 * then passed on to the previous default handler.
 */
package com.bradarex.core.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bradarex.core.LockFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CrashHandlerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void crashIsStampedReportedAndPassedOn() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> passedOn = new ArrayList<Throwable>();
        // Set before install so there is a recording handler to pass the crash on to; the finally
        // block below restores the runtime's own handler for later tests.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                passedOn.add(e);
            }
        });
        final List<String> reports = new ArrayList<String>();
        CrashHandler handler = CrashHandler.install(false);
        handler.setReporter(new CrashReporter() {
            @Override
            public void report(String body) {
                reports.add(body);
            }
        });
        File lock = new File(tmp.getRoot(), "crash.lock");
        handler.setTimer(new LockFile(lock));

        // A lower bound: the timer's last time, stamped while handling the crash, must not be
        // earlier than this.
        long before = System.currentTimeMillis() - 1000;
        IllegalStateException crash = new IllegalStateException("boom");
        try {
            handler.uncaughtException(Thread.currentThread(), crash);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }

        assertEquals(1, reports.size());
        // The body starts with the message, the exception class and then the first two stack
        // frames after "More: ", one per line.
        assertTrue(reports.get(0), reports.get(0).startsWith(
                "Message: boom\nException: class java.lang.IllegalStateException\nMore: "
                        + crash.getStackTrace()[0] + "\n" + crash.getStackTrace()[1] + "\n"));
        assertTrue(handler.getTimer().getLastTime() >= before);
        assertEquals(1, passedOn.size());
        assertSame(crash, passedOn.get(0));
    }
}
