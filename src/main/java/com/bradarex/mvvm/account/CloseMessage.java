/*
 * Empty FormatMarker event; only its type carries meaning, with no fields.
 */
package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;

public class CloseMessage implements DateFormats.FormatMarker {
}
