/*
 * Checks that AnalyticsWriter turns trace log records into calls on an IAnalytics, using a
 * recorder that keeps each call as a string. A trace record has level T, tag "TRACK", an Event and
 * a TimedState as its arguments. A timed event's start and stop give a start event, a finish event
 * and a timing call, all in the event's category. A single event gives one event call. A record of
 * another level gives nothing, and publish returns false for it.
 */
package com.bradarex.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bradarex.core.event.Event;
import com.bradarex.core.event.SessionInfoValues;
import com.bradarex.core.event.TimedState;
import com.bradarex.core.log.LogLevel;
import com.bradarex.core.log.LogRecord;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AnalyticsWriterTest {

    /** Keeps each sent event as "kind category/action/label/value". */
    private static class Recorder implements IAnalytics {
        final List<String> sent = new ArrayList<String>();

        @Override public void flush() { }
        @Override public void trackEvent(AnalyticsCategory c, AnalyticsAction a, AnalyticsLabel l, long v) {
            // Only whether v is positive is kept, because the elapsed time differs from run to
            // run; the test can check only that some time passed.
            sent.add("timing " + c + "/" + a + "/" + l + "/" + (v > 0));
        }
        @Override public void trackEventFlagged(AnalyticsCategory c, AnalyticsAction a, AnalyticsLabel l, long v, boolean w) {
            sent.add("event " + c + "/" + a + "/" + l + "/" + v + "/" + w);
        }
        @Override public void trackLabelEvent(AnalyticsCategory c, AnalyticsAction a, String l, long v, boolean w) {
            sent.add("event " + c + "/" + a + "/" + l + "/" + v + "/" + w);
        }
        /**
         * These calls record nothing, so sent holds only event and timing entries.
         */
        @Override public void trackEventWithInfo(AnalyticsCategory c, AnalyticsAction a, String l, SessionInfoValues i) { }
        @Override public void setProperty(AnalyticsDimension k, String v) { }
        @Override public void setSessionInfo(SessionInfoValues i) { }
        @Override public void trackScreen(String s) { }
        @Override public void endSession() { }
    }

    private static LogRecord trace(Object... args) {
        // Message left empty; the event, its state and any label travel as the record's arguments.
        return new LogRecord(LogLevel.T, "TRACK", "", args);
    }

    @Test
    public void timedEventSendsStartResultAndTimingInItsCategory() throws Exception {
        Recorder analytics = new Recorder();
        AnalyticsWriter writer = new AnalyticsWriter(analytics, null);

        TimedState start = TimedState.createStart();
        writer.publish(trace(Event.AddAccount, start));
        // The sleep makes the time between start and stop positive, so the timing entry below
        // records true.
        Thread.sleep(5);
        // The stop is built from the start state; the expected finish and timing entries both
        // carry the label Done.
        writer.publish(trace(Event.AddAccount, TimedState.createStopDone(start)));

        // Start comes first with flag true and value 0, then the finish with flag false, then the
        // timing.
        assertEquals(3, analytics.sent.size());
        assertEquals("event Login/AddAccountStart/None/0/true", analytics.sent.get(0));
        assertEquals("event Login/AddAccountFinish/Done/0/false", analytics.sent.get(1));
        assertEquals("timing Login/AddAccountTiming/Done/true", analytics.sent.get(2));
    }

    @Test
    public void singleEventsUseTheirOwnCategoryAndLabel() {
        Recorder analytics = new Recorder();
        AnalyticsWriter writer = new AnalyticsWriter(analytics, null);

        // Given the label Folder, the event carries it with value 1; without a label (next line),
        // the label is None and the value is 0.
        writer.publish(trace(Event.AddToSync, TimedState.createSingle(), AnalyticsLabel.Folder));
        writer.publish(trace(Event.BiometricsEnabled, TimedState.createSingle()));

        assertEquals("event Sync/AddtoSync/Folder/1/false", analytics.sent.get(0));
        assertEquals("event Security/BiometricsEnabled/None/0/false", analytics.sent.get(1));
    }

    @Test
    public void recordsThatAreNotTracesAreIgnored() {
        Recorder analytics = new Recorder();
        AnalyticsWriter writer = new AnalyticsWriter(analytics, null);

        // Same arguments as a timed start but at level E: publish returns false and nothing
        // reaches the recorder.
        assertFalse(writer.publish(new LogRecord(LogLevel.E, "tag", "text", Event.AddAccount, TimedState.createStart())));
        assertEquals(0, analytics.sent.size());
    }
}
