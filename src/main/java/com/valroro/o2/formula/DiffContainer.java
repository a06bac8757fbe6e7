/*
 * Parses one diff entry. After the base part read by DiffDocumentHolder comes a flags word that is
 * split into ten booleans, then optional child diffs, each recognised by the diffKind of a
 * DocDiffRecord header. The child diffs are accepted only in the fixed order shape list, table
 * list, slide show, header/footer, notes, and each kind at most once. This is because each branch
 * reads the next header only after its own body, and only the later branches test that new header.
 * Writing mirrors this: base, flags at the same bit positions, then every non-null child in the
 * same order.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.ArchiveCodec;

class DiffContainer extends DiffDocumentHolder {

    /**
     * Each boolean maps to one bit of the flags word. Bits 2, 3 and 9 have no field, so they are
     * dropped on read and written as zero.
     */
    public boolean followMasterObjects;
    public boolean followMasterScheme;
    public boolean followMasterBackground;
    public boolean displayMasterObjects;
    public boolean displayMasterBackground;
    public boolean showMasterPlaceholders;
    public boolean userDrawnFlag;
    public boolean hasCustomBackground;
    public boolean hasCustomNotes;
    public boolean hasCustomFooters;

    /**
     * Child diffs stay null until their diffKind is met while reading. Only the non-null ones are
     * written and disposed.
     */
    public RecordList shapeListDiff;
    public FlagRecordList tableListDiff;
    public TrailingPaddedRecord slideShowDiff;
    public BoolFilter headerFooterDiff;
    public FollowMasterFlagAtom notesDiff;

    public DiffContainer() {
        followMasterObjects = false;
        followMasterScheme = false;
        followMasterBackground = false;
        displayMasterObjects = false;
        displayMasterBackground = false;
        showMasterPlaceholders = false;
        userDrawnFlag = false;
        hasCustomBackground = false;
        hasCustomNotes = false;
        hasCustomFooters = false;

        shapeListDiff = null;
        tableListDiff = null;
        slideShowDiff = null;
        headerFooterDiff = null;
        notesDiff = null;
    }

    @Override
    public boolean readAtomChecked(ByteArrayReader reader, IdCounter context) {
        boolean rv;

        // If the base part fails, nothing else is read and false is returned.
        rv = super.readAtomChecked(reader, context);

        if (rv) {
            // For example, flags 0x00000411 set followMasterObjects (0x1), followMasterBackground
            // (0x10) and hasCustomBackground (0x400), and leave the other booleans false.
            int flags = ArchiveCodec.getRowCount(reader);
            followMasterObjects = (flags & 0x00000001) != 0;
            followMasterScheme = (flags & 0x00000002) != 0;
            followMasterBackground = (flags & 0x00000010) != 0;
            displayMasterObjects = (flags & 0x00000020) != 0;
            displayMasterBackground = (flags & 0x00000040) != 0;
            showMasterPlaceholders = (flags & 0x00000080) != 0;
            userDrawnFlag = (flags & 0x00000100) != 0;
            hasCustomBackground = (flags & 0x00000400) != 0;
            hasCustomNotes = (flags & 0x00000800) != 0;
            hasCustomFooters = (flags & 0x00001000) != 0;

            // One header object serves every lookahead. Each branch below overwrites it with the
            // header of the record that follows.
            DocDiffRecord hd = new DocDiffRecord();

            rv = rv && hd.readAtomChecked(reader, context);

            // Each branch reads its body, then the next header, so the later ifs test the new
            // kind. A kind that appears out of order ends the chain.
            if (hd.diffKind == PptConstants.DiffType.Diff_ShapeListDiff) {
                shapeListDiff = new RecordList();
                // The header just read is handed to the child before its body is read.
                shapeListDiff.setDiff(hd);

                rv = rv && shapeListDiff.readAtom(reader, context);

                rv = rv && hd.readAtomChecked(reader, context);
            }

            if (hd.diffKind == PptConstants.DiffType.Diff_TableListDiff) {
                tableListDiff = new FlagRecordList();
                tableListDiff.setDiff(hd);

                rv = rv && tableListDiff.readAtom(reader, context);

                rv = rv && hd.readAtomChecked(reader, context);
            }

            if (hd.diffKind == PptConstants.DiffType.Diff_SlideShowDiff) {
                slideShowDiff = new TrailingPaddedRecord();
                slideShowDiff.setDiff(hd);

                rv = rv && slideShowDiff.readAtom(reader, context);

                rv = rv && hd.readAtomChecked(reader, context);
            }

            if (hd.diffKind == PptConstants.DiffType.Diff_HeaderFooterDiff) {
                headerFooterDiff = new BoolFilter();
                headerFooterDiff.setDiff(hd);

                rv = rv && headerFooterDiff.readAtom(reader, context);

                rv = rv && hd.readAtomChecked(reader, context);
            }

            if (hd.diffKind == PptConstants.DiffType.Diff_NotesDiff) {
                notesDiff = new FollowMasterFlagAtom();
                notesDiff.setDiff(hd);

                rv = rv && notesDiff.readAtom(reader, context);

                rv = rv && hd.readAtomChecked(reader, context);
            }

            // The header that ended the chain matches no branch. endRecord is given its docDiff,
            // and then hd is disposed because no field keeps it.
            reader.endRecord(hd.docDiff);

            hd.dispose();
        }

        return rv;
    }

    @Override
    public boolean writeAtomOptional(BufferWriter writer, IdCounter context) {
        boolean rv;

        rv = super.writeAtomOptional(writer, context);

        if (rv) {
            // The shifts match the read masks: shift 4 is 0x10 and shift 0xa is 0x400. For
            // example, followMasterObjects plus hasCustomNotes gives 0x1 | 0x800 = 0x801.
            int flag0 = ((followMasterObjects ? 1 : 0) << 0x00000000)
                    | ((followMasterScheme ? 1 : 0) << 0x00000001)
                    | ((followMasterBackground ? 1 : 0) << 0x00000004)
                    | ((displayMasterObjects ? 1 : 0) << 0x00000005)
                    | ((displayMasterBackground ? 1 : 0) << 0x00000006)
                    | ((showMasterPlaceholders ? 1 : 0) << 0x00000007)
                    | ((userDrawnFlag ? 1 : 0) << 0x00000008)
                    | ((hasCustomBackground ? 1 : 0) << 0x0000000a)
                    | ((hasCustomNotes ? 1 : 0) << 0x0000000b)
                    | ((hasCustomFooters ? 1 : 0) << 0x0000000c)
            ;

            // Because of rv &&, a failed flags write skips every child write.
            rv = rv && ArchiveCodec.groupSubstring(writer, flag0);

            if (shapeListDiff != null) {
                rv = rv && shapeListDiff.writeAtomOptional(writer, context);
            }

            if (tableListDiff != null) {
                rv = rv && tableListDiff.writeAtomOptional(writer, context);
            }

            if (slideShowDiff != null) {
                rv = rv && slideShowDiff.writeAtomOptional(writer, context);
            }

            if (headerFooterDiff != null) {
                rv = rv && headerFooterDiff.writeAtomOptional(writer, context);
            }

            if (notesDiff != null) {
                rv = rv && notesDiff.writeAtomOptional(writer, context);
            }
        }

        return rv;
    }

    @Override
    public void disposeMembers() {
        // Each child is disposed and set to null, so a second call does nothing. The booleans are
        // kept.
        if (shapeListDiff != null) {
            shapeListDiff.dispose();
            shapeListDiff = null;
        }
        if (tableListDiff != null) {
            tableListDiff.dispose();
            tableListDiff = null;
        }
        if (slideShowDiff != null) {
            slideShowDiff.dispose();
            slideShowDiff = null;
        }
        if (headerFooterDiff != null) {
            headerFooterDiff.dispose();
            headerFooterDiff = null;
        }
        if (notesDiff != null) {
            notesDiff.dispose();
            notesDiff = null;
        }
    }
}
