/*
 * Marker type implementing DateFormats.FormatMarker with no members of its own.
 */
package com.bradarex.mvvm.browse;

import com.bradarex.mvvm.DateFormats;

public class EmptyHandler implements DateFormats.FormatMarker {}
