/*
 * Routes the O2 library's logging interface into the app's Log2 logger and into Crashlytics.
 * install() places one new adapter into O2Log.instance, and the private constructor leaves that as
 * the only way one is made here. Analytics calls only become debug lines, while println and put
 * also feed Crashlytics.
 */
package com.bradarex.mobile.editing.docrenderer;

import android.util.Log;

import com.valroro.o2.api.IO2Log;
import com.valroro.o2.api.O2Log;
import com.crashlytics.android.Crashlytics;
import com.bradarex.core.log.Log2;

public class O2LogAdapter implements IO2Log {

    private O2LogAdapter() {
    }

    @Override
    public void caughtException(Throwable throwable) {
        // A null throwable is ignored.
        if (throwable != null)
            Log2.errorWithThrowable("O2Log", throwable);
    }

    @Override
    public void analyticsScreenName(String s) {
        Log2.debug("O2Log", "Screen Name=" + s);
    }

    @Override
    public void analyticsEvent(String category, String action, String lbl, Long value) {
        Log2.debug("O2Log", "Event Category=" + category + " Action=" + action + " Label=" + lbl + " Value=" + value);
    }

    @Override
    public void analyticsDimension(int i, String s) {
        Log2.debug("O2Log", "Dimension Index=" + i + " Value=" + s);
    }

    @Override
    public void analyticsMetric(int i, float v) {
        Log2.debug("O2Log", "Metric Index=" + i + " Value=" + v);
    }

    @Override
    public void println(int i, String s, String s1, Throwable throwable) {
        // A null source gives the tag "O2Log"; "Render" would give "O2Log-Render".
        String tag = s != null ? "O2Log-" + s : "O2Log";
        // print to Crashlytics
        Crashlytics.log(i, tag, s1);
        if (throwable != null)
            Crashlytics.logException(throwable);
        // also print to our log
        switch (i) {
            case Log.DEBUG:
            default:
                Log2.debugWithError(tag, s1, throwable);
                break;
            case Log.VERBOSE:
                Log2.verboseWithError(tag, s1, throwable);
                break;
            case Log.INFO:
                Log2.infoWithError(tag, s1, throwable);
                break;
            case Log.WARN:
                Log2.warnWithError(tag, s1, throwable);
                break;
            case Log.ERROR:
                Log2.error(tag, s1, throwable);
                break;
            case Log.ASSERT:
                Log2.wtf(tag, s1, throwable);
                break;
        }
    }

    @Override
    public void put(String k, Object v) {
        // Null keys are ignored completely.
        if (k != null) {
            Log2.debug("O2Log", "SET: " + k + " = " + (v != null ? v.toString() : "<Null>"));
            // Integers go to Crashlytics as ints; any other value becomes a string, and null is
            // stored as "<null>".
            if (v instanceof Integer)
                Crashlytics.setInt(k, (Integer) v);
            else
                Crashlytics.setString(k, v == null ? "<null>" : v.toString());
        }
    }


    /**
     * Send O2 log messages (via IO2Log interface) to Logger class. Also drops a set of key/value pairs into the Crashlytics log
     */
    static public void install() {
        O2Log.instance = new O2LogAdapter();
    }
}
