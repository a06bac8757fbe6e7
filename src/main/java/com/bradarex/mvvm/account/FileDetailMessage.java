/*
 * FileMessageBase subclass adding no data; only its distinct type differs.
 */
package com.bradarex.mvvm.account;

import com.bradarex.mvvm.file.FileViewContract;

public class FileDetailMessage extends FileMessageBase {

    public FileDetailMessage(FileViewContract file) {
        super(file);
    }
}
