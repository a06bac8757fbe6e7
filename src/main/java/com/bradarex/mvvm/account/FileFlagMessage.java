/*
 * Immutable event pairing FileOpenOptions with one boolean flag, both public final fields set at
 * construction.
 */
package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.file.FileOpenOptions;

public class FileFlagMessage implements DateFormats.FormatMarker {
    public final FileOpenOptions file;
    public final boolean flag;

    public FileFlagMessage(FileOpenOptions file, boolean flag) {
        this.file = file;
        this.flag = flag;
    }
}
