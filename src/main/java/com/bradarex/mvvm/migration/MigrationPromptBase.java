/*
 * A class with no members of its own that only implements FormatMarker.
 */
package com.bradarex.mvvm.migration;

import com.bradarex.mvvm.DateFormats;

public class MigrationPromptBase implements DateFormats.FormatMarker {
}
