/*
 * Reads and writes a record whose flag word, read after the base part, tells which optional
 * sub-records follow. On reading, a DocDiffRecord is read before the first sub-record and again
 * after each one, and every sub-record is bound to it through setDiff. Every step is chained with
 * &&, so the first failure skips all later reads or writes. Writing emits the flag word and then
 * each non-null sub-record, in the same order as reading.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class FlaggedRecord extends DiffDocumentHolder {
    /**
     * Each flag mirrors one bit of the flag word. hasBorder (0x08) is kept and written back, but
     * it selects no sub-record.
     */
    public boolean hasStyle = false;
    public boolean hasBorder = false;
    public boolean hasShadow = false;
    public boolean hasFill = false;
    public boolean hasLine = false;
    public BoolFilter primaryRecord = null;
    public BoolFilter secondaryRecord = null;
    public NamedShowSlideList shapeRecord = null;
    public SlideListWithTextContainer trailingRecord = null;
    public DiffListContainer extraRecord = null;

    public FlaggedRecord() {
        hasStyle = false;
        hasBorder = false;
        hasShadow = false;
        hasFill = false;
        hasLine = false;
        primaryRecord = null;
        secondaryRecord = null;
        shapeRecord = null;
        trailingRecord = null;
        extraRecord = null;
    }

    @Override
    public boolean readAtomChecked(ByteArrayReader reader, IdCounter ctx) {
        boolean result = true;
        // The flag word and sub-records are read only when the base part succeeds. Otherwise that
        // failure is returned and no field changes.
        boolean ok = super.readAtomChecked(reader, ctx);
        if (ok) {
            {
                // Bits 0x04 to 0x40 tell which optional sub-records follow
                int flags = ArchiveCodec.readFlags(reader);
                hasStyle = (flags & 4) != 0;
                hasBorder = (flags & 8) != 0;
                hasShadow = (flags & 16) != 0;
                hasFill = (flags & 32) != 0;
                hasLine = (flags & 64) != 0;
            }
            // A single DocDiffRecord instance is reread between the sub-records, so the read order
            // style, line, shadow, trailing, fill has to match the stream.
            DocDiffRecord docDiff = new DocDiffRecord();
            // Once chain is false, the remaining reads are skipped by short-circuit. Sub-records
            // are still created and bound for every set flag.
            boolean chain = ok && docDiff.readAtomChecked(reader, ctx);
            if (hasStyle) {
                primaryRecord = new BoolFilter();
                primaryRecord.setDiff(docDiff);
                chain = chain && primaryRecord.readAtom(reader, ctx);
                chain = chain && docDiff.readAtomChecked(reader, ctx);
            }
            // The 0x40 line bit is read second, before shadow, even though its bit is higher.
            if (hasLine) {
                secondaryRecord = new BoolFilter();
                secondaryRecord.setDiff(docDiff);
                chain = chain && secondaryRecord.readAtom(reader, ctx);
                chain = chain && docDiff.readAtomChecked(reader, ctx);
            }
            if (hasShadow) {
                shapeRecord = new NamedShowSlideList();
                shapeRecord.setDiff(docDiff);
                chain = chain && shapeRecord.readAtom(reader, ctx);
                chain = chain && docDiff.readAtomChecked(reader, ctx);
            }
            {
                // This sub-record has no flag and is read every time the base part succeeds.
                trailingRecord = new SlideListWithTextContainer();
                trailingRecord.setDiff(docDiff);
                chain = chain && trailingRecord.readAtom(reader, ctx);
                chain = chain && docDiff.readAtomChecked(reader, ctx);
            }
            if (hasFill) {
                extraRecord = new DiffListContainer();
                extraRecord.setDiff(docDiff);
                chain = chain && extraRecord.readAtom(reader, ctx);
                result = chain && docDiff.readAtomChecked(reader, ctx);
            } else {
                result = chain;
            }
            // Runs whether or not the chain succeeded, and the DocDiffRecord is released right
            // after.
            reader.finish(docDiff.docDiff);
            if (docDiff != null) {
                docDiff.release();
            }
        } else {
            result = ok;
        }
        return result;
    }

    @Override
    public boolean writeAtomOptional(BufferWriter writer, IdCounter ctx) {
        boolean result = true;
        boolean ok = super.writeAtomOptional(writer, ctx);
        if (ok) {
            // Builds the flag word from the booleans; with style and fill set, 4 | 32 gives 36.
            int bitA = hasStyle ? 4 : 0;
            int bitB = bitA | (hasBorder ? 8 : 0) | (hasShadow ? 16 : 0) | (hasFill ? 32 : 0);
            int flags = bitB | (hasLine ? 64 : 0);
            boolean chainOk = ok && ArchiveCodec.matchesFlags(writer, flags);
            // Sub-records are written according to whether their fields are null, not according to
            // the flags. The booleans and fields must be kept in step, or the flag word will not
            // describe what follows.
            if (primaryRecord != null) {
                chainOk = chainOk && primaryRecord.writeAtomOptional(writer, ctx);
            }
            if (secondaryRecord != null) {
                chainOk = chainOk && secondaryRecord.writeAtomOptional(writer, ctx);
            }
            if (shapeRecord != null) {
                chainOk = chainOk && shapeRecord.writeAtomOptional(writer, ctx);
            }
            if (trailingRecord != null) {
                chainOk = chainOk && trailingRecord.writeAtomOptional(writer, ctx);
            }
            if (extraRecord != null) {
                result = chainOk && extraRecord.writeAtomOptional(writer, ctx);
            } else {
                result = chainOk;
            }
        } else {
            result = ok;
        }
        return result;
    }

    @Override
    public void dispose() {
        // Releases every sub-record and nulls its field, so a second dispose does nothing.
        if (primaryRecord != null) {
            primaryRecord.release();
            primaryRecord = null;
        }
        if (secondaryRecord != null) {
            secondaryRecord.release();
            secondaryRecord = null;
        }
        if (shapeRecord != null) {
            shapeRecord.release();
            shapeRecord = null;
        }
        if (trailingRecord != null) {
            trailingRecord.release();
            trailingRecord = null;
        }
        if (extraRecord != null) {
            extraRecord.release();
            extraRecord = null;
        }
    }

}
