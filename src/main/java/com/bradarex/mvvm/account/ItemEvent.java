/*
 * Event carrying one ActivityIntentProvider, fixed at construction and stored as given, with no
 * null check.
 */
package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.intents.ActivityIntentProvider;

public class ItemEvent implements DateFormats.FormatMarker
{
    public final ActivityIntentProvider item;
    public ItemEvent(ActivityIntentProvider item)
    {
        this.item = item;
    }
}
