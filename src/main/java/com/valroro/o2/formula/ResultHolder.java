/*
 * Owns a copied BlipStoreEntry and a BytesValue handle; assign replaces them, and onRelease
 * releases both and clears them.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.BytesValue;

public class ResultHolder extends BaseValue {
    public BlipStoreEntry source = null;
    public BytesValue handle = null;
    
    public ResultHolder() {
        source = null;
        handle = null;
    }

    public void assign(BlipStoreEntry entry, BytesValue _handle) {
        handle = _handle;
        BlipStoreEntry previous = source;
        // The copy is taken before the old entry is released, so assigning the entry already held
        // still leaves a live copy.
        source = (BlipStoreEntry) ((entry != null)?entry.copy():null);
        if (previous != null) {
            previous.release();
        }
    }

    @Override
    public void onRelease() {
        if (source != null) {
            source.release();
            source = null;
        }
        if (handle != null) {
            handle.release();
            handle = null;
        }
    }
}
