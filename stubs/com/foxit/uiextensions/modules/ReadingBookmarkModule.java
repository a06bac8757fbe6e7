// Stand-in for com.foxit.uiextensions.modules.ReadingBookmarkModule (Foxit PDF SDK UI extensions, commercial
// and not served by any registry): the "Bookmark Module", keeping the bookmarked page indexes in memory for as
// long as the module lives; while not editable, marks are neither added nor removed.
package com.foxit.uiextensions.modules;

import android.content.Context;
import android.view.ViewGroup;

import com.foxit.sdk.PDFViewCtrl;
import com.foxit.uiextensions.Module;
import com.foxit.uiextensions.UIExtensionsManager;

import java.util.HashSet;
import java.util.Set;

public class ReadingBookmarkModule extends Module {
    private final Set<Integer> marks = new HashSet<Integer>();
    private boolean editable = true;

    public ReadingBookmarkModule(Context context, ViewGroup parent, PDFViewCtrl pdfViewCtrl, UIExtensionsManager uiExtensionsManager) {
        super("Bookmark Module", uiExtensionsManager);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void addMark(int pageIndex) {
        if (editable) {
            marks.add(pageIndex);
        }
    }

    public void removeMark(int pageIndex) {
        if (editable) {
            marks.remove(pageIndex);
        }
    }

    public boolean isMarked(int pageIndex) {
        return marks.contains(pageIndex);
    }
}
