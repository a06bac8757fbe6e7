/*
 * Event carrying one AutoSavedFile. It does not extend FileMessageBase, which holds a
 * FileViewContract instead.
 */
package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.file.AutoSavedFile;

public class FileMessage implements DateFormats.FormatMarker {

    private final AutoSavedFile file;

    public FileMessage(AutoSavedFile file) {
        this.file = file;
    }

    public AutoSavedFile getFile() {
        return file;
    }
}
