// Stand-in for com.foxit.uiextensions.DocumentManager (Foxit PDF SDK UI extensions, commercial and not served
// by any registry): one per PDFViewCtrl, holding the permission bits granted for its document.
package com.foxit.uiextensions;

import com.foxit.sdk.PDFViewCtrl;

import java.util.Map;
import java.util.WeakHashMap;

public class DocumentManager {
    private static final Map<PDFViewCtrl, DocumentManager> managers = new WeakHashMap<PDFViewCtrl, DocumentManager>();
    private long permissions = -1L;

    public static synchronized DocumentManager getInstance(PDFViewCtrl pdfViewCtrl) {
        DocumentManager manager = managers.get(pdfViewCtrl);
        if (manager == null) {
            manager = new DocumentManager();
            managers.put(pdfViewCtrl, manager);
        }
        return manager;
    }

    public synchronized void removePermissions(long permissions) {
        this.permissions &= ~permissions;
    }

    public synchronized void addPermissions(long permissions) {
        this.permissions |= permissions;
    }
}
