/*
 * Event holding two final strings, stored unchanged.
 */
package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;

public class StringPairEvent implements DateFormats.FormatMarker
{
    public final String key, value;

    /**
     * The name parameter is kept in the field called key.
     */
    public StringPairEvent(String name, String value)
    {
        this.key = name;
        this.value = value;
    }
}
