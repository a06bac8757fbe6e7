/*
 * Holds one TempFileForEditing, fixed at construction, in a FormatMarker that can be posted on the
 * message bus.
 */
package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.file.TempFileForEditing;

public class EditFileNavigation implements DateFormats.FormatMarker {
    public final TempFileForEditing file;

    public EditFileNavigation(TempFileForEditing file){
        this.file = file;
    }
}
