/*
 * Wraps a single VisualAtomSelector as the body of a container record. Size, reading and writing
 * are all delegated to the selector, which the group owns and releases on onRelease.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class AxisTextRecordGroup extends GroupShape {
    public VisualAtomSelector selector = null;

    public AxisTextRecordGroup() {
        super((byte)0x0F, (char)0, (char)RecordType.RT_TimeClientVisualElement.getCode());
        selector = new VisualAtomSelector();
    }

    @Override
    public void onRelease() {
        if (selector != null) {
            selector.release();
            selector = null;
        }
    }

    @Override
    public int getRecordVersion() {
        // The size is the base header value plus the selector's size, so this must not be called
        // after onRelease has nulled the selector.
        return super.getRecordVersion() + selector.getRecordVersion();
    }

    @Override
    public boolean readAtom(ByteArrayReader reader, IdCounter counter) {
        return selector.readAtomChecked(reader, counter);
    }

    @Override
    public boolean writeAtom(BufferWriter writer, IdCounter counter) {
        return selector.writeAtomOptional(writer, counter);
    }
}
