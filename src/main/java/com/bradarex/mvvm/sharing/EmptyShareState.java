/*
 * Carries no data; it only marks itself as a DateFormats.FormatMarker.
 */
package com.bradarex.mvvm.sharing;

import com.bradarex.mvvm.DateFormats;

public class EmptyShareState implements DateFormats.FormatMarker {
}
