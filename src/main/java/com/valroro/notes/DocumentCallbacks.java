package com.valroro.notes;

import com.valroro.o2.formula.HyperlinkBase;
import com.valroro.wordprocessor.DocumentLayoutPolicy;

/**
 * Host-side callbacks that a document view queries for edit mode, hyperlink handling, feature
 * flags and layout policy.
 */
public interface DocumentCallbacks {
    /**
     * @return true if the user may only navigate the document (no editing
     *         allowed)
     */
    public boolean isReadOnly();

    public boolean canHandle(HyperlinkBase link);

    public void handleEvent(HyperlinkBase link);

    /**
     * @return true if enabled.
     */
    public boolean hasFeature(int fid);

    public DocumentLayoutPolicy getDocumentLayoutPolicy();

    /**
     * @return true once the host has laid the document out; a host that does not track this is
     *         always ready.
     */
    public default boolean isLayoutDone() {
        return true;
    }
}
