/*
 * Edit command that keeps its own copy of a DrawingProps. When a node replacement arrives whose
 * offset equals that copy's layer id, the old copy is released and a copy of the replacement takes
 * its place.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class LayerReferenceAction extends EditCommand {
    public DrawingProps layerRef = null;

    public LayerReferenceAction(DocumentEditor2 document, DrawingProps layerRef, MutableString description) {
        super(document, description);
        this.layerRef = (layerRef != null ? layerRef.copy() : null);
    }

    @Override
    public void onReplaced(int offset, int varint, BaseValue m, boolean flag) {
        BaseValue m2;
        // Nothing changes unless the ids match. A matching null replacement leaves layerRef null,
        // and later replacements are then ignored.
        if (layerRef != null && offset == layerRef.getLayerId()) {
            if (layerRef != null) {
                layerRef.release();
                layerRef = null;
            }
            m2 = m;
            this.layerRef = m2 != null ? (DrawingProps) m2.copy() : null;
        }
    }

    @Override
    public void dispose() {
        if (layerRef != null) {
            layerRef.release();
            layerRef = null;
        }
    }

}
