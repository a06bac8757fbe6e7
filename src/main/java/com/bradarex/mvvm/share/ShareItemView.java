package com.bradarex.mvvm.share;

import com.bradarex.mvvm.account.ItemEvent;
import com.bradarex.mvvm.intents.ActivityIntentProvider;

/**
 * Item event built from an intent provider; it adds nothing to ItemEvent.
 */
public class ShareItemView extends ItemEvent {

    public ShareItemView(ActivityIntentProvider intentProvider) {
        super(intentProvider);
    }
}
