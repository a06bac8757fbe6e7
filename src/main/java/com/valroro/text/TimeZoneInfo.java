/*
 * Wraps a java.util.TimeZone in a public field that callers can replace; it is null if built with
 * null.
 */
package com.valroro.text;

import java.util.TimeZone;

public class TimeZoneInfo
{
    public TimeZone zone;

    public TimeZoneInfo(TimeZone zone)
    {
        this.zone = zone;
    }
}
