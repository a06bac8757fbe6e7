// Stand-in for com.foxit.sdk.common.PDFException (Foxit PDF SDK for Android, commercial and not served by any
// registry): the checked error of the PDF stand-in.
package com.foxit.sdk.common;

public class PDFException extends Exception {

    public PDFException(String message) {
        super(message);
    }

    public PDFException(String message, Throwable cause) {
        super(message, cause);
    }
}
