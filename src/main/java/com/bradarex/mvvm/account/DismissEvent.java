/*
 * Event type with no fields, so only its class carries meaning.
 */
package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;

public class DismissEvent implements DateFormats.FormatMarker
{
}
