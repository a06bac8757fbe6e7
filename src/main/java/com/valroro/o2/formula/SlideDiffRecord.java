/*
 * Reads and writes a slide's difference record. After the base part comes a flag word whose bits
 * set the six followMaster fields, then up to three optional sub-diffs (shape list, table list,
 * notes), each introduced by a DocDiffRecord header. Reading reuses one header object and rereads
 * it after each sub-diff, so the next kind check sees the following header. Writing packs the
 * flags with the same bit layout and emits the non-null sub-diffs in the same order.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class SlideDiffRecord extends DiffDocumentHolder {
    /**
     * Bit masks in the flag word: shapes 1, background 2, objects 0x1000, scheme 0x2000, title
     * 0x4000, notes 0x8000.
     */
    public boolean followMasterShapes = false;
    public boolean followMasterBackground = false;
    public boolean followMasterObjects = false;
    public boolean followMasterScheme = false;
    public boolean followMasterTitle = false;
    public boolean followMasterNotes = false;
    /**
     * These stay null unless readAtomChecked meets a header of the matching kind, and
     * writeAtomOptional skips any that are null.
     */
    public RecordList shapeListDiff = null;
    public FlagRecordList tableListDiff = null;
    public FollowMasterFlagAtom notesDiff = null;

    public SlideDiffRecord() {
        followMasterShapes = false;
        followMasterBackground = false;
        followMasterObjects = false;
        followMasterScheme = false;
        followMasterTitle = false;
        followMasterNotes = false;
        shapeListDiff = null;
        tableListDiff = null;
        notesDiff = null;
    }

    @Override public boolean readAtomChecked(ByteArrayReader reader, IdCounter ctx) {
        boolean valid = super.readAtomChecked(reader, ctx);
        if (valid) {
            // For example, flags 0x3001 set followMasterShapes, followMasterObjects and
            // followMasterScheme; bits outside the six masks are ignored.
            int followMasterFlags = ArchiveCodec.getRowCount(reader);
            followMasterShapes = ((followMasterFlags & 1) != 0);
            followMasterBackground = ((followMasterFlags & 2) != 0);
            followMasterObjects = ((followMasterFlags & 0x1000) != 0);
            followMasterScheme = ((followMasterFlags & 0x2000) != 0);
            followMasterTitle = ((followMasterFlags & 0x4000) != 0);
            followMasterNotes = ((followMasterFlags & 0x8000) != 0);

            DocDiffRecord diff = new DocDiffRecord();
            // This is the header of the first sub-diff, and its diffKind selects which of the
            // three blocks below runs.
            boolean subValid = (valid && diff.readAtomChecked(reader, ctx));

            if (diff.diffKind == PptConstants.DiffType.Diff_ShapeListDiff) {
                shapeListDiff = new RecordList();
                shapeListDiff.setDiff(diff);
                subValid = (subValid && shapeListDiff.readAtom(reader, ctx));
                // Rereads the header into the same object after the body, so the table and notes
                // checks test the next sub-diff. Sub-diffs are therefore recognised only in shape,
                // table, notes order, each at most once.
                subValid = (subValid && diff.readAtomChecked(reader, ctx));
            }

            if (diff.diffKind == PptConstants.DiffType.Diff_TableListDiff) {
                tableListDiff = new FlagRecordList();
                tableListDiff.setDiff(diff);
                subValid = (subValid && tableListDiff.readAtom(reader, ctx));
                subValid = (subValid && diff.readAtomChecked(reader, ctx));
            }

            if (diff.diffKind == PptConstants.DiffType.Diff_NotesDiff) {
                notesDiff = new FollowMasterFlagAtom();
                notesDiff.setDiff(diff);
                subValid = (subValid && notesDiff.readAtom(reader, ctx));
                subValid = (subValid && diff.readAtomChecked(reader, ctx));
            }
            valid = subValid;

            // Advances the reader by the size reported by the last header read, and this runs even
            // when subValid is false.
            reader.skip(diff.getSize());
            if (diff != null) {
                diff.release();
            }
        }
        return valid;
    }

    @Override public boolean writeAtomOptional(BufferWriter writer, IdCounter ctx) {
        boolean valid = super.writeAtomOptional(writer, ctx);
        if (valid) {
            // For example, only followMasterShapes and followMasterNotes set gives 1 | 0x8000 =
            // 0x8001.
            int followMasterFlags = (followMasterShapes ? 1 : 0) |
                    (followMasterBackground ? 2 : 0) |
                    (followMasterObjects ? 0x1000 : 0) |
                    (followMasterScheme ? 0x2000 : 0) |
                    (followMasterTitle ? 0x4000 : 0) |
                    (followMasterNotes ? 0x8000 : 0);
            valid = (valid && ArchiveCodec.groupSubstring(writer, followMasterFlags));
            // The write order matches the read order, so a written record reads back into the same
            // fields.
            if (shapeListDiff != null) {
                valid = (valid && shapeListDiff.writeAtomOptional(writer, ctx));
            }
            if (tableListDiff != null) {
                valid = (valid && tableListDiff.writeAtomOptional(writer, ctx));
            }
            if (notesDiff != null) {
                valid = (valid && notesDiff.writeAtomOptional(writer, ctx));
            }
        }
        return valid;
    }

    /**
     * Releases each sub-diff and sets it to null, so a repeated call skips the ones already
     * released.
     */
    @Override public void dispose() {
        if (shapeListDiff != null) {
            shapeListDiff.release();
            shapeListDiff = null;
        }
        if (tableListDiff != null) {
            tableListDiff.release();
            tableListDiff = null;
        }
        if (notesDiff != null) {
            notesDiff.release();
            notesDiff = null;
        }
    }
}
