// Stand-in for com.foxit.sdk.common.Library (Foxit PDF SDK for Android, commercial and not served by any
// registry). The stand-in renders with android.graphics.pdf.PdfRenderer, so there is no native library to
// unlock: init accepts any serial number and key, and release has nothing to free.
package com.foxit.sdk.common;

public class Library {

    public static void init(String sn, String key) throws PDFException {
    }

    public static void release() throws PDFException {
    }
}
