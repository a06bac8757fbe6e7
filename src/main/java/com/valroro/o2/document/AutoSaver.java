package com.valroro.o2.document;

import android.os.Handler;

import com.valroro.eventbus.EventBus;
import com.valroro.o2.events.SaveEvent;
import com.valroro.o2.api.O2Settings;
import com.valroro.text.DateTimeValue;

/**
 * Saves the document on a periodic basis to reduce the risk of
 * losing any work. The interval is read from the settings and a
 * value of zero or less turns autosaving off.
 * <p/>
 * An autosave only happens if the document changed since the last
 * autosave and the last edit is more than a few seconds old.
 */
public class AutoSaver implements Runnable {
    private DocumentView document = null;
    private int autoSaveIntervalSecs = 0;
    /**
     * Edit time of the last autosave request, not the wall clock time of the save.
     */
    private DateTimeValue lastSaveTime = null;

    private android.os.Handler handler = null;

    public AutoSaver(DocumentView document) {
         this.document = document;
    }

    public void start() {
        // Defaults to 60 seconds. Zero or less, or a document without feature 32, schedules
        // nothing.
        autoSaveIntervalSecs = O2Settings.getAutoSaveIntervalSecs(document.getContext(), 60);
        if (this.document.hasFeature(32) && autoSaveIntervalSecs > 0) {
            if (handler == null) {
                // Created on the thread calling start, which must have a Looper; run is then
                // always called on that thread.
                handler = new Handler();
            }
            // Clears any earlier schedule, so calling start twice does not run two check loops.
            this.handler.removeCallbacksAndMessages(null);

            // E.g. 60 seconds gives a first check after 60000 ms.
            this.handler.postDelayed(this, autoSaveIntervalSecs * 1000);
        }
    }

    public void stop() {
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    public void triggerAutoSave() {
        if (this.document.isDirty()) {
            DateTimeValue lastEditTime = this.document.document.model.getLastEditTime();

            // ensure the document has been changed since the last autosave
            if (lastSaveTime == null || lastSaveTime.compareDate(lastEditTime) < 0) {
                // record the time
                lastSaveTime = lastEditTime;

                // request the autosave
                EventBus.getInstance().post(new SaveEvent(SaveEvent.SaveAction.AUTO_SAVE));
            }
        }
    }

    @Override
    public void run() {
        // used to alter the time at which the next check is done (i.e., to wait a few more seconds
        // to make sure that the document has not been changed before autosaving it).
        int secsToWait = autoSaveIntervalSecs;
        if (this.document.isDirty()) {
            // only autosave if the last edit is old enough, otherwise check again shortly
            int MAX_EDIT_AGE_SECS = 5;
            DateTimeValue lastEditTime = this.document.document.model.getLastEditTime();
            // secondsUntilNow is negative for a past time. An edit 8 s ago gives -8, an age of 8,
            // which is over 5 and saves.
            if (-lastEditTime.secondsUntilNow() > MAX_EDIT_AGE_SECS) {
                triggerAutoSave();
            } else {
                // Integer division: 5 / 2 waits 2 seconds before checking a recent edit again.
                secsToWait = MAX_EDIT_AGE_SECS / 2;
            }
        }

        // keep checking for further changes and save again where needed
        this.handler.postDelayed(this, secsToWait * 1000);
    }
}
