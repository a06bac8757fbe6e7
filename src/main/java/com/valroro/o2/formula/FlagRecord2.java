/*
 * Adds four boolean flags to a DiffDocumentHolder atom, packed into one integer after the base
 * data. Reading and writing both run the base class first and touch the flags only when that step
 * succeeded. A failed base read leaves the flags unchanged, and a failed base write skips them.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class FlagRecord2 extends DiffDocumentHolder {
    public boolean wrapText = false;
    public boolean shrinkToFit = false;
    public boolean indentFlag = false;
    public boolean mergedFlag = false;

    public FlagRecord2() {
        this.wrapText = false;
        this.shrinkToFit = false;
        this.indentFlag = false;
        this.mergedFlag = false;
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean readAtomChecked(ByteArrayReader buffer, IdCounter iterator) {
        boolean ok = super.readAtomChecked(buffer, iterator);

        if (ok) {
            // Bit 0 is wrapText, bit 1 shrinkToFit, bit 2 indentFlag and bit 3 mergedFlag; higher
            // bits are ignored, so 9 sets wrapText and mergedFlag.
            int flags = ArchiveCodec.getRowCount(buffer);
            this.wrapText = (flags & 1) != 0;
            this.shrinkToFit = (flags & 2) != 0;
            this.indentFlag = (flags & 4) != 0;
            this.mergedFlag = (flags & 8) != 0;
        }

        return ok;
    }

    @Override
    public boolean writeAtomOptional(BufferWriter buffer, IdCounter iterator) {
        boolean ok = super.writeAtomOptional(buffer, iterator);

        if (ok) {
            // Uses the same bit positions as the read, so these four flags come back unchanged
            // after a write and a read.
            int flags = (this.wrapText ? 1 : 0) | (this.shrinkToFit ? 2 : 0) | (this.indentFlag ? 4 : 0) | (this.mergedFlag ? 8 : 0);
            ok = ArchiveCodec.groupSubstring(buffer, flags);
        }

        return ok;
    }
}
