/*
 * Event pairing a file with a name and an extension, kept as two separate strings exactly as
 * given. Nothing here joins, validates or null-checks them.
 */
package com.bradarex.mvvm.account;

import com.bradarex.mvvm.file.FileViewContract;

public class FileNameMessage extends FileMessageBase {

    private final String name;
    private final String extension;

    public FileNameMessage(FileViewContract file, String name, String extension) {
        super(file);
        this.name = name;
        this.extension = extension;
    }

    public String getName() {
        return name;
    }

    public String getExtension() {
        return extension;
    }
}
