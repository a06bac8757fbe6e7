/*
 * Event holding one FileViewContract, set once and read via getFile. Its subclasses either add
 * data or only a distinct type.
 */
package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.file.FileViewContract;

public class FileMessageBase implements DateFormats.FormatMarker{

    private final FileViewContract file;

    public FileMessageBase(FileViewContract file) {
        this.file = file;
    }

    public FileViewContract getFile() {
        return file;
    }
}
