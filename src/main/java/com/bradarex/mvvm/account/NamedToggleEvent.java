/*
 * Event pairing a name with an on/off flag, both final.
 */
package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;

public class NamedToggleEvent implements DateFormats.FormatMarker
{
    public final String name;
    public final boolean enabled;

    /**
     * The one-argument form leaves the flag false, the same as passing false.
     */
    public NamedToggleEvent(String name)
    {
        this.name = name;
        this.enabled = false;
    }

    public NamedToggleEvent(String name, boolean enabled)
    {
        this.name = name;
        this.enabled = enabled;
    }
}
