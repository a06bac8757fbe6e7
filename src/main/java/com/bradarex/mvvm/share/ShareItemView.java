package com.bradarex.mvvm.share;

import com.bradarex.mvvm.account.ItemEvent;
import com.bradarex.mvvm.intents.ActivityIntentProvider;

/**
 * Item event built from an intent provider; it adds nothing to ItemEvent.
 */
public class ShareItemView extends ItemEvent {

    /** Same as {@link #item}: provides the intent to start. */
    public final ActivityIntentProvider target;

    public ShareItemView(ActivityIntentProvider intentProvider) {
        super(intentProvider);
        this.target = intentProvider;
    }
}
