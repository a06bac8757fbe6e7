/*
 * Empty FormatMarker event with no data; its type alone is the signal.
 */
package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;

public class ShowProgressMessage implements DateFormats.FormatMarker {
}
