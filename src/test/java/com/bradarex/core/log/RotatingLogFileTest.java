/*
 * Checks RotatingLogFile and LogFileFactory. Writing rotates between two numbered files, app0.log
 * and app1.log, once a size limit is reached. Records below the set level are dropped. The current
 * log can also be zipped into a separate folder and removed again on close.
 */
package com.bradarex.core.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RotatingLogFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void rotatesToTheNextFileAndWrapsAroundEmptyingTheOldOne() throws Exception {
        File dir = tmp.newFolder("logs");
        RotatingLogFile log = new RotatingLogFile(dir, "app", true);
        // Limit of 10 characters; a write is never split, it only decides which file the next
        // write goes to.
        log.setMaxSize(10);

        log.publishText("0123456789AB");   // fills app0.log past the limit: rotates to app1.log
        log.publishText("x");
        // All 12 characters stay in app0.log although the limit is 10.
        assertEquals("0123456789AB", read(new File(dir, "app0.log")));
        assertEquals("x", read(new File(dir, "app1.log")));

        log.publishText("0123456789");     // app1.log reaches the limit: wraps to a fresh app0.log
        log.publishText("y");
        // app1.log now holds 11 characters, so the index wraps: app0.log is emptied and reused,
        // and the folder still holds only two files.
        assertEquals("x0123456789", read(new File(dir, "app1.log")));
        assertEquals("y", read(new File(dir, "app0.log")));
        assertEquals(2, dir.listFiles().length);
    }

    @Test
    public void recordsBelowTheLevelAreNotWritten() throws Exception {
        File dir = tmp.newFolder("levels");
        RotatingLogFile log = new RotatingLogFile(dir, "app", true);
        // W sets the threshold: the D record below it is dropped and the E record is kept.
        log.level = LogLevel.W;

        log.publish(new LogRecord(LogLevel.D, "tag", "hidden"));
        log.publish(new LogRecord(LogLevel.E, "tag", "shown"));
        // Flushed so the text is in the file before it is read.
        log.flush();

        String text = read(new File(dir, "app0.log"));
        // Each line ends with the tag, prefixed SF_ in brackets after a bar, then the message and
        // a newline.
        assertTrue(text, text.contains("|[SF_tag] shown\n"));
        assertTrue(text, !text.contains("hidden"));
    }

    @Test
    public void currentContentIsZippedFromTheLogFolder() throws Exception {
        File dir = tmp.newFolder("base");
        File zipDir = tmp.newFolder("zips");
        LogFileFactory factory = new LogFileFactory(dir, zipDir, "log");
        LogTarget target = factory.open(1, null, true);
        target.publishText("hello");

        ContentSource source = factory.getCurrent();
        // prepare() writes the current log into a zip in the zip folder; listNames returns that
        // zip's path.
        source.prepare();

        List<String> names = factory.listNames();
        assertEquals(1, names.size());
        try (ZipFile zip = new ZipFile(names.get(0))) {
            // Size 5 is the five bytes of "hello".
            assertEquals(5, zip.getEntry("ShareFileAndroid0.log").getSize());
        }
        // Closing the source removes the zip, so the list is empty afterwards.
        source.close();
        assertEquals(0, factory.listNames().size());
    }
}
