package com.bradarex.mvvm.az;

import com.pelvaro.binding.observable.Settable;
import com.bradarex.mvvm.DateFormats;

/**
 * Counts events per account and decides when to trigger the NPS prompt.
 */
public interface NpsTracker extends DateFormats {
    Settable<Boolean> observeEnabled();

    void recordTimestamp(String state, long time);

    void recordEvent(String item, String action);

    /** Same as {@link #recordEvent(String, String)}: records the event type for the account. */
    default void put(String account, String eventType) {
        recordEvent(account, eventType);
    }
}
